/*
 * Shows a splash layout for three seconds on a worker thread, logs a SHA digest of each signing
 * certificate, then opens MainActivity and closes this activity together with the others below it
 * that share its affinity. Alongside this it holds a version check: forceUpdateApiCalling pads the
 * installed version name to three parts and hands a request URL to
 * ThreadAsyncTaskWithoutProgressBar. That task's callback, listenerNewWithProgressForUpdate,
 * decides whether to show an optional or a blocking update dialog. The mForceUpdate field is
 * shared between the request and its callback, which replaces it with the parsed result.
 */
package com.evrania;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import com.evrania.db.DatabaseconectionApiDemo;
import com.evrania.helper.CustomeDialog;
import com.evrania.helper.TagValues;
import com.evrania.helper.ThreadAsyncTaskWithoutProgressBar;
import com.evrania.utils.Util;
import com.evrania.vo.ForceUpdate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

@SuppressWarnings("StatementWithEmptyBody")
public class ActivitySplash extends Activity {

    private ForceUpdate mForceUpdate;
    private DatabaseconectionApiDemo mDatabaseconectionApi;
    private Thread mSplashThread;
    private static final String TAG = "ActivitySplash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final ActivitySplash sPlashScreen = this;
        // The wait runs off the main thread so the layout can draw at once; startActivity and
        // finishAffinity are then called from this worker thread.
        mSplashThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // Thread.sleep is static, so holding the lock on this thread object does
                        // not change the pause; an interrupt only ends the wait early and the code
                        // carries on to launch.
                        sleep(3000);
                    }
                } catch (InterruptedException ex) {
                }
                // A splash the user left during the wait (Back) opens nothing.
                if (isFinishing()) return;
                GenerateKeyHash();
                // finishAffinity on the next line closes this splash and the activities below it
                // that share its affinity, so Back from MainActivity does not return here.
                startActivity(new Intent(sPlashScreen, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finishAffinity();
            }
        };
        mSplashThread.start();
    }

    /**
     * Reads the package's signing signatures and prints the Base64 of each one's SHA digest to
     * standard output; a missing package or digest algorithm is silently ignored, and then nothing
     * is printed.
     */
    public void GenerateKeyHash() {
        try {
            android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                System.out.println("Alex... KeyHash : " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
    }

    /**
     * Builds a dialog that Back cannot close; its only button finishes the activity.
     */
    private void openCrashReinstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.crashReinstallTitle));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.crashReinstall));
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());

        builder.show();
    }

    private void forceUpdateApiCalling() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        mForceUpdate = new ForceUpdate();
        String versionName = "";
        try {
            // If the lookup fails, versionName stays empty, and the padding below turns it into
            // ".0.0".
            versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Pads the version to three dot-separated parts by counting dots: "21" has 0 dots and
        // becomes "21.0.0", "21.2" has 1 and becomes "21.2.0", and "21.2.8" is left as is. Parsing
        // the count plus an empty string just gives back the same count.
        if (Integer.parseInt(characterCount(versionName) + "") == 0) {
            versionName = versionName + ".0.0";
        } else {
            if (Integer.parseInt(characterCount(versionName) + "") == 1) {
                versionName = versionName + ".0";
            }
        }
        // The padded version, device_type=1 and the app code are appended to the FORCE_UPDATE base
        // as query values; the request carries an empty body and an empty pair list.
        forceUpdate(TagValues.FORCE_UPDATE + versionName + "&device_type=1&app=" + Constant.app_code, "", pairs, mForceUpdate, true);
    }

    /**
     * A non-null result is cast to ForceUpdate, so the task must be given a ForceUpdate as its vo.
     * An update value of "1" shows a dialog, and a flag of "1" makes that dialog mandatory; any
     * other update value shows nothing.
     */
    private ThreadAsyncTaskWithoutProgressBar.OnTaskCompleted listenerNewWithProgressForUpdate = new ThreadAsyncTaskWithoutProgressBar.OnTaskCompleted() {

        @Override
        public void onTaskCompleted(String url, Object finalResult) {
            if (finalResult != null) {
                print(url + " " + finalResult.toString());
                mForceUpdate = (ForceUpdate) finalResult;
                if (mForceUpdate.getUpdate().equalsIgnoreCase("1")) {
                    if (mForceUpdate.getFlag().equalsIgnoreCase("1")) {
                        // flag == 1 then it is necessary to update app
                        openForceUpadateDialog(true);
                    } else {
                        openForceUpadateDialog(false);
                    }
                }
            } else {
                // if finalResult null
                CustomeDialog.dispDialog(ActivitySplash.this, getResources().getString(R.string.data_not_found));
            }
        }
    };

    /**
     * Builds a ThreadAsyncTaskWithoutProgressBar wired to the update callback and runs it; a
     * NullPointerException while building or starting it is swallowed, and the callback then never
     * fires.
     */
    public void forceUpdate(String url, String postData, List<NameValuePair> postKeyValue, Object vo, boolean checkIfForceUpdate) {
        try {
            ThreadAsyncTaskWithoutProgressBar tsk = new ThreadAsyncTaskWithoutProgressBar(listenerNewWithProgressForUpdate, ActivitySplash.this, vo, postData, url, postKeyValue, checkIfForceUpdate, "");
            tsk.execute("");
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Counts '.' characters by comparing each char as a one-letter string; a null input throws at
     * toCharArray.
     */
    public int characterCount(String inputString) {
        int count = 0;
        char[] ch = inputString.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (String.valueOf(ch[i]).equalsIgnoreCase(".")) {
                count++;
            }
        }
        return count;
    }

    public void print(String mesage) {
        System.out.println(TAG + mesage);
    }


    /**
     * With isFlag true the dialog blocks: Back cannot dismiss it, and its cancel button finishes
     * the activity. With isFlag false the user can dismiss it and stay. The OK button hands off to
     * Util.openPlayStoreApp.
     */
    private void openForceUpadateDialog(boolean isFlag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.str_dialog_update_title));
        builder.setCancelable(!isFlag);
        builder.setMessage(getResources().getString(R.string.str_dialog_update_message));
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            Util.openPlayStoreApp(ActivitySplash.this);
        });
        builder.setNegativeButton(getResources().getString(R.string.str_dialog_update_cancel), (dialog, which) -> {
            if (isFlag) {
                // in this case application exit and also update not done
                finish();
            } else {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Returns true only when the manager exists and its active network is both available and
     * connected; any exception during the query yields false.
     */
    public boolean isInternetOncheck() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        try {
            return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
