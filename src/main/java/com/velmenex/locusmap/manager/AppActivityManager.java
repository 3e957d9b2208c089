/*
 * Keeps weak references to pushed activities in one shared list. Each push first drops entries
 * whose activity was collected or is finishing, then appends the new one.
 */
package com.velmenex.locusmap.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开过的界面；已关闭的界面不再保留
 */
public enum AppActivityManager {
    INSTANCE;

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public synchronized void pushOneActivity(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity old = iterator.next().get();
            if (old == null || old.isFinishing())
                iterator.remove();
        }
        // Pushing the same activity twice stores two entries.
        activities.add(new WeakReference<>(activity));
    }
}
