/*
 * Wraps a cancelable, untitled dialog that shows the custom_loading_layout progress bar over the
 * given activity. show() builds a new Dialog on each call, and dismiss() hides whichever dialog
 * was built last.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

import com.seltavik.ld.lang.turkish.R;

public final class LoadingDialog {
    Activity activity;
    Dialog dialog;
    private ProgressBar progressBar;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public final void show() {

        dialog = new Dialog(activity);
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
        dialog.requestWindowFeature(1);
        // Back can cancel the dialog, but touches outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.custom_loading_layout);
        progressBar = dialog.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        dialog.show();
    }

    public final void dismiss() {

        // Dismisses only a dialog that is still showing, so a second call, or a call after the
        // user cancelled, leaves the dialog alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // progressBar is still null if dismiss() is called before show().
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
