/*
 * Robolectric tests of the map tab of CarActivity. They cover one marker and one label per car,
 * the camera going to the first location fix or to a tapped car, and the info window's call and
 * track buttons. They also cover an address lookup that ends after the screen is destroyed, and
 * marker numbering when one car gets no marker. open starts the screen as user demo and keeps its
 * Baidu map, which tap then uses to open a car's window. Tests that need other server data change
 * it through data and serve before calling open.
 */
package com.velmenex.locusmap;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapProbe;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Text;
import com.google.gson.JsonObject;
import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.activity.LocusActivity;
import com.velmenex.locusmap.bean.CarBean;
import com.velmenex.locusmap.bean.LocalUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CarMapFragmentTest extends AppTestBase {
    private CarActivity cars;
    private BaiduMap map;

    /**
     * The focus filter is static and the last test turns it on, so it is cleared after every test.
     */
    @After
    public void noFilter() {
        CarActivity.focusFilter = false;
    }

    private void open() {
        cars = startCars("demo");
        map = MapProbe.map(cars, R.id.bmapView);
    }

    /** Taps the marker of car i and returns its info window once shown. */
    private View tap(int i) {
        MapProbe.tap(map, MapProbe.markers(map).get(i));
        waitFor(() -> MapProbe.infoWindow(map) != null);
        return MapProbe.infoWindow(map);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aMarkerAndLabelPerCarAndTheFirstFixCentresTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        // The location permission is granted and a last GPS fix is set before open, so the screen
        // has a location when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        open();
        // Zero tolerance is used because the camera target is the raw fix with no coordinate
        // conversion, at zoom 8.
        assertEquals(31.2304, MapProbe.target(map).latitude, 0);
        assertEquals(121.4737, MapProbe.target(map).longitude, 0);
        assertEquals(8f, MapProbe.zoom(map), 0);
        List<Marker> markers = MapProbe.markers(map);
        List<Text> labels = MapProbe.texts(map);
        assertEquals(23, markers.size());
        assertEquals(23, labels.size());
        // Marker icons are asset file names that vary by car; car 0 and car 1 get different ones.
        assertEquals("running.png", MapProbe.icon(markers.get(0)));
        assertEquals("xshc.png", MapProbe.icon(markers.get(1)));
        assertEquals("京A5678", MapProbe.text(labels.get(1)));
    }

    @Test
    public void tappingACarWithoutAddressLooksTheAddressUp() {
        open();
        // Car 1 has no stored address, so its window shows its coordinates. The camera moves to
        // its marker at zoom 18.
        View window = tap(1);
        assertEquals("车牌号：京A5678", text(window, R.id.pop_title));
        assertEquals("静止", text(window, R.id.pop_device_state));
        assertEquals("北纬39.9015°, 东经116.4322°", text(window, R.id.pop_device_address));
        assertEquals(MapProbe.markers(map).get(1).getPosition(), MapProbe.target(map));
        assertEquals(18f, MapProbe.zoom(map), 0);
    }

    @Test
    public void theInfoWindowCallsTheOwnerAndOpensTheTrack() {
        open();
        View window = tap(3);
        window.findViewById(R.id.pop_linear_phone).performClick();
        // Robolectric records started activities instead of launching them, so the intents are
        // read back from the shadow in the order they were started.
        Intent dial = shadowOf(cars).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911112222", dial.getDataString());
        window.findViewById(R.id.pop_toLocus).performClick();
        Intent track = shadowOf(cars).getNextStartedActivity();
        assertEquals(LocusActivity.class.getName(), track.getComponent().getClassName());
        // Worked: the track screen receives all 23 cars, index 3 for the tapped car, the 京C1357
        // car itself and the logged-in user demo.
        assertEquals(23, ((List<?>) track.getSerializableExtra("carList")).size());
        assertEquals(3, track.getIntExtra("position", -1));
        assertEquals("京C1357", ((CarBean.Car) track.getSerializableExtra("car")).getChehao());
        assertEquals("demo", ((LocalUser) track.getSerializableExtra("curUser")).getUserName());
    }

    @Test
    public void aLookupEndingAfterTheScreenClosedOpensNoWindow() {
        ActivityController<CarActivity> controller = Robolectric.buildActivity(CarActivity.class, login("demo")).setup();
        // The fragments attach after setup, so the map is looked up only once a fragment exists.
        waitFor(() -> controller.get().getSupportFragmentManager().getFragments().size() > 0);
        map = MapProbe.map(controller.get(), R.id.bmapView);
        // Car 1 has no address, so tapping it starts a lookup that ends later. The activity is
        // destroyed before settle lets that lookup finish, and no window may open afterwards.
        MapProbe.tap(map, MapProbe.markers(map).get(1));
        controller.pause().stop().destroy();
        settle();
        assertNull(MapProbe.infoWindow(map));
    }

    @Test
    public void aCarInAnotherStateHasNoMarkerAndTheOtherMarkersKeepTheirCars() throws IOException {
        JsonObject data = data();
        // The second vehicle of the first user is set to state 2, which gets no marker, so the map
        // draws 22 markers for 23 cars.
        data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("vehicles").get(1).getAsJsonObject()
                .addProperty("state", "2");
        serve(data);
        open();
        assertEquals(22, MapProbe.markers(map).size());
        cars.findViewById(R.id.car_relative_list).performClick();
        waitFor(() -> "查看列表1/3".equals(text(cars.getWindow().getDecorView(), R.id.car_tv_list)));
        ((EditText) cars.findViewById(R.id.car_search)).setText("C1357");
        settle();
        RecyclerView found = cars.findViewById(R.id.change_recycleView);
        // The title click must still reach the marker of 京C1357, even though dropping car 1 shifts
        // every later marker index down by one.
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pop_title).performClick();
        assertEquals("车牌号：京C1357", text(MapProbe.infoWindow(map), R.id.pop_title));

        filter(cars, R.id.pop_tv_focus);
        List<Text> labels = MapProbe.texts(map);
        List<String> shown = new ArrayList<>();
        for (Marker marker : MapProbe.markers(map)) {
            // Markers no longer line up with labels by index. Each marker's label is therefore
            // found through the position stored in its extra info, which is the car's index in the
            // full list.
            Text label = labels.get(marker.getExtraInfo().getInt("position"));
            assertEquals(MapProbe.visible(marker), MapProbe.visible(label));
            if (MapProbe.visible(marker))
                shown.add(MapProbe.text(label));
        }
        // These are the same six followed cars shown when every car has a marker, so the filter
        // goes by car and not by marker index.
        assertEquals(Arrays.asList("京A1234", "京B2468", "京F3021", "京K2209", "京Q1946", "京G5503"), shown);
    }
}
