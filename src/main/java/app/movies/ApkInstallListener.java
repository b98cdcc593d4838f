/*
 * Carries the activity and progress dialog that ApkDownloadTask casts its listener back to, so it
 * can close the dialog and start the installer.
 */
package app.movies;

import android.app.ProgressDialog;

import live.playerlatino.MainActivity;

public class ApkInstallListener implements Network.ApkDownloadTask.ApkDownloadListener {

    public final MainActivity activity;
    public final ProgressDialog dialog;

    public ApkInstallListener(MainActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
