/*
 * A dialog that opens with a loading message and, at the same time, starts
 * KullanicininAbonelikBilgileriAktifKaydiniGetirTask. When the task finishes, its override swaps
 * the message for the package code or a failure text. The title depends on
 * SettingsFragment.ayarlardanHesapDegistir, which is cleared on dismiss.
 */
package com.miralix.android.divvydrive.IsBankasi.PaketVeHesapIslemleri_Sayfasi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.miralix.android.divvydrive.Ayarlar_Sayfasu131.SettingsFragment;
import com.miralix.android.divvydrive.IsBankasi.model.clsKullaniciAbonelikBilgileri;
import com.miralix.android.divvydrive.R;

/**
 * Shows the user's package, from the active subscription record; titled for package and account
 * selection when opened for it.
 */
public class PaketBilgisi_Fragment extends DialogFragment {
    private static PaketBilgisi_Fragment instance;

    public static PaketBilgisi_Fragment getInstance() {
        if (instance == null) {
            instance = new PaketBilgisi_Fragment();
        }
        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(SettingsFragment.ayarlardanHesapDegistir ? R.string.package_and_account_selection : R.string.app_name)
                .setMessage(R.string.file_loading_alert)
                .setPositiveButton(R.string.alert_ok, null)
                .create();
        new KullanicininAbonelikBilgileriAktifKaydiniGetirTask(requireActivity()) {
            @Override
            protected void onPostExecute(clsKullaniciAbonelikBilgileri abonelik) {
                // The package code fills the placeholder in your_package. A null record, whether
                // from a failed request or a bad reply, shows not_success.
                dialog.setMessage(abonelik != null ? getString(R.string.your_package, abonelik.getKullaniciAbonelikPaketKriterKodu()) : getString(R.string.not_success));
            }
        }.execute();
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag makes the next opening use the app name as the title, unless the flag
        // is set again first.
        SettingsFragment.ayarlardanHesapDegistir = false;
    }
}
