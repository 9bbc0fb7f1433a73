/*
 * Loads a user's payment summary when constructed and turns it into at most a few on-screen
 * banners about package and debt status. The constructor queues two background lookups. The first
 * stores the active subscription record, and the second passes the summary to initPaketKontrol
 * when the summary is non-null. initPaketKontrol chooses which banner to show and binds one of
 * three button actions to it: dismiss, open the package dialog, or start the payment flow. Two
 * helpers read and write long values in a private preferences file named
 * "DIJITAL_KASA_PACKAGE_INFO".
 */
package com.miralix.android.divvydrive.IsBankasi.PaketVeHesapIslemleri_Sayfasi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.miralix.android.divvydrive.Ayarlar_Sayfasu131.SettingsFragment;
import com.miralix.android.divvydrive.CommonFeaturesController;
import com.miralix.android.divvydrive.IsBankasi.IsBankasiApi.IBYetkiID;
import com.miralix.android.divvydrive.IsBankasi.IsBankasiApi.IsBankasiLoginController;
import com.miralix.android.divvydrive.IsBankasi.model.clsKullaniciAbonelikBilgileri;
import com.miralix.android.divvydrive.IsBankasi.model.clsKullaniciOdemeBilgileriOzet;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.Sneaker;

/**
 * Constructing an instance is enough to start the lookups, and no further call is needed; the
 * banners appear later from the lookup callbacks.
 */
public class KullaniciOdemeBilgileriOzetGetirFragment {

    private Sneaker sneaker;
    private Activity activity;
    private FragmentActivity myContext;
    /**
     * Null until the summary lookup answers. initPaketKontrol dereferences it without a check, so
     * it must only run after a non-null response has been stored here.
     */
    private clsKullaniciOdemeBilgileriOzet clsKullaniciOdemeBilgileri;
    private LayoutInflater inflater;
    private View view;
    /**
     * Filled when the subscription lookup finishes.
     */
    private clsKullaniciAbonelikBilgileri clsKullaniciAbonelikBilgileri;

    public KullaniciOdemeBilgileriOzetGetirFragment(Activity activity) {
        this.activity = activity;
        // The passed Activity must be a FragmentActivity. This cast sits outside the try, so a
        // plain Activity throws from the constructor instead of showing the error banner.
        myContext = (FragmentActivity) activity;
        sneaker = new Sneaker(activity);

        try {
            new KullanicininAbonelikBilgileriAktifKaydiniGetirTask(activity) {
                @Override
                protected void onPostExecute(clsKullaniciAbonelikBilgileri abonelik) {
                    clsKullaniciAbonelikBilgileri = abonelik;
                }
            }.execute();
            // execute() runs tasks one at a time in order, so the summary task below only starts
            // after the subscription task, and the constructor returns at once. A failure to start
            // them lands in the catch and shows the generic error banner.

            (new KullaniciOdemeBilgileriOzetGetirTask(activity, new MusteriHesapPaketListeners.KullaniciOdemeBilgileriOzetGetirListener() {
                @Override
                public void onResponse(clsKullaniciOdemeBilgileriOzet clsKullaniciOdemeBilgileriOzet) {
                    clsKullaniciOdemeBilgileri = clsKullaniciOdemeBilgileriOzet;

                    // A null summary shows no banner at all.
                    if (clsKullaniciOdemeBilgileri != null){
                        initPaketKontrol();
                    }
                }
            })).execute();
        }catch (Exception e){
            sneaker.error(activity.getString(R.string.not_success));
        }

    }

    /**
     * Returns -1 when the key has never been written. It reads the same file that
     * setSharedPreferences writes.
     */
    public long getSharedPreferences(String key){
        SharedPreferences preferences = activity.getSharedPreferences("DIJITAL_KASA_PACKAGE_INFO", Context.MODE_PRIVATE);
        return preferences.getLong(key, -1);
    }

    public void hideSneaker(){
        sneaker.hide();
    }

