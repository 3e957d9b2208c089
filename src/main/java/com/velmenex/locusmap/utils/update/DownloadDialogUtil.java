/*
 * Keeps one shared horizontal progress dialog for the APK download. showDownloadDialog replaces
 * any earlier one, setDownloadProgress advances it and closes it on reaching the maximum, and
 * dismissDownloadDialog closes it. The reference is cleared on every close, so later calls do
 * nothing until the dialog is shown again.
 */
package com.velmenex.locusmap.utils.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

public class DownloadDialogUtil {
    private static ProgressDialog downloadDialog;

    public static void dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    public static void setDownloadProgress(int progress){
        if (downloadDialog != null) {
            downloadDialog.setProgress(progress);
            // ProgressDialog's default maximum is 100, so a percent value of 100 closes the dialog
            // here.
            if(downloadDialog.getProgress() >= downloadDialog.getMax()){
                downloadDialog.dismiss();
                downloadDialog = null;
            }
        }
    }

    @SuppressLint("NewApi")
    public static void showDownloadDialog(Activity activity, String msg, boolean isNumberFormat) {
        // Dismissing first clears the field, so the branch below always builds a fresh dialog with
        // the requested settings.
        dismissDownloadDialog();
        if (downloadDialog == null) {
            downloadDialog = new ProgressDialog(activity);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.setCancelable(false);
            if (isNumberFormat) {
                downloadDialog.setProgressNumberFormat("%2dMB/%1dMB");
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            downloadDialog.setMessage(msg);
        }
        downloadDialog.show();
    }
}
