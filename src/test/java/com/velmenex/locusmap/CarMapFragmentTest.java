package com.velmenex.locusmap;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapProbe;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Text;
import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.activity.LocusActivity;
import com.velmenex.locusmap.bean.CarBean;
import com.velmenex.locusmap.bean.LocalUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CarMapFragmentTest extends AppTestBase {
    private CarActivity cars;
    private BaiduMap map;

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        open();
        assertEquals(31.2304, MapProbe.target(map).latitude, 0);
        assertEquals(121.4737, MapProbe.target(map).longitude, 0);
        assertEquals(8f, MapProbe.zoom(map), 0);
        List<Marker> markers = MapProbe.markers(map);
        List<Text> labels = MapProbe.texts(map);
        assertEquals(23, markers.size());
        assertEquals(23, labels.size());
        assertEquals("running.png", MapProbe.icon(markers.get(0)));
        assertEquals("xshc.png", MapProbe.icon(markers.get(1)));
        assertEquals("京A5678", MapProbe.text(labels.get(1)));
    }

    @Test
    public void tappingACarWithoutAddressLooksTheAddressUp() {
        open();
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
        Intent dial = shadowOf(cars).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911112222", dial.getDataString());
        window.findViewById(R.id.pop_toLocus).performClick();
        Intent track = shadowOf(cars).getNextStartedActivity();
        assertEquals(LocusActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(23, ((List<?>) track.getSerializableExtra("carList")).size());
        assertEquals(3, track.getIntExtra("position", -1));
        assertEquals("京C1357", ((CarBean.Car) track.getSerializableExtra("car")).getChehao());
        assertEquals("demo", ((LocalUser) track.getSerializableExtra("curUser")).getUserName());
    }
}
