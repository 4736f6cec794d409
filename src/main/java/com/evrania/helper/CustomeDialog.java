package com.evrania.helper;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evrania.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * The app's message dialogs and snack bars.
 */
public class CustomeDialog {

    /** Shows the message in a dialog with OK. */
    public static void dispDialog(Activity activity, String message) {
        // The builder needs an Activity so the dialog takes its theme and window.
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** Shows the result of a cloud restore; it stays until OK is tapped. */
    public static void dispBackupDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** Shows a sign-up notice titled "Sign Up"; an empty message shows nothing. */
    public static void SignUpDialog(Activity activity, String message) {
        // A null message shows nothing as well.
        if (message == null || message.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.signup)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** Shows the message in a snack bar at the bottom of the activity's content. */
    public static void Snakbar(Activity activity, String message) {
        // The snack bar is attached to the activity's content root, android.R.id.content.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows the message in a snack bar with an OK action, from the given view. A view that is no
     * longer on screen (the reply came after the user left) shows nothing.
     */
    public static void SnakbarOk(View view, String message) {
        if (view == null || view.getParent() == null) {
            return;
        }
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // The OK action dismisses this same snack bar. The variable is final because the lambda
        // captures it.
        snackbar.setAction(R.string.ok, v -> snackbar.dismiss()).show();
    }
}
