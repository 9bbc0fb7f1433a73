/*
 * Shows upload progress in a footer bar of the activity and, when the bar is tapped, in a dialog
 * that lists the stored files. The singleton reaches every view through its public activity field,
 * which must be set before any method runs. While the dialog is showing, refresh reloads the list
 * from UploadController and redraws it. The pause, resume and cancel buttons change
 * UploadService's shared static lists and then call the controller, so the screen and the upload
 * run share that state.
 */
package com.miralix.android.divvydrive.NewUploadManager.UI;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miralix.android.divvydrive.NewUploadManager.Controller.UploadController;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadLocalFile;
import com.miralix.android.divvydrive.NewUploadManager.Service.UploadService;
import com.miralix.android.divvydrive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload screen: a footer bar in the activity while files upload, and a dialog that lists the queued
 * files with their uploaded pieces, to pause, resume or cancel each.
 */
public class UploadScreenDialog {
    private static UploadScreenDialog instance;
    public Activity activity;
    private Dialog dialog;
    private List<UploadLocalFile> dosyalar = new ArrayList<>();
    private BaseAdapter adapter;

    public static UploadScreenDialog getInstance() {
        if (instance == null) {
            instance = new UploadScreenDialog();
        }
        return instance;
    }

    /**
     * Shows the bar when toplam is above zero and hides it for zero or less. A new click listener
     * is set on each call and replaces the last one.
     */
    public void UpdateFooterProgress(int toplam, String text) {
        View footer = activity.findViewById(R.id.footer_bar);
        footer.setVisibility(toplam > 0 ? View.VISIBLE : View.GONE);
        ((TextView) activity.findViewById(R.id.footer_text)).setText(text);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    public void hideFooterBar() {
        activity.findViewById(R.id.footer_bar).setVisibility(View.GONE);
    }

    /**
     * Each call builds a new list view, adapter and dialog, and the fields then point at the
     * newest one. refresh runs after show because it loads data only while the dialog is showing.
     */
    public void showDialog() {
        ListView listView = new ListView(activity);
        adapter = new DosyaAdapter();
        listView.setAdapter(adapter);
        dialog = new Dialog(activity);
        dialog.setContentView(listView);
        dialog.show();
        refresh();
    }

    /**
     * Does nothing when no dialog is open, so callers can run it after any state change.
     */
    public void refresh() {
        if (dialog != null && dialog.isShowing()) {
            // Replaces the list object rather than filling it, and the adapter sees the new list
            // because it reads the field on every call.
            dosyalar = UploadController.getInstance(activity).getAllLocalFiles();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The dismissed dialog stays referenced; refresh then skips because isShowing is false.
     */
    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private class DosyaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dosyalar.size();
        }

        @Override
        public Object getItem(int i) {
            return dosyalar.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so no old row
            // state can carry over.
            view = activity.getLayoutInflater().inflate(R.layout.satir_upload, viewGroup, false);
            final UploadLocalFile dosya = dosyalar.get(i);
            final UploadController uploadController = UploadController.getInstance(activity);
            // The paused state is read once, when the row is built. The click handler uses this
            // captured value, and refresh rebuilds the rows so the button text follows.
            final boolean duraklatildi = UploadService.durdurulacaklar.contains(dosya.getId());
            ((TextView) view.findViewById(R.id.yukleme_dosya_adi)).setText(dosya.getDosyaAdi());
            ((TextView) view.findViewById(R.id.yukleme_parca)).setText(uploadController.getUploadedFilePieces(dosya) + "/" + dosya.getToplamParcaSayisi());
            Button duraklat = view.findViewById(R.id.yukleme_duraklat);
            duraklat.setText(duraklatildi ? R.string.upload_resume : R.string.upload_pause);
            duraklat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resuming drops the pause mark, puts the file back on the service's list and
                    // starts the upload again.
                    if (duraklatildi) {
                        UploadService.durdurulacaklar.remove(dosya.getId());
                        UploadService.uploadLocalFileList.add(dosya);
                        uploadController.startUpload();
                    } else {
                        UploadService.durdurulacaklar.add(dosya.getId());
                    }
                    refresh();
                }
            });
            view.findViewById(R.id.yukleme_iptal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ID is put on the cancel list before the controller's cancel runs.
                    UploadService.iptalEdilecekler.add(dosya.getId());
                    uploadController.dosyaIptalEt(dosya);
                    refresh();
                }
            });
            return view;
        }
    }
}
