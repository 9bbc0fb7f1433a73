/*
 * Shows an alert as soon as it is constructed. The login button starts IsBankasiLoginController
 * with the given listener, which later receives onFinish or onError. The cancel button calls
 * onCancel. Closing the dialog with back or an outside tap calls none of the listener's methods,
 * because no cancel listener is set.
 */
package com.miralix.android.divvydrive.IsBankasi.PaketVeHesapIslemleri_Sayfasi;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.miralix.android.divvydrive.IsBankasi.IsBankasiApi.IsBankasiLoginController;
import com.miralix.android.divvydrive.R;

/**
 * Asks the user to log in at the bank: the login button runs the bank login and passes its outcome on.
 */
public class IsBankasiIleGirisYapmalisiniz {

    public IsBankasiIleGirisYapmalisiniz(final Activity activity, String message, final IsBankasiLoginController.IsBankasiLoginListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.isbankasi_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The activity passed in is also the one whose ticket the login request
                        // sends.
                        new IsBankasiLoginController(activity).girisYap(listener);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
