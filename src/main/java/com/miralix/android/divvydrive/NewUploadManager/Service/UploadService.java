/*
 * Android service that starts the upload run and holds the queue's shared state in static fields,
 * which the upload screen and controller read and change. Each start command first puts the
 * service in the foreground with the upload notification, then asks the UploadController to start
 * uploading.
 */
package com.miralix.android.divvydrive.NewUploadManager.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.miralix.android.divvydrive.NewUploadManager.Controller.UploadController;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadLocalFile;
import com.miralix.android.divvydrive.NewUploadManager.Util.UploadHelper;
import com.miralix.android.divvydrive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the upload queue in the foreground. Each slot of aktifThreadSayilari is one channel: -1 when idle,
 * else the piece requests in flight for its file.
 */
public class UploadService extends Service {
    public static int[] aktifThreadSayilari = {-1, -1, -1};
    public static List<String> yuklemedekiler = new ArrayList<>();
    /**
     * Files to upload; the upload screen appends a file here when the user resumes it.
     */
    public static List<UploadLocalFile> uploadLocalFileList = new ArrayList<>();
    /**
     * IDs of files the user paused or cancelled; the upload screen adds to and removes from these
     * lists.
     */
    public static List<String> durdurulacaklar = new ArrayList<>();
    public static List<String> iptalEdilecekler = new ArrayList<>();
    public static boolean yuklemeDevamEdiyorMu = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(UploadHelper.BILDIRIM_ID, UploadHelper.getInstance().bildirimOlustur(0, 0, getString(R.string.file_loading_alert), "", null, true));
        UploadController uploadController = UploadController.getInstance(this);
        if (uploadController != null) {
            uploadController.startUpload();
        }
        // If the system kills the service it is not restarted on its own; a new start command is
        // needed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so only startService-style starts reach this service.
        return null;
    }
}
