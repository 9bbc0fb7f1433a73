/*
 * Holds the shared test setup and helpers. hazirla starts SunucuStandIn on the app's configured
 * port, resets its data, clears the app's static state through yenidenBaslat, and signs in. Tests
 * call bekle to poll a condition while moving the main looper forward, and metin to turn a view
 * tree into text they can compare.
 */
package com.miralix.android.divvydrive;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralix.android.divvydrive.NewUploadManager.Service.UploadService;
import com.miralix.android.divvydrive.sunucu.GirisStandIn;
import com.miralix.android.divvydrive.sunucu.SunucuStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What every test starts from: the server stand-in with its data, the app's singletons as at a fresh
 * start, and the sample user signed in.
 */
public class TestOrtami {

    public static void hazirla() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The domain string must have the form host:port. With a scheme in front, split(":")[1]
        // would not be a number and parseInt would throw.
        SunucuStandIn.baslat(Integer.parseInt(app.getString(R.string.domain).split(":")[1]));
        SunucuStandIn.sifirla();
        yenidenBaslat();
        GirisStandIn.girisYap(app, "demo", "demo123");
    }

    /**
     * The app's static state as in a new process.
     */
    public static void yenidenBaslat() throws Exception {
        // Each listed class must have a static field named instance. A missing class or field
        // stops the setup with an exception.
        for (String sinif : new String[]{"NewUploadManager.Controller.UploadController", "Dosyalar_Sayfasi.LinklePaylas.KlasorLinklePaylasDialog",
                "DivvyMail.ui.MailHesabiEkleFragment", "IsBankasi.PaketVeHesapIslemleri_Sayfasi.PaketBilgisi_Fragment",
                "NewUploadManager.UI.UploadScreenDialog", "Dosyalar_Sayfasi.Fragment_Folders"}) {
            java.lang.reflect.Field field = Class.forName("com.miralix.android.divvydrive." + sinif).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // -1 marks a free slot. The quota test expects all three back at this value.
        UploadService.aktifThreadSayilari = new int[]{-1, -1, -1};
        UploadService.yuklemedekiler = new ArrayList<>();
        UploadService.uploadLocalFileList = new ArrayList<>();
        UploadService.durdurulacaklar = new ArrayList<>();
        UploadService.iptalEdilecekler = new ArrayList<>();
        UploadService.yuklemeDevamEdiyorMu = false;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void bekle(BooleanSupplier kosul) throws InterruptedException {
        // The deadline uses wall-clock time, because upload threads run on real time and not on
        // the looper's clock.
        long son = System.currentTimeMillis() + 10000;
        while (!kosul.getAsBoolean()) {
            if (System.currentTimeMillis() > son) {
                throw new AssertionError("beklenen durum gelmedi");
            }
            // The main looper is moved forward 10 ms and the real thread sleeps 10 ms, so both
            // main-thread tasks and background threads can progress between checks.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Every text the view shows, a line each.
     */
    public static String metin(View view) {
        // A hidden view gives nothing, and its children are skipped too, so the text of a GONE
        // footer or row never appears.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder metin = new StringBuilder();
        // Buttons extend TextView, so their labels appear as well. The pause test strips the
        // cancel label for this reason.
        if (view instanceof TextView) {
            metin.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                metin.append(metin(((ViewGroup) view).getChildAt(i)));
            }
        }
        return metin.toString();
    }
}
