/*
 * Checks a server for a newer app version and walks the user through the upgrade. checkUpdate
 * posts a signed request through UpdateAppHttpUtil and shows a loading dialog around the call. It
 * maps the JSON reply onto an UpdateAppBean. When an update is offered, showUpdateDialog asks the
 * user, and the install button leads to downloadAndInstall. That method either installs a file
 * already on disk or first downloads it under a DownloadDialogUtil progress dialog. When no update
 * is offered, the caller's UpdateCallback gets onCancel.
 */
package com.velmenex.locusmap.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;
import com.velmenex.locusmap.utils.ApiConstants;
import com.velmenex.locusmap.utils.HttpManager2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateUtil {

    /**
     * Reads versionName of the running package; any failure is printed and leaves the result as
     * the empty string.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            versionName = pi.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public interface UpdateCallback {
        void onCancel();
    }

    public static void checkUpdate(final Activity activity, final UpdateCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("Edition", getVersionName(activity.getApplication()));//当前app版本号
        params.put("PhoneType", "0");
        params.put("type", "GetNewSoftware");
        params.put("_timestamp", String.valueOf(System.currentTimeMillis()));
        // The signature covers the four entries above, timestamp included, so it must be computed
        // after they are all set and before _sign itself is added.
        String sign = HttpManager2.generateSign(params);
        params.put("_sign", sign);

        // Kept in a final local because parseJson reads its target path later; with setPost(true)
        // the check goes through UpdateAppHttpUtil.asyncPost.
        final UpdateAppManager.Builder updateBuilder = new UpdateAppManager.Builder()
                .setActivity(activity)
                .setUpdateUrl(ApiConstants.ADD_DATA_URL)//网络请求地址
                .setHttpManager(new UpdateAppHttpUtil())//网络框架
                .setPost(true)
                .setParams(params);

        updateBuilder.build().checkNewApp(new com.vector.update_app.UpdateCallback() {
            @Override
            protected UpdateAppBean parseJson(String s) {
                UpdateAppBean updateApp = new UpdateAppBean();
                try {
                    JSONObject json = new JSONObject(s);
                    JSONObject data = json.optJSONObject("data");
                    if (data == null)//出错的回复没有 data
                        data = new JSONObject();
                    // The update flag depends only on state: state 1 gives Yes, and any other or
                    // missing state gives No. With an empty data object every optString below
                    // yields an empty string and IsUpdate reads as 0, so the bean is not forced;
                    // only IsUpdate 2 makes the update mandatory.
                    updateApp.setUpdate(json.optInt("state") == 1
                            ? "Yes" : "No")//是否更新Yes,No
                            .setNewVersion(data.optString("Name"))//新版本号
                            .setApkFileUrl(data.optString("Link"))//下载地址
                            .setUpdateLog(data.optString("UpdateContent"))//更新内容
                            .setTargetSize(data.optString("Size"))//目标大小
                            .setConstraint(data.optInt("IsUpdate") == 2)//是否强制更新
                            .setNewMd5(data.optString("MD5"))//新包的MD5值
                            .setTargetPath(updateBuilder.getTargetPath());//下载保存路径
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, so an unparsable reply
                    // returns the bean with none of these fields set.
                    e.printStackTrace();
                }

                return updateApp;
            }

            @Override
            protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager manager) {
                showUpdateDialog(updateApp, manager, activity);
            }

            @Override
            protected void noNewApp() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            protected void onBefore() {
                // Shown before the request; onAfter closes it only if it still belongs to this
                // activity, so a loading dialog opened meanwhile by another activity stays up.
                LoadingDialogUtil.showLoading(activity);
            }

            @Override
            protected void onAfter() {
                LoadingDialogUtil.dismissLoadingFor(activity);
            }
        });
    }

    private static void downloadAndInstall(final UpdateAppBean updateApp, final Activity activity, final UpdateAppManager manager) {
        // A file already downloaded for this bean is installed straight away without a new
        // download.
        if (AppUpdateUtils.appIsDownloaded(updateApp)) {
            AppUpdateUtils.installApp(activity, AppUpdateUtils.getAppFile(updateApp));
        } else {
            //下载 apk，弹出下载进度对话框
            manager.download(new DownloadService.DownloadCallback() {
                @Override
                public void onStart() {
                    DownloadDialogUtil.showDownloadDialog(activity, "下载进度", false);

                }

                @Override
                public void onProgress(float progress, long total) {
                    // Progress arrives as a fraction, e.g. 0.456 rounds to 46 on the 0 to 100
                    // scale of the progress dialog.
                    int percent = Math.round(progress * 100);
                    DownloadDialogUtil.setDownloadProgress(percent);
                }

                @Override
                public void setMax(long total) {
                }

                @Override
                public boolean onFinish(File apkFile) {
                    // Reaching 100 percent may already have closed the dialog in
                    // setDownloadProgress, in which case this call does nothing.
                    DownloadDialogUtil.dismissDownloadDialog();
                    AppUpdateUtils.installApp(activity, AppUpdateUtils.getAppFile(updateApp));
                    return true;
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();

                    DownloadDialogUtil.dismissDownloadDialog();
                }

            });
        }
    }

    private static void showUpdateDialog(final UpdateAppBean updateApp, final UpdateAppManager manager, final Activity activity) {
        String size = updateApp.getTargetSize();
        String log = updateApp.getUpdateLog();
        // With a size of 12M and a non-empty log, the message is the size line, a blank line, then
        // the log; an empty size or log is left out.
        String msg = "";

        // 拼接新版本的 size
        if (!TextUtils.isEmpty(size)) {
            msg += "新版本大小：" + size + "\n\n";
        }
        // 拼接新版本的更新日志
        if (!TextUtils.isEmpty(log)) {
            msg += log;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(String.format("是否升级到%s版本？", updateApp.getNewVersion()))
                .setMessage(msg)
                .setPositiveButton("安装", null);
        // A forced update gets no negative button, so installing is the only choice offered.
        if (!updateApp.isConstraint()) {
            builder.setNegativeButton("暂不升级", null);
        }
        final AlertDialog dialog = builder.create();
        // Neither the back key nor an outside touch closes it, so only the buttons act on it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // getButton returns the buttons only once the dialog is shown, hence the listeners are
        // attached here. Replacing the listeners also stops the dialog from closing itself on a
        // click, so pressing install leaves it open while the download runs.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface d) {
                final Button positiveBtn = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeBtn = ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE);

                // 安装按钮事件处理
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadAndInstall(updateApp, activity, manager);

                    }
                });

                // 暂不升级按钮事件处理
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
}
