/*
 * onTouchEvent and onScrolled set the refreshing or loadingMore flag before calling the listener,
 * and only refreshComplete and loadMoreComplete clear them. onDraw paints a text bar over the list
 * for the current flags and pull distance, so each change calls invalidate.
 */
package com.velmenex.locusmap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 支持下拉刷新、滑到底部加载更多的列表。刷新或加载时在顶部或底部显示一行提示文字，
 * 直到 refreshComplete / loadMoreComplete；进行中不会再次触发。
 */
public class AnimRFRecyclerView extends RecyclerView {

    public interface LoadDataListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadDataListener loadDataListener;
    private boolean refreshEnabled;
    private boolean refreshing, loadingMore;
    private float downY, pullDistance;
    private final int barHeight;
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimRFRecyclerView(Context context) {
        this(context, null);
    }

    public AnimRFRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimRFRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // 40 dp in pixels, for example 120 px at density 3. It is both the bar height and the pull
        // distance needed to refresh.
        barHeight = (int) (40 * density);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A ViewGroup skips onDraw unless this is cleared, and the bars are drawn there.
        setWillNotDraw(false);
    }

    public void setLoadDataListener(LoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    /**
     * 提示行的背景色与文字颜色
     */
    public void setColor(int backgroundColor, int textColor) {
        barPaint.setColor(backgroundColor);
        textPaint.setColor(textColor);
    }

    /**
     * 是否可以下拉刷新
     */
    public void setRefresh(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public void refreshComplete() {
        refreshing = false;
        invalidate();
    }

    public void loadMoreComplete() {
        loadingMore = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Pull tracking needs refresh enabled and a listener. The event always reaches super, so
        // the list still scrolls while the pull is measured.
        if (refreshEnabled && !refreshing && !loadingMore && loadDataListener != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = e.getY();
                    pullDistance = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 只有列表在顶部时下拉才算刷新
                    pullDistance = canScrollVertically(-1) ? 0 : e.getY() - downY;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pullDistance > barHeight) {
                        refreshing = true;
                        loadDataListener.onRefresh();
                    }
                    pullDistance = 0;
                    invalidate();
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only downward scrolls count, and refreshEnabled does not gate loading more.
        if (dy <= 0 || refreshing || loadingMore || loadDataListener == null || getAdapter() == null)
            return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // Needs a LinearLayoutManager. The flag is set before onLoadMore, so a scroll raised while
        // the listener adds items cannot start a second load.
        if (layoutManager.findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
            loadingMore = true;
            invalidate();
            loadDataListener.onLoadMore();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (refreshing)
            drawBar(canvas, 0, "正在刷新...");
        else if (pullDistance > 0)
            drawBar(canvas, 0, pullDistance > barHeight ? "松开刷新" : "下拉刷新");
        if (loadingMore)
            drawBar(canvas, getHeight() - barHeight, "正在加载...");
    }

    private void drawBar(Canvas canvas, int top, String text) {
        canvas.drawRect(0, top, getWidth(), top + barHeight, barPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so this centres the text vertically in the bar. With a bar of 120,
        // ascent -40 and descent 10, the baseline falls 75 px below the top.
        canvas.drawText(text, getWidth() / 2f, top + (barHeight - metrics.ascent - metrics.descent) / 2f, textPaint);
    }
}
