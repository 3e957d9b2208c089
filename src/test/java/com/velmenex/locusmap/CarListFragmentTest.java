/*
 * Robolectric tests of the list tab of CarActivity. Setup opens the screen, switches to the list
 * and waits for the first page. The tests then page through 23 cars ten at a time, pull to
 * refresh, search by plate or IMEI, and follow cars from rows, from the map and from search
 * results. Rows are read in two ways: row binds a fresh holder for any adapter position, including
 * one not laid out, while top takes the holder laid out on screen, so clicks reach the listeners
 * bound to it. The page counter text is what tells a test that a load has finished.
 */
package com.velmenex.locusmap;

import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapProbe;
import com.velmenex.locusmap.activity.CarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class CarListFragmentTest extends AppTestBase {
    private CarActivity cars;
    /**
     * list holds every loaded car. found holds search results and is shown in place of list while
     * search text is set.
     */
    private RecyclerView list, found;

    @Before
    public void openList() {
        // The filter is cleared before the screen starts as well as after each test, because the
        // static filter would otherwise hide unfollowed cars from the list.
        CarActivity.focusFilter = false;
        cars = startCars("demo");
        cars.findViewById(R.id.car_relative_list).performClick();
        waitPages("1/3");
        list = cars.findViewById(R.id.mRecyclerView);
        found = cars.findViewById(R.id.change_recycleView);
    }

    @After
    public void noFilter() {
        CarActivity.focusFilter = false;
    }

    private void waitPages(String pages) {
        waitFor(() -> ("查看列表" + pages).equals(((TextView) cars.findViewById(R.id.car_tv_list)).getText().toString()));
    }

    /** Row i as its adapter shows it. */
    private static View row(RecyclerView view, int i) {
        RecyclerView.Adapter adapter = view.getAdapter();
        // Creating and binding a holder outside the layout lets a test read rows past the visible
        // ones, such as row 12 after the second page, without scrolling. The view is detached from
        // the list, so it is only read, never clicked.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The first row on screen. */
    private static View top(RecyclerView view) {
        // settle lets the list lay itself out first, because findViewHolderForAdapterPosition
        // returns only holders attached to the list.
        settle();
        return view.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_focus)).getDrawable()).getCreatedFromResId();
    }

    private void scrollToEnd() {
        // 100 000 pixels is far more than the height of the loaded rows, so one call reaches the
        // last row and starts the load of the next page.
        list.scrollBy(0, 100_000);
    }

    private void search(String text) {
        ((EditText) cars.findViewById(R.id.car_search)).setText(text);
    }

    @Test
    public void pagesOfTenLoadMoreToTheEnd() {
        // Worked: 23 cars in pages of ten give 10, then 20, then 23 items, with the counter at
        // 1/3, 2/3 and 3/3. A fourth scroll only toasts that there is no more data and leaves the
        // count at 23.
        assertEquals(10, list.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++)
            assertNotEquals("位置：null", text(row(list, i), R.id.pop_device_address));
        // Row 1 has no stored address, so the row shows its coordinates to four decimals instead
        // of null.
        assertEquals("位置：北纬39.9015°, 东经116.4322°", text(row(list, 1), R.id.pop_device_address));
        scrollToEnd();
        waitPages("2/3");
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd();
        waitPages("3/3");
        assertEquals(23, list.getAdapter().getItemCount());
        scrollToEnd();
        waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        waitPages("3/3");
        assertEquals(23, list.getAdapter().getItemCount());
    }

    @Test
    public void pullDownAtTheTopReloadsTheFirstPage() {
        scrollToEnd();
        waitPages("2/3");
        // The list is returned to position 0 first, since the pull is made at the top of the list.
        list.scrollToPosition(0);
        settle();
        long t = SystemClock.uptimeMillis();
        // A drag from y 20 to y 220 in two moves over 150 ms. Although two pages were loaded, the
        // refresh drops back to the first page: 10 items and counter 1/3.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 220, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 220, 0));
        waitPages("1/3");
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void searchesLoadedCarsByPlateOrImei() {
        search("京A");
        assertEquals(View.GONE, list.getVisibility());
        // Two loaded plates contain 京A: 京A1234 and 京A5678. Results keep list order, so 京A5678 is
        // row 1.
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals("车牌号：京A5678", text(row(found, 1), R.id.pop_title));
        cars.findViewById(R.id.car_linear_device_type).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the type chooser switches matching to IMEI, so the digits searched next match
        // device numbers instead of plates.
        chooser.getListView().performItemClick(null, 0, 0);
        assertEquals("IMEI号", ((TextView) cars.findViewById(R.id.tv_device_type)).getText().toString());
        search("0046");
        assertEquals(3, found.getAdapter().getItemCount());
        assertEquals("设备号：868120030004685", text(row(found, 2), R.id.pop_device_imei));
        // Clearing the text ends the search and shows the full list again.
        search("");
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void tappingARowTitleShowsThatCarOnTheMap() {
        search("C1357");
        // This clicks the title of the laid-out search row. The map then opens the window of
        // marker 3, 京C1357, centres on it, and the list is no longer shown.
        top(found).findViewById(R.id.pop_title).performClick();
        BaiduMap map = MapProbe.map(cars, R.id.bmapView);
        View window = MapProbe.infoWindow(map);
        assertNotNull(window);
        assertEquals("车牌号：京C1357", text(window, R.id.pop_title));
        assertEquals(MapProbe.markers(map).get(3).getPosition(), MapProbe.target(map));
        assertFalse(list.isShown());
    }

    @Test
    public void followingChangesThatCarAloneFromTheMapPastTheLoadedPageAndFromARow() {
        // Car 12 is followed from the map before its page is loaded. Row 12 must then show the
        // follow when the second page arrives.
        cars.findViewById(R.id.car_relative_map).performClick();
        BaiduMap map = MapProbe.map(cars, R.id.bmapView);
        MapProbe.tap(map, MapProbe.markers(map).get(12));
        ImageView shown = MapProbe.infoWindow(map).findViewById(R.id.pop_iv_focus);
        shown.performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_focus_ok, shadowOf(shown.getDrawable()).getCreatedFromResId());
        cars.findViewById(R.id.car_relative_list).performClick();
        // The top row is car 0, which is already followed, so this click unfollows it. The check
        // on the map window afterwards shows that car 12 kept its state.
        top(list).findViewById(R.id.iv_focus).performClick();
        waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_focus_no, icon(top(list)));
        assertEquals(R.mipmap.icon_focus_ok, shadowOf(shown.getDrawable()).getCreatedFromResId());
        scrollToEnd();
        waitPages("2/3");
        assertEquals(R.mipmap.icon_focus_ok, icon(row(list, 12)));
        search("京C");
        // The first 京C result is 京C1357, which is not followed, so this click follows it from the
        // search list.
        top(found).findViewById(R.id.iv_focus).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_focus_ok, icon(top(found)));
    }
}
