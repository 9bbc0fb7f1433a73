/*
 * Robolectric tests of the mail account form: each test prepares the environment, starts
 * MainActivity, opens the form from the first menu item or with a preset account, and checks what
 * SunucuStandIn.veri.MailHesaplari holds afterwards. A listening loopback socket is given as the
 * IMAP server; the tests expect verification to pass against its open port and fail against a
 * closed one. Save shows only after a passed verification, and an edit must change the stored
 * record in place.
 */
package com.miralix.android.divvydrive.DivvyMail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.miralix.android.divvydrive.DivvyMail.cls.clsMailKullanicisi;
import com.miralix.android.divvydrive.DivvyMail.ui.MailHesabiEkleFragment;
import com.miralix.android.divvydrive.MainActivity;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.TestOrtami;
import com.miralix.android.divvydrive.Utils.Functions;
import com.miralix.android.divvydrive.sunucu.SunucuStandIn;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MailHesabiEkleFragmentTest {
    private Application app;
    private MainActivity activity;
    private ServerSocket imap;

    @Before
    public void setUp() throws Exception {
        TestOrtami.hazirla();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Port 0 lets the system pick a free port, bound to loopback only; nothing here accepts on
        // it, so the listening socket alone is what verification meets.
        imap = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        imap.close();
    }

    /**
     * Waits for the providers, then fills the form for the given IMAP port on this machine.
     */
    private View doldur(View v, int port) throws Exception {
        Spinner spinner = v.findViewById(R.id.spinner);
        // Waits until the three providers are loaded and the incoming server is filled, so the
        // values typed below come after the form's own fill.
        TestOrtami.bekle(() -> spinner.getCount() == 3 && ((TextView) v.findViewById(R.id.gelen_sunucu)).length() > 0);
        yaz(v, R.id.eposta, "ali@ornek.com");
        yaz(v, R.id.kullaniciAdi, "ali");
        yaz(v, R.id.sifre, "parola");
        yaz(v, R.id.gelen_sunucu, "127.0.0.1");
        yaz(v, R.id.gelen_port, String.valueOf(port));
        return v;
    }

    private static void yaz(View v, int id, String metin) {
        ((EditText) v.findViewById(id)).setText(metin);
    }

    private View menudenAc() throws Exception {
        // The first options menu item opens MailHesabiEkleFragment.
        shadowOf(activity).clickMenuItem(0);
        TestOrtami.bekle(() -> MailHesabiEkleFragment.getInstance().getView() != null);
        return MailHesabiEkleFragment.getInstance().getView();
    }

    @Test
    public void saglayiciSecilirDogrulanirVeHesapKaydedilir() throws Exception {
        // Opens, closes with back and opens again, so the checks below run on the reopened
        // singleton fragment.
        View ilk = menudenAc();
        TestOrtami.bekle(() -> ((Spinner) ilk.findViewById(R.id.spinner)).getCount() == 3);
        ilk.findViewById(R.id.back).performClick();
        TestOrtami.bekle(() -> MailHesabiEkleFragment.getInstance().getView() == null);
        View v = menudenAc();
        assertFalse(MainActivity.fab.isShown());
        Spinner spinner = v.findViewById(R.id.spinner);
        TestOrtami.bekle(() -> spinner.getCount() == 3);
        // Index 2 is the third provider; its hosts and the ports 993 and 465 are expected to fill
        // the form.
        spinner.setSelection(2);
        TestOrtami.bekle(() -> ((TextView) v.findViewById(R.id.gelen_sunucu)).getText().toString().equals("imap.yandex.com"));
        assertEquals("smtp.yandex.com 993 465", ((TextView) v.findViewById(R.id.giden_sunucu)).getText() + " "
                + ((TextView) v.findViewById(R.id.gelen_port)).getText() + " " + ((TextView) v.findViewById(R.id.giden_port)).getText());

        // Verify targets the local socket; the incoming SSL switch set right after is expected to
        // be saved as IMAPSSL true.
        doldur(v, imap.getLocalPort()).findViewById(R.id.btnDogrula).performClick();
        ((SwitchButton) v.findViewById(R.id.gelenSSL)).setChecked(true);
        TestOrtami.bekle(() -> v.findViewById(R.id.btnKaydet).getVisibility() == View.VISIBLE);
        // A passed verification swaps the buttons: Save appears, Verify goes.
        assertEquals(View.GONE, v.findViewById(R.id.btnDogrula).getVisibility());
        assertTrue(TestOrtami.metin(v).contains(app.getString(R.string.verification_success)));

        v.findViewById(R.id.btnKaydet).performClick();
        // Waits both for the stored account and for the fragment to close after saving.
        TestOrtami.bekle(() -> SunucuStandIn.veri.MailHesaplari.size() == 1 && !MailHesabiEkleFragment.getInstance().isAdded());
        SunucuStandIn.MailHesabi hesap = SunucuStandIn.veri.MailHesaplari.get(0);
        assertEquals("1 ali@ornek.com ali smtp.yandex.com:465",
                hesap.KullaniciID + " " + hesap.MailAdresi + " " + hesap.KullaniciAdi + " " + hesap.SMTPServer + ":" + hesap.SMTPPort);
        // trim drops the line break Base64.DEFAULT adds; the stored password is expected to be the
        // encrypt output without it.
        assertEquals(Functions.getInstance(activity).encrypt("parola").trim() + " true false", hesap.Sfr + " " + hesap.IMAPSSL + " " + hesap.SMTPSSL);
    }

    @Test
    public void kayitliHesapDuzenlenir() throws Exception {
        // A server record with ID 4, which the edit should update rather than add to.
        SunucuStandIn.MailHesabi kayitli = new SunucuStandIn.MailHesabi();
        kayitli.ID = 4;
        kayitli.KullaniciID = 1;
        kayitli.MailAdresi = "eski@ornek.com";
        SunucuStandIn.veri.MailHesaplari.add(kayitli);
        clsMailKullanicisi hesap = new clsMailKullanicisi();
        hesap.setID(4);
        hesap.setMailAdresi("eski@ornek.com");
        hesap.setKullaniciAdi("eski");
        hesap.setIMAPServer("imap.ornek.com");
        hesap.setSMTPServer("smtp.ornek.com");
        hesap.setIMAPPort(143);
        hesap.setSMTPPort(25);
        MailHesabiEkleFragment fragment = MailHesabiEkleFragment.getInstance();
        // true opens the form in edit mode with the account's values, and Save then reads
        // keychain_edit.
        fragment.setParameter(hesap, true);
        fragment.show(activity.getSupportFragmentManager(), "");
        TestOrtami.bekle(() -> fragment.getView() != null);
        View v = fragment.getView();
        assertEquals("eski@ornek.com eski", ((TextView) v.findViewById(R.id.eposta)).getText() + " " + ((TextView) v.findViewById(R.id.kullaniciAdi)).getText());
        assertEquals(app.getString(R.string.keychain_edit), ((TextView) v.findViewById(R.id.btnKaydet)).getText().toString());

        doldur(v, imap.getLocalPort()).findViewById(R.id.btnDogrula).performClick();
        TestOrtami.bekle(() -> v.findViewById(R.id.btnKaydet).getVisibility() == View.VISIBLE);
        // The address changes after verification; the save is expected to go through without
        // verifying again.
        yaz(v, R.id.eposta, "yeni@ornek.com");
        v.findViewById(R.id.btnKaydet).performClick();
        TestOrtami.bekle(() -> "yeni@ornek.com".equals(SunucuStandIn.veri.MailHesaplari.get(0).MailAdresi));
        // ID and KullaniciID stay, the IMAP server comes from the form, and a size of 1 shows no
        // record was added.
        assertEquals("4 1 127.0.0.1", SunucuStandIn.veri.MailHesaplari.get(0).ID + " " + SunucuStandIn.veri.MailHesaplari.get(0).KullaniciID + " " + SunucuStandIn.veri.MailHesaplari.get(0).IMAPServer);
        assertEquals(1, SunucuStandIn.veri.MailHesaplari.size());
    }

    @Test
    public void basarisizDogrulamaVeBosAlan() throws Exception {
        View v = menudenAc();
        int kapaliPort;
        // Binding then closing a socket yields a port that nothing listens on, unless something
        // takes it in between.
        try (ServerSocket gecici = new ServerSocket(0)) {
            kapaliPort = gecici.getLocalPort();
        }
        doldur(v, kapaliPort).findViewById(R.id.btnDogrula).performClick();
        TestOrtami.bekle(() -> TestOrtami.metin(v).contains(app.getString(R.string.verification_unsuccess)));
        assertEquals(View.GONE, v.findViewById(R.id.btnKaydet).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnDogrula).getVisibility());

        yaz(v, R.id.sifre, "");
        // Save is clicked while hidden, since performClick ignores visibility; the empty password
        // must still stop it.
        v.findViewById(R.id.btnKaydet).performClick();
        assertTrue(TestOrtami.metin(v).contains(app.getString(R.string.please_correct_all_fields)));
        // Gives any background save time to land before checking that none did.
        Thread.sleep(300);
        assertTrue(SunucuStandIn.veri.MailHesaplari.isEmpty());
    }
}
