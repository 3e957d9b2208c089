/*
 * Holds one static loading dialog shared across activities and tagged with its owner activity.
 * showLoading reuses it for the same activity, rebuilds it when a different activity asks, and
 * does nothing for a null or finishing activity. dismissLoadingFor closes it only when the given
 * activity is its owner, while dismissLoading closes it whatever the owner.
 */
package com.velmenex.locusmap.utils.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class LoadingDialogUtil {
    private static final String TAG = LoadingDialogUtil.class.getSimpleName();

    private static ProgressDialog loadingDialog;

    private LoadingDialogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showLoading(Activity activity) {
        showLoading(activity, "加载中", false, null);
    }

    public static void dismissLoading() {
        // A dialog that is not currently showing is left in place and its reference is kept.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    public static void showLoading(Activity activity, String msg, boolean isCancel, DialogInterface.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage(msg);
            loadingDialog.setOwnerActivity(activity);
            loadingDialog.setOnCancelListener(cancelListener);
            loadingDialog.setCancelable(isCancel);
        } else {
            // A dialog bound to another activity is dropped and rebuilt, since a dialog belongs to
            // the window of the activity that created it.
            if (!activity.equals(loadingDialog.getOwnerActivity())) {
                dismissLoading();
                loadingDialog = new ProgressDialog(activity);
                loadingDialog.setMessage(msg);
                loadingDialog.setCancelable(isCancel);
                loadingDialog.setOwnerActivity(activity);
                loadingDialog.setOnCancelListener(cancelListener);
            } else {
                // Same owner: only the message, cancelability and cancel listener are updated on
                // the existing dialog.
                loadingDialog.setMessage(msg);
                loadingDialog.setCancelable(isCancel);
                loadingDialog.setOnCancelListener(cancelListener);
            }
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public static void dismissLoadingFor(Activity activity) {
        if (loadingDialog != null && loadingDialog.isShowing() && loadingDialog.getOwnerActivity() == activity) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
