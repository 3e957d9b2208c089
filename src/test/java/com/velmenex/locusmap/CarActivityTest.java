/*
 * Robolectric tests of the car overview screen, CarActivity, run against the server the base class
 * starts. Each test logs in, starts the screen and then reads the first fragment, the list
 * counter, toasts, and the markers and labels that MapProbe exposes on the Baidu map. The focus
 * filter is a static field on CarActivity, so its state would carry from one screen to the next
 * and is reset around every test. The helpers pair each marker with the label at the same index,
 * and they reach a car's info window by tapping its marker. Following a car is checked on two
 * separate screens, so the followed state has to come back from the server.
 */
package com.velmenex.locusmap;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapProbe;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.fragment.CarMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarActivityTest extends AppTestBase {

    /**
     * This runs both before and after each test because focusFilter is static. A test that
     * switches to followed cars would otherwise start the next screen already filtered.
     */
    @Before
    @After
    public void noFilter() {
        CarActivity.focusFilter = false;
    }

    private static String text(CarActivity cars, int id) {
        return ((TextView) cars.findViewById(id)).getText().toString();
    }

    /** The labels of the cars shown, each car's marker shown or hidden with its label. */
    private static List<String> shown(BaiduMap map) {
        // Marker i is paired with label i, which assumes one label per marker in the same order.
        // The assertion fails the test if a car's marker and its label differ in visibility.
        List<Marker> markers = MapProbe.markers(map);
        List<Text> labels = MapProbe.texts(map);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            assertEquals(MapProbe.visible(markers.get(i)), MapProbe.visible(labels.get(i)));
            if (MapProbe.visible(labels.get(i)))
                shown.add(MapProbe.text(labels.get(i)));
        }
        return shown;
    }

    private static int icon(ImageView view) {
        // Icons are compared by the resource id that the shadow records as the drawable's source,
        // so R.mipmap ids can be asserted directly.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static ImageView tapFocusIcon(BaiduMap map, int car) {
        MapProbe.tap(map, MapProbe.markers(map).get(car));
        waitFor(() -> MapProbe.infoWindow(map) != null);
        return MapProbe.infoWindow(map).findViewById(R.id.pop_iv_focus);
    }

    @Test
    public void theListLoadsConvertedOntoTheMapTab() {
        CarActivity cars = startCars("demo");
        assertTrue(cars.getSupportFragmentManager().getFragments().get(0) instanceof CarMapFragment);
        assertTrue(cars.getSupportFragmentManager().getFragments().get(0).isVisible());
        // The counter reads pages loaded over pages total. The list tab has not been opened yet,
        // so 0 of the 3 pages for 23 cars are loaded.
        assertEquals("查看列表0/3", text(cars, R.id.car_tv_list));
        // 京A1234 is at GPS 39.949368, 116.48823; BD-09 lies about 0.0073° north and 0.0125° east of it
        LatLng first = MapProbe.markers(MapProbe.map(cars, R.id.bmapView)).get(0).getPosition();
        // Worked: 39.949368 + 0.007333 = 39.956701 and 116.48823 + 0.012521 = 116.500751, checked
        // to a millionth of a degree. The marker therefore sits at the converted point and not at
        // the raw GPS one.
        assertEquals(39.956701, first.latitude, 1e-6);
        assertEquals(116.500751, first.longitude, 1e-6);
    }

    @Test
    public void anAccountWithoutCarsToastsAndCloses() {
        CarActivity cars = startCars("empty");
        assertEquals("没有车辆数据", ShadowToast.getTextOfLatestToast());
        assertTrue(cars.isFinishing());
    }

    @Test
    public void aListReplyWithoutDataEndsTheWaitWithoutACrash() throws IOException {
        Intent intent = login("demo");
        startServer(DATA); // the restarted server has forgotten the login and answers without data
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are collected instead of ending the run. The previous handler is
        // restored in finally so that later tests get it back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Robolectric.buildActivity(CarActivity.class, intent).setup();
            // The wait ends once the loading dialog is dismissed. settle then runs whatever was
            // posted after that, so a crash in that later work is still caught.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list instead of asserting isEmpty makes a failure print the
        // caught throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        CarActivity cars = startCars("demo");
        // No clock time passes between the two presses. The second press therefore falls inside
        // the two-second window and finishes the activity.
        cars.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(cars.isFinishing());
        cars.onBackPressed();
        assertTrue(cars.isFinishing());
    }

    @Test
    public void theFocusFilterShowsOnlyFollowedCarsOnMapAndList() {
        CarActivity cars = startCars("demo");
        cars.findViewById(R.id.car_relative_list).performClick();
        waitFor(() -> "查看列表1/3".equals(text(cars, R.id.car_tv_list)));
        BaiduMap map = MapProbe.map(cars, R.id.bmapView);
        RecyclerView list = cars.findViewById(R.id.mRecyclerView);
        RecyclerView followed = cars.findViewById(R.id.change_recycleView);
        filter(cars, R.id.pop_tv_focus);
        assertEquals("关注", text(cars, R.id.tv_focus));
        // With the filter on, six followed cars stay visible on the map in marker order. The main
        // list is hidden, and the second list holds four rows.
        assertEquals(Arrays.asList("京A1234", "京B2468", "京F3021", "京K2209", "京Q1946", "京G5503"), shown(map));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(4, followed.getAdapter().getItemCount());
        filter(cars, R.id.pop_tv_all);
        assertEquals("全部", text(cars, R.id.tv_focus));
        // Switching back to all cars shows all 23 cars and swaps the two lists back.
        assertEquals(23, shown(map).size());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, followed.getVisibility());
    }

    @Test
    public void followingFromTheInfoWindowIsKeptByTheServer() {
        CarActivity cars = startCars("demo");
        BaiduMap map = MapProbe.map(cars, R.id.bmapView);
        // Marker 3 is 京C1357, which starts out unfollowed.
        ImageView focus = tapFocusIcon(map, 3);
        assertEquals(R.mipmap.icon_focus_no, icon(focus));
        focus.performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_focus_ok, icon(focus));
        filter(cars, R.id.pop_tv_focus);
        assertTrue(shown(map).contains("京C1357"));
        filter(cars, R.id.pop_tv_all);

        // The second CarActivity loads its cars from the server, so a followed icon here shows the
        // follow was stored there. The unfollow that follows leaves the car as it began.
        CarActivity again = startCars("demo");
        BaiduMap map2 = MapProbe.map(again, R.id.bmapView);
        ImageView focus2 = tapFocusIcon(map2, 3);
        assertEquals(R.mipmap.icon_focus_ok, icon(focus2));
        focus2.performClick();
        waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.icon_focus_no, icon(focus2));
    }
}
