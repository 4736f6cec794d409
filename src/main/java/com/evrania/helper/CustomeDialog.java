package com.evrania.helper;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.evrania.R;

/**
 * The app's message dialogs and snack bars.
 */
public class CustomeDialog {

    /** Shows the message in a dialog with OK. */
    public static void dispDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
