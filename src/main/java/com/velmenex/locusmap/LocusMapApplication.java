/*
 * Hands the application context to the account store once, as the app process starts.
 */
package com.velmenex.locusmap;

import android.app.Application;

/**
 * 应用启动时初始化账号存储
 */
public class LocusMapApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WTUserManager.INSTANCE.initializeContext(this);
    }
}
