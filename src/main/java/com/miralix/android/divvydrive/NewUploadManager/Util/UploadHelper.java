/*
 * Helpers the upload flow shares: queue order, pause and cancel checks, readable sizes and the one
 * upload notification. Every notification uses the fixed BILDIRIM_ID, so each update replaces the
 * last one, including the one UploadService shows in the foreground. The application context comes
 * from FacebookSdk, so that SDK must be initialised before any notification method or
 * stopForeground runs.
 */
package com.miralix.android.divvydrive.NewUploadManager.Util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.facebook.FacebookSdk;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadLocalFile;
import com.miralix.android.divvydrive.NewUploadManager.Service.UploadService;
import com.miralix.android.divvydrive.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class UploadHelper {
    public static final int BILDIRIM_ID = 1001;
    private static final String KANAL_ID = "yukleme";
    private static UploadHelper instance;

    public static UploadHelper getInstance() {
        if (instance == null) {
            instance = new UploadHelper();
        }
        return instance;
    }

    /**
     * The queue's order: smaller files first.
     */
    public List<UploadLocalFile> sirala(List<UploadLocalFile> dosyalar) {
        // Sorts a copy, so the caller's list keeps its order.
        List<UploadLocalFile> sirali = new ArrayList<>(dosyalar);
        Collections.sort(sirali, new Comparator<UploadLocalFile>() {
            @Override
            public int compare(UploadLocalFile a, UploadLocalFile b) {
                // Long.compare avoids the overflow that subtracting two sizes could cause.
                // Collections.sort is stable, so files of equal size keep their input order.
                return Long.compare(a.getDosyaBoyutu(), b.getDosyaBoyutu());
            }
        });
        return sirali;
    }

    /**
     * Matches on the file's ID, so another object for the same stored row matches too.
     */
    public boolean duraklatilacakMi(List<String> durdurulacaklar, UploadLocalFile dosya) {
        return durdurulacaklar.contains(dosya.getId());
    }

    public boolean iptalEdilecekMi(List<String> iptalEdilecekler, UploadLocalFile dosya) {
        return iptalEdilecekler.contains(dosya.getId());
    }

    /**
     * Example: 1572864 gives "1.5 MB".
     */
    public String getStringSizeLengthFile(long boyut) {
        String[] birimler = {"B", "KB", "MB", "GB", "TB"};
        double deger = boyut;
        int i = 0;
        // The loop stops at TB. Example: 500 gives "500 B", and 2^50 bytes is divided four times
        // to give "1024.0 TB".
        while (deger >= 1024 && i < birimler.length - 1) {
            deger /= 1024;
            i++;
        }
        // Locale.ROOT keeps the dot as the decimal separator on every device language.
        return i == 0 ? boyut + " B" : String.format(Locale.ROOT, "%.1f %s", deger, birimler[i]);
    }

    public Notification bildirimOlustur(int yuklenen, int toplam, String baslik, String metin, Bitmap resim, boolean devamEdiyor) {
        Context context = FacebookSdk.getApplicationContext();
        // Channels exist from Android O on. Creating a channel whose ID is already registered does
        // not fail, so this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(KANAL_ID, context.getString(R.string.file_loading_alert), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, KANAL_ID)
                .setSmallIcon(R.drawable.ic_dosya)
                .setLargeIcon(resim)
                .setContentTitle(baslik)
                .setContentText(metin)
                .setProgress(toplam, yuklenen, false)
                .setOngoing(devamEdiyor)
                .build();
    }

    /**
     * Reposts under BILDIRIM_ID, replacing the content of the foreground notification.
     */
    public void updateNotification(int yuklenen, int toplam, String baslik, String metin, Bitmap resim, boolean devamEdiyor) {
        Context context = FacebookSdk.getApplicationContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(BILDIRIM_ID, bildirimOlustur(yuklenen, toplam, baslik, metin, resim, devamEdiyor));
    }

    /**
     * Ends the upload service and with it its foreground notification.
     */
    public void stopForeground() {
        Context context = FacebookSdk.getApplicationContext();
        context.stopService(new Intent(context, UploadService.class));
    }
}
