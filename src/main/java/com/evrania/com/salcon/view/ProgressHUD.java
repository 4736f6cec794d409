/*
 * Builds the spinner dialog in code and shows it in one static call; the caller keeps the returned
 * dialog to dismiss it later. The window background is made transparent, so only the padded
 * ProgressBar shows.
 */
package com.evrania.com.salcon.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small progress dialog: a spinning ProgressBar on a transparent, title-less dialog.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    /** Builds and shows the dialog; cancelable lets back cancel it, calling cancelListener. */
    public static ProgressHUD showDialog(Context context, boolean indeterminate, boolean cancelable,
                                         DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(indeterminate);
        // 16 dp of padding: 48 px at density 3.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        dialog.setContentView(progressBar);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        // Touches outside never cancel the dialog, even when cancelable is true; only back does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
