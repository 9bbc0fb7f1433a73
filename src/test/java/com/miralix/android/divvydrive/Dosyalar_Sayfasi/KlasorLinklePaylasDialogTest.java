/*
 * Robolectric tests of the folder link sharing dialog, opened from a folder row's more button on
 * the Files screen or with a stored link for update. Each test fills the dialog's fields, picks
 * date and time through the real picker dialogs, taps create or update, and checks the links,
 * extra security entries and outgoing mails in SunucuStandIn.veri. setUp registers one app for
 * text/plain shares, so a created link is expected to end in a chooser aimed at it. Bad input must
 * show a message and send nothing.
 */
package com.miralix.android.divvydrive.Dosyalar_Sayfasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miralix.android.divvydrive.Dosyalar_Sayfasi.LinklePaylas.KlasorLinklePaylasDialog;
import com.miralix.android.divvydrive.File_Folder;
import com.miralix.android.divvydrive.Linkler_Sayfasi.model.clsLinklerEkGuvenlik;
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

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class KlasorLinklePaylasDialogTest {
    /**
     * ID of the Belgeler folder; the created link's KlasorID is checked against it.
     */
    private static final String BELGELER = "6B1F0A20-0000-4000-8000-000000000002";
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestOrtami.hazirla();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One app that takes text/plain shares, as a phone has one.
        ResolveInfo paylas = new ResolveInfo();
        paylas.activityInfo = new ActivityInfo();
        paylas.activityInfo.packageName = "com.ornek.mesaj";
        paylas.activityInfo.name = "com.ornek.mesaj.Paylas";
        paylas.nonLocalizedLabel = "Mesaj";
        // The entry matches an ACTION_SEND intent typed text/plain; its package is later checked
        // on the chooser's inner intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), paylas);
    }

    /**
     * Opens the dialog from the folder row's more button on the Files screen.
     */
    private View klasordenAc(String klasor) throws Exception {
        View icerik = activity.findViewById(R.id.icerik);
        TestOrtami.bekle(() -> TestOrtami.metin(icerik).contains(klasor));
        // The first child of the content view is taken as the file list.
        ListView liste = (ListView) ((ViewGroup) icerik).getChildAt(0);
        for (int i = 0; i < liste.getChildCount(); i++) {
            // Matches only a row whose whole text is the folder name plus a line break, so rows
            // with more text are skipped; each matching row is tapped.
            if (TestOrtami.metin(liste.getChildAt(i)).equals(klasor + "\n")) {
                liste.getChildAt(i).findViewById(R.id.detay).performClick();
            }
        }
        TestOrtami.bekle(() -> KlasorLinklePaylasDialog.getInstance().getView() != null);
        return KlasorLinklePaylasDialog.getInstance().getView();
    }

    private static void yaz(View v, int id, String metin) {
        ((EditText) v.findViewById(id)).setText(metin);
    }

    private static void tarihSec(View v, Calendar tarih) {
        v.findViewById(R.id.selectDate).performClick();
        // The latest dialog is the date picker the tap just opened.
        DatePickerDialog tarihDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        tarihDialog.updateDate(tarih.get(Calendar.YEAR), tarih.get(Calendar.MONTH), tarih.get(Calendar.DAY_OF_MONTH));
        tarihDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the picker's listener writes its text before the time
        // picker opens.
        shadowOf(Looper.getMainLooper()).idle();
        v.findViewById(R.id.selectTime).performClick();
        TimePickerDialog saatDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        saatDialog.updateTime(tarih.get(Calendar.HOUR_OF_DAY), tarih.get(Calendar.MINUTE));
        saatDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Now plus the given days, keeping the time of day; a negative count goes into the past.
     */
    private static Calendar gunSonra(int gun) {
        Calendar tarih = Calendar.getInstance();
        tarih.add(Calendar.DAY_OF_MONTH, gun);
        return tarih;
    }

    private static String ekranda(View v) {
        return TestOrtami.metin(v);
    }

    @Test
    public void klasorLinkiOlusturulurVePaylasilir() throws Exception {
        View v = klasordenAc("Belgeler");
        v.findViewById(R.id.create_link_tv).performClick();
        // With no extra settings one tap creates the link, closes the dialog and shares it.
        TestOrtami.bekle(() -> SunucuStandIn.veri.Linkler.size() == 1 && !KlasorLinklePaylasDialog.getInstance().isAdded());
        SunucuStandIn.Link link = SunucuStandIn.veri.Linkler.get(0);
        assertEquals(BELGELER, link.KlasorID);
        // No limit entered, so the count sent is Functions.MAX_INT.
        assertEquals(String.valueOf(Integer.MAX_VALUE), link.IndirmeAdedi);
        assertEquals("20/08/2320 06:49:00", link.SonIndirmeTarihi);
        assertTrue(link.EkGuvenlik.isEmpty());
        // The share link ends with the link's own ID.
        assertEquals("http://127.0.0.1:18723/app/tr/Klasor/Paylas/mobil/" + link.LinkID, link.Link);
        assertTrue(ekranda(v).contains(app.getString(R.string.success)));
        // The share comes as a chooser whose inner intent targets the app from setUp and carries
        // the link as text.
        Intent secici = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, secici.getAction());
        Intent paylas = secici.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.ornek.mesaj", paylas.getPackage());
        assertEquals(link.Link, paylas.getStringExtra(Intent.EXTRA_TEXT));

        Calendar tarih = gunSonra(3);
        v = klasordenAc("Fotograflar");
        ((CompoundButton) v.findViewById(R.id.ek_ayarlar)).setChecked(true);
        ((CompoundButton) v.findViewById(R.id.alt_klasor_paylasilsinMi)).setChecked(true);
        yaz(v, R.id.indirebilmesayisi, "5");
        tarihSec(v, tarih);
        yaz(v, R.id.sfrpw, "gizli 1");
        yaz(v, R.id.etTelefon, "05321234567");
        yaz(v, R.id.etIP, "10.20.30.40");
        v.findViewById(R.id.create_link_tv).performClick();
        TestOrtami.bekle(() -> SunucuStandIn.veri.Linkler.size() == 2);
        link = SunucuStandIn.veri.Linkler.get(1);
        assertEquals("5", link.IndirmeAdedi);
        // The pickers write "yyyy-MM-dd" and "HH:mm"; the stored end time adds ":00" seconds, so
        // 14:05 is stored as 14:05:00.
        assertEquals(String.format("%tF %<tH:%<tM:00", tarih), link.SonIndirmeTarihi);
        assertEquals("gizli 1", link.Sifre);
        assertTrue(link.AltKlasor);
        assertEquals(2, link.EkGuvenlik.size());
        // Phone is extra security type 0 and IP type 1, in that order, each tied to the new link
        // through LinklerRef.
        assertEquals("05321234567 0 " + link.LinkID, link.EkGuvenlik.get(0).Deger + " " + link.EkGuvenlik.get(0).EkGuvenlikTur + " " + link.EkGuvenlik.get(0).LinklerRef);
        assertEquals("10.20.30.40 1", link.EkGuvenlik.get(1).Deger + " " + link.EkGuvenlik.get(1).EkGuvenlikTur);
    }

    /**
     * Opens the dialog for a stored link, as a links screen does.
     */
    private View guncellemeIcinAc() throws Exception {
        // A stored, active link L1 for Belgeler for the update to change.
        SunucuStandIn.Link link = new SunucuStandIn.Link();
        link.LinkID = "L1";
        link.KullaniciID = "1";
        link.KlasorID = BELGELER;
        link.AktifMi = true;
        SunucuStandIn.veri.Linkler.add(link);
        clsLinklerEkGuvenlik ip = new clsLinklerEkGuvenlik();
        ip.setEkGuvenlikTur(1);
        ip.setDeger("10.1.2.3");
        KlasorLinklePaylasDialog dialog = KlasorLinklePaylasDialog.getInstance();
        // Preset for update: link L1, its IP entry of type 1, a download count of 7 and true.
        dialog.initGuncellemeParametreleri("L1", ip, "7", true);
        dialog.setParameter(new Gson().fromJson("{\"ID\":\"" + BELGELER + "\",\"Adi\":\"Belgeler\",\"KlasorMu\":true}", File_Folder.class));
        dialog.show(activity.getSupportFragmentManager(), "");
        TestOrtami.bekle(() -> dialog.getView() != null);
        return dialog.getView();
    }

    @Test
    public void linkOnDoluAlanlarlaGuncellenir() throws Exception {
        View v = guncellemeIcinAc();
        assertEquals("7", ((TextView) v.findViewById(R.id.indirebilmesayisi)).getText().toString());
        assertEquals("10.1.2.3", ((TextView) v.findViewById(R.id.etIP)).getText().toString());
        assertEquals(app.getString(R.string.update_application), ((TextView) v.findViewById(R.id.create_link_tv)).getText().toString());
        // Update mode is expected to show the active and blocked switches.
        assertEquals(View.VISIBLE, v.findViewById(R.id.Aktif).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.Bloke).getVisibility());

        Calendar tarih = gunSonra(10);
        ((CompoundButton) v.findViewById(R.id.ek_ayarlar)).setChecked(true);
        ((CompoundButton) v.findViewById(R.id.Bloke)).setChecked(true);
        yaz(v, R.id.indirebilmesayisi, "9");
        tarihSec(v, tarih);
        v.findViewById(R.id.create_link_tv).performClick();
        // The stored object is read before the reply arrives; the checks below expect the update
        // to change this same object.
        SunucuStandIn.Link link = SunucuStandIn.veri.Linkler.get(0);
        TestOrtami.bekle(() -> ekranda(v).contains(app.getString(R.string.success)));
        assertEquals("9", link.IndirmeAdedi);
        assertTrue(link.BlokeEdildiMi);
        assertTrue(link.AktifMi);
        assertEquals(String.format("%tF %<tH:%<tM:00", tarih), link.SonIndirmeTarihi);
        // The preset IP entry is sent again, now tied to L1.
        assertEquals("10.1.2.3 L1", link.EkGuvenlik.get(0).Deger + " " + link.EkGuvenlik.get(0).LinklerRef);

        yaz(v, R.id.indirebilmesayisi, "8");
        yaz(v, R.id.etTelefon, "05321234567");
        v.findViewById(R.id.create_link_tv).performClick();
        // A second update adds the phone entry beside the IP one and overwrites the count.
        TestOrtami.bekle(() -> "8".equals(link.IndirmeAdedi) && link.EkGuvenlik.size() == 2);

        // With the link gone from the server, the update is expected to end in link_update_error.
        SunucuStandIn.veri.Linkler.clear();
        v.findViewById(R.id.create_link_tv).performClick();
        TestOrtami.bekle(() -> ekranda(v).contains(app.getString(R.string.link_update_error)));
    }

    @Test
    public void linkGecerliAdreslereMailleGonderilir() throws Exception {
        View v = guncellemeIcinAc();
        v.findViewById(R.id.create_link_tv).performClick();
        // Waits for the first update to reach the server before mailing the link.
        TestOrtami.bekle(() -> SunucuStandIn.veri.Linkler.get(0).IndirmeAdedi != null);
        KlasorLinklePaylasDialog.getInstance().linkMailGonder("http://127.0.0.1:18723/app/tr/Klasor/Paylas/mobil/L1", "L1");
        Dialog mail = ShadowDialog.getLatestDialog();
        assertEquals("http://127.0.0.1:18723/app/tr/Klasor/Paylas/mobil/L1", ((TextView) mail.findViewById(R.id.link_tv)).getText().toString());

        ((EditText) mail.findViewById(R.id.mail_tv)).setText("ali@ornek.com; gecersiz");
        // One invalid address fails the whole check, so the mail dialog stays open.
        mail.findViewById(R.id.link_send_id).performClick();
        assertTrue(mail.isShowing());

        ((EditText) mail.findViewById(R.id.mail_tv)).setText("ali@ornek.com; ayse@ornek.com");
        ((EditText) mail.findViewById(R.id.message_tv)).setText("Belgeler burada");
        // Two valid addresses give one outbox entry per address, in typed order, and the dialog
        // closes.
        mail.findViewById(R.id.link_send_id).performClick();
        TestOrtami.bekle(() -> ekranda(v).contains(app.getString(R.string.upload_request_mail_success)));
        assertFalse(mail.isShowing());
        assertEquals(2, SunucuStandIn.veri.GidenKutusu.size());
        assertEquals("ayse@ornek.com L1 Belgeler burada", SunucuStandIn.veri.GidenKutusu.get(1).Kime + " "
                + SunucuStandIn.veri.GidenKutusu.get(1).LinkID + " " + SunucuStandIn.veri.GidenKutusu.get(1).Mesaj);
    }

    @Test
    public void hataliGirdilerdeUyarilirVeHicbirSeyGonderilmez() throws Exception {
        View v = klasordenAc("Belgeler");
        ((CompoundButton) v.findViewById(R.id.ek_ayarlar)).setChecked(true);
        yaz(v, R.id.indirebilmesayisi, "3");

        tarihSec(v, gunSonra(2));
        yaz(v, R.id.etIP, "300.1.2.3");
        // 300 exceeds an IPv4 octet's 255, so the address is refused.
        v.findViewById(R.id.create_link_tv).performClick();
        TestOrtami.bekle(() -> ekranda(v).contains("Uygun olmayan IP Adresi girdiniz."));

        yaz(v, R.id.etIP, "");
        // A time in the past is refused even with a valid count.
        tarihSec(v, gunSonra(-1));
        v.findViewById(R.id.create_link_tv).performClick();
        TestOrtami.bekle(() -> ekranda(v).contains(app.getString(R.string.download_time_not_true)));

        ((TextView) v.findViewById(R.id.selectDate)).setText("");
        ((TextView) v.findViewById(R.id.selectTime)).setText("");
        v.findViewById(R.id.create_link_tv).performClick();
        TestOrtami.bekle(() -> ekranda(v).contains(app.getString(R.string.should_enter_download_time)));

        tarihSec(v, gunSonra(2));
        // With a future time again, the empty count is the only fault left.
        yaz(v, R.id.indirebilmesayisi, "");
        v.findViewById(R.id.create_link_tv).performClick();
        TestOrtami.bekle(() -> ekranda(v).contains(app.getString(R.string.should_enter_download_limit)));

        // Waits for any late request before checking that no link was created.
        Thread.sleep(300);
        assertTrue(SunucuStandIn.veri.Linkler.isEmpty());
    }
}
