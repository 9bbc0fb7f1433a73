/*
 * Robolectric tests of the payment reminders shown at start, driven by the first user's
 * OdemeTarihi set to a number of days from today. Each case starts MainActivity, waits for the
 * Files list, reads the whole window text for alert strings, then follows the buttons: pay now
 * leads to a bank login and an account list, others to the package screen or to closing the
 * banner. Two cases check that a silent server does not hold up start and that a missing summary
 * shows no alert.
 */
package com.miralix.android.divvydrive.IsBankasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.miralix.android.divvydrive.Ayarlar_Sayfasu131.SettingsFragment;
import com.miralix.android.divvydrive.IsBankasi.IsBankasiApi.IBYetkiID;
import com.miralix.android.divvydrive.IsBankasi.PaketVeHesapIslemleri_Sayfasi.PaketBilgisi_Fragment;
import com.miralix.android.divvydrive.MainActivity;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.TestOrtami;
import com.miralix.android.divvydrive.sunucu.SunucuStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OdemeUyarilariTest {
    private Application app;
    private SunucuStandIn.Kullanici kullanici;

    @Before
    public void setUp() throws Exception {
        TestOrtami.hazirla();
        app = RuntimeEnvironment.getApplication();
        kullanici = SunucuStandIn.veri.Kullanicilar.get(0);
    }

    /**
     * Starts the app with the payment date that many days from today; returns the screen once the Files
     * screen has loaded (the banners come before it).
     */
    private MainActivity baslat(int odemeyeKalanGun) throws Exception {
        // Stored as ISO yyyy-MM-dd; -3 means three days overdue.
        kullanici.OdemeTarihi = LocalDate.now().plusDays(odemeyeKalanGun).toString();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // notlar.txt on the Files list marks that loading has ended; the banners come before it.
        TestOrtami.bekle(() -> TestOrtami.metin(activity.findViewById(R.id.icerik)).contains("notlar.txt"));
        return activity;
    }

    private static String ekran(MainActivity activity) {
        return TestOrtami.metin(activity.getWindow().getDecorView());
    }

    private static Button dugme(View view, String yazi) {
        // Depth-first search for a Button whose text equals yazi exactly; null when none matches.
        if (view instanceof Button && ((Button) view).getText().toString().equals(yazi)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button dugme = dugme(((ViewGroup) view).getChildAt(i), yazi);
            if (dugme != null) {
                return dugme;
            }
        }
        return null;
    }

    private String borc(int metin) {
        // The amount filled into a debt alert: 150 TL followed by the total_debt label in
        // brackets.
        return String.format(app.getString(metin), "150 TL (" + app.getString(R.string.total_debt) + ")");
    }

    private AlertDialog hesaplarAcildi() throws Exception {
        // Waits until the latest dialog is an AlertDialog with a list, as the account list is.
        TestOrtami.bekle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void ucGunOdenmemisMusteriBankadaGirisYapipHesaplariniGorur() throws Exception {
        MainActivity activity = baslat(-3);
        assertTrue(ekran(activity).contains(borc(R.string.package_alert_4_dijitalkasa)));
        assertFalse(ekran(activity).contains(borc(R.string.package_alert_7_dijitalkasa)));

        dugme(activity.getWindow().getDecorView(), app.getString(R.string.pay_now)).performClick();
        // Pay now removes the banner before the bank login opens.
        assertFalse(ekran(activity).contains(borc(R.string.package_alert_4_dijitalkasa)));
        AlertDialog giris = (AlertDialog) ShadowDialog.getLatestDialog();
        giris.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog hesaplar = hesaplarAcildi();
        assertEquals("Kadıköy 1042-0345871: 2450.75 TL", hesaplar.getListView().getAdapter().getItem(0).toString());
        assertEquals(2, hesaplar.getListView().getAdapter().getCount());
        // The login leaves a valid authorisation stored.
        assertTrue(IBYetkiID.getInstance().gecerliMi(activity));
    }

    @Test
    public void sunucuGecCevapVerseDeEkranBeklemez() throws Exception {
        kullanici.OdemeTarihi = LocalDate.now().minusDays(3).toString();
        CountDownLatch tutuldu = new CountDownLatch(1), birak = new CountDownLatch(1);
        // Holds the SunucuStandIn class lock from another thread; tutuldu makes sure it is held
        // before start, and the 10-second bound frees it even if birak is never counted down.
        new Thread(() -> {
            synchronized (SunucuStandIn.class) { // the server answers nothing while this holds
                tutuldu.countDown();
                try {
                    birak.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        }).start();
        tutuldu.await();
        long bas = System.currentTimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Start must return within 5 seconds while the server is silent, so the activity does not
        // wait on it.
        assertTrue(System.currentTimeMillis() - bas < 5000);
        birak.countDown();
        TestOrtami.bekle(() -> ekran(activity).contains(borc(R.string.package_alert_4_dijitalkasa)) && ekran(activity).contains("notlar.txt"));
    }

    @Test
    public void borcsuzHatirlatmalarOncelikSirasiyla() throws Exception {
        String tarih = LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        MainActivity activity = baslat(3);
        // Three days ahead shows alert 3 with the date as dd.MM.yyyy, and not alert 1.
        assertTrue(ekran(activity).contains(String.format(app.getString(R.string.package_alert_3_dijitalkasa), tarih)));
        assertFalse(ekran(activity).contains(String.format(app.getString(R.string.package_alert_1_dijitalkasa), tarih)));
        dugme(activity.getWindow().getDecorView(), app.getString(R.string.alert_ok)).performClick();
        assertFalse(ekran(activity).contains(tarih));

        activity = baslat(8);
        assertTrue(ekran(activity).contains(String.format(app.getString(R.string.package_alert_1_dijitalkasa), LocalDate.now().plusDays(8).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))));
        dugme(activity.getWindow().getDecorView(), app.getString(R.string.package_and_account_selection)).performClick();
        // The package button sets the settings flag and opens the package dialog, expected to show
        // 25GB.
        assertTrue(SettingsFragment.ayarlardanHesapDegistir);
        TestOrtami.bekle(() -> PaketBilgisi_Fragment.getInstance().getDialog() != null
                && TestOrtami.metin(PaketBilgisi_Fragment.getInstance().getDialog().getWindow().getDecorView()).contains(app.getString(R.string.your_package, "25GB")));

        assertTrue(ekran(baslat(0)).contains(app.getString(R.string.package_alert_2_dijitalkasa)));

        // After payment is recorded for user 1, three days past shows alert 5 instead of a debt
        // alert.
        SunucuStandIn.odemeAlindi("1");
        assertTrue(ekran(baslat(-3)).contains(app.getString(R.string.package_alert_5_dijitalkasa)));

        // Unpaid again, freemium ended yesterday and no package chosen: that message shows even
        // with payment 20 days away.
        kullanici.odemeAlindi = false;
        kullanici.FreemiumBitisTarihi = LocalDate.now().minusDays(1).toString();
        kullanici.PaketSecildiMi = false;
        assertTrue(ekran(baslat(20)).contains(app.getString(R.string.freemium_end_not_selected_package)));
    }

    @Test
    public void borcluMusteriUyarilari() throws Exception {
        MainActivity activity = baslat(-7);
        // Seven days overdue: alert 6 replaces alert 4, and there is no pay now button.
        assertTrue(ekran(activity).contains(borc(R.string.package_alert_6_dijitalkasa)));
        assertFalse(ekran(activity).contains(borc(R.string.package_alert_4_dijitalkasa)));
        assertNull(dugme(activity.getWindow().getDecorView(), app.getString(R.string.pay_now)));

        activity = baslat(-10);
        assertTrue(ekran(activity).contains(borc(R.string.package_alert_6_dijitalkasa)));
        assertTrue(ekran(activity).contains(borc(R.string.package_alert_7_dijitalkasa)));
    }

    @Test
    public void odemeDugmesiGecerliYetkiyleHemenIptalleHicAcmaz() throws Exception {
        MainActivity activity = baslat(-2);
        dugme(activity.getWindow().getDecorView(), app.getString(R.string.pay_now)).performClick();
        AlertDialog giris = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the login must open nothing further and leave no authorisation.
        giris.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Thread.sleep(300);
        TestOrtami.bekle(() -> !giris.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == giris);
        assertFalse(IBYetkiID.getInstance().gecerliMi(activity));

        // An authorisation known to the server and stored on the device lets pay now skip the
        // login and go straight to the two accounts.
        SunucuStandIn.veri.Yetkiler.put("YETKI-1", "1");
        IBYetkiID.getInstance().setYetkiID(activity, "YETKI-1");
        activity = baslat(-2);
        dugme(activity.getWindow().getDecorView(), app.getString(R.string.pay_now)).performClick();
        assertEquals(2, hesaplarAcildi().getListView().getAdapter().getCount());
    }

    @Test
    public void ozetAlinamazsaUyariGosterilmez() throws Exception {
        kullanici.OdemeTarihi = LocalDate.now().minusDays(3).toString();
        // With Biletler emptied no summary comes back; after waiting and running queued work, the
        // window text is only the app name, so neither alerts nor files show.
        SunucuStandIn.veri.Biletler.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_name) + "\n", ekran(activity));
    }
}
