/*
 * Draws thin dividers between RecyclerView items. getItemOffsets reserves a strip below or to the
 * right of each item, and onDraw paints that same strip. Both ask hasDivider, so space and paint
 * always agree.
 */
package com.velmenex.locusmap.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分隔线：竖直列表画在行下方，水平列表画在列右侧；showLastDivider 为 false 时最后一项后不画。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final boolean showLastDivider;
    private final int size;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, boolean showLastDivider) {
        this.orientation = orientation;
        this.showLastDivider = showLastDivider;
        // Thickness is the screen density truncated to whole pixels, never below 1: density 2.75
        // gives 2 px, and 0.75 gives 1 px.
        size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFDDDDDD);
    }

    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        // An item is last when its adapter position equals the item count minus 1. With 5 items,
        // positions 0 to 3 get a divider, and position 4 gets one only if showLastDivider is set.
        return showLastDivider || parent.getChildAdapterPosition(child) < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent, state))
            outRect.set(0, 0, 0, 0);
        else if (orientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, size);
        else
            outRect.set(0, 0, size, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state))
                continue;
            // Any orientation other than VERTICAL is treated as horizontal. The strip spans the
            // parent's padded width or height, not the child's.
            if (orientation == LinearLayoutManager.VERTICAL)
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
            else
                canvas.drawRect(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + size, parent.getHeight() - parent.getPaddingBottom(), paint);
        }
    }
}
