/*
 * Adds nothing to LinearLayoutManager, which is what AnimRFRecyclerView's load-more check casts
 * its layout manager to.
 */
package com.velmenex.locusmap.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 车辆列表（AnimRFRecyclerView）的布局管理
 */
public class AnimRFLinearLayoutManager extends LinearLayoutManager {

    public AnimRFLinearLayoutManager(Context context) {
        super(context);
    }
}