    /**
     * The debtor flag splits the logic. For a non-debtor, only the first true flag shows a banner,
     * checked in this order: five-day, ten-day, last-day, payment received, freemium ended. For a
     * debtor, three independent checks run, so several banners can be requested. For example, 3
     * unpaid days with 0 days left before going passive shows alert 4 and then alert 7.
     */
    public void initPaketKontrol(){
        boolean bosUyariGoster = clsKullaniciOdemeBilgileri.isBorcluMu();
        // Built once for all three debt banners. For example, a debt of 120 gives "120 TL (" + the
        // total-debt label + ")".
        String toplamBorc = clsKullaniciOdemeBilgileri.getToplamBorc() + " TL (" + activity.getString(R.string.total_debt) + ")";

        final Sneaker.SneakerListener noAction = new Sneaker.SneakerListener() {
            @Override
            public void onButtonClick(com.irozon.sneaker.Sneaker sneaker) {
                sneaker.hide();
            }
        };

        final Sneaker.SneakerListener sendToSettings = new Sneaker.SneakerListener() {
            @Override
            public void onButtonClick(com.irozon.sneaker.Sneaker sneaker) {
                // The static flag on SettingsFragment is set before the package dialog is shown,
                // so it is already in place when the dialog opens.
                SettingsFragment.ayarlardanHesapDegistir = true;

                FragmentManager fm =myContext.getSupportFragmentManager();
                PaketBilgisi_Fragment.getInstance().show(fm, "");
                sneaker.hide();
            }
        };

        final Sneaker.SneakerListener pay = new Sneaker.SneakerListener() {
            @Override
            public void onButtonClick(com.irozon.sneaker.Sneaker sneaker) {
                // Without a valid authorization ID the user must log in first. Only a successful
                // login stores the new ID and opens the accounts screen with 3. Cancel and error
                // leave it closed.
                if (!IBYetkiID.getInstance().gecerliMi(activity)){
                    new IsBankasiIleGirisYapmalisiniz(activity,
                            activity.getString(R.string.you_must_log_in_with_isbankasi_to_payments),
                            new IsBankasiLoginController.IsBankasiLoginListener() {
                                @Override
                                public void onFinish(String s) {
                                    IBYetkiID.getInstance().setYetkiID(activity, s);

                                    new MusteriHesaplari_Fragment(activity, 3);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError(String errorCode) {

                                }
                            });
                } else {
                    new MusteriHesaplari_Fragment(activity, 3);
                }

                // Runs in both branches right after the login prompt is created, so the banner
                // disappears before the login finishes.
                sneaker.hide();
            }
        };

        if (!bosUyariGoster) {

            if (clsKullaniciOdemeBilgileri.isBesGunUyarisiGoster()) {
                // The payment date is formatted as day.month.four-digit year and placed into the
                // alert text.
                String odemeTarihi = CommonFeaturesController.getCommonFeaturesInstance().createDateFormat(clsKullaniciOdemeBilgileri.getOdemeTarihi(), "dd.MM.yyyy");
                String message = String.format(activity.getString(R.string.package_alert_3_dijitalkasa), odemeTarihi);
                sneaker.info(null, message, false, false, true,
                        activity.getString(R.string.alert_ok), false, noAction);
            } else if (clsKullaniciOdemeBilgileri.isOnGunUyarisiGoster()) {
                String odemeTarihi = CommonFeaturesController.getCommonFeaturesInstance().createDateFormat(clsKullaniciOdemeBilgileri.getOdemeTarihi(), "dd.MM.yyyy");
                String message = String.format(activity.getString(R.string.package_alert_1_dijitalkasa), odemeTarihi);
                sneaker.info(null, message, false, false, true,
                        activity.getString(R.string.package_and_account_selection), true, sendToSettings);
            } else if (clsKullaniciOdemeBilgileri.isSonGunUyarisiGoster()) {
                sneaker.info(null,
                        activity.getString(R.string.package_alert_2_dijitalkasa), false,false, true,
                        activity.getString(R.string.package_and_account_selection), true, sendToSettings);
            } else if (clsKullaniciOdemeBilgileri.isOdemeAlindiUyarisiGoster()) {
                // This success banner takes no button text or listener, so it offers no action.
                sneaker
                        .success("",
                                activity.getString(R.string.package_alert_5_dijitalkasa),
                                true, false,true);
            } else if (clsKullaniciOdemeBilgileri.isFreemiumBitmisPaketSecmemis()) {
                sneaker.info(null,
                        activity.getString(R.string.freemium_end_not_selected_package), false,false, true,
                        activity.getString(R.string.package_and_account_selection), true, sendToSettings);

            }
        } else {
            // From 1 to 5 unpaid days the banner offers immediate payment. From 6 days on, the
            // next check offers package selection instead. Zero or negative days match neither
            // check.
            if ((clsKullaniciOdemeBilgileri.getOdenmeyenGunSayisi() > 0 && clsKullaniciOdemeBilgileri.getOdenmeyenGunSayisi() < 6)) {
                String message = String.format(activity.getString(R.string.package_alert_4_dijitalkasa), toplamBorc);
                sneaker.info(null, message, false,false, true,
                        activity.getString(R.string.pay_now), true, pay);
            }

            if (clsKullaniciOdemeBilgileri.getOdenmeyenGunSayisi() > 5) {
                String message = String.format(activity.getString(R.string.package_alert_6_dijitalkasa), toplamBorc);
                sneaker.info(null, message, false,false, true,
                        activity.getString(R.string.package_and_account_selection), true, sendToSettings);
            }

            // This check is independent of the day-count checks above, so its error banner can
            // follow one of them.
            if (clsKullaniciOdemeBilgileri.getPasiveCekmeyeKalanGun() == 0){
                String message = String.format(activity.getString(R.string.package_alert_7_dijitalkasa), toplamBorc);
                sneaker.error("",message, false, false, true, activity.getString(R.string.pay_now), true, pay);
            }
        }
    }


    /**
     * commit() writes synchronously on the calling thread, and its success result is ignored here.
     */
    public void setSharedPreferences(String key, long value){
        SharedPreferences preferences = activity.getSharedPreferences("DIJITAL_KASA_PACKAGE_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value).commit();
    }
}
