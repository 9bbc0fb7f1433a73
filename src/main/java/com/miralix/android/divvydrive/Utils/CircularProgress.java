/*
 * Wraps a title-less dialog with a transparent background around one spinning ProgressBar. It must
 * be built with a context that can show dialogs, and show and dismiss pass straight through to the
 * dialog.
 */
package com.miralix.android.divvydrive.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal progress spinner.
 */
public class CircularProgress {
    private Dialog dialog;

    public CircularProgress(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back button cannot close the spinner, so only DismissCircularProgress hides it.
        dialog.setCancelable(false);
    }

    public void ShowCircularProgress() {
        dialog.show();
    }

    public void DismissCircularProgress() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
