/*
 * Gathers stateless helpers used across screens: a toast and a loading dialog, device checks,
 * parsing of server times, formatting of durations and dates, and unit conversion by the display
 * metrics of the given context.
 */
package com.velmenex.locusmap.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 是否有电话功能（不需要读取手机状态的权限）
     */
    public static boolean isPhoneDevice(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as no phone.
        return manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * 设备标识：不需要权限的 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 服务器时间 yyyy-MM-dd HH:mm:ss 转为毫秒，无法解析时为0
     */
    public static long parseDate(String date) {
        try {
            // A new formatter is made for each call, so callers on different threads never share
            // one. parse reads from the start of the string, so any text after the seconds is
            // ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 停靠时长，如 1小时5分钟
     */
    public static String formatDuration(long millis) {
        // Counts whole minutes only. 3,900,000 ms is 65 minutes and gives 1小时5分钟; 90,000,000 ms is
        // 1500 minutes and gives 1天1小时, with the zero minutes left out.
        long minutes = millis / 60000;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        StringBuilder text = new StringBuilder();
        if (days > 0)
            text.append(days).append("天");
        if (hours > 0)
            text.append(hours).append("小时");
        // Under one minute every part is zero and the text would be empty, so 0分钟 is written
        // instead.
        if (minutes % 60 > 0 || text.length() == 0)
            text.append(minutes % 60).append("分钟");
        return text.toString();
    }

    /**
     * 与轨迹页日期选择相同的格式 yyyy/M/d
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy/M/d", Locale.CHINA).format(new Date(millis));
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(float sp, Context context) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
