/*
 * Robolectric tests of the track screen, LocusActivity. They cover day replay, device choice,
 * track settings, remarks on stops, opening from a locusmap link, and the rules that drop points,
 * find stops and colour fast stretches red. Many tests serve a track built from at points and open
 * the screen the way a user would from the car map. Results are read back through markers grouped
 * by their marker_type extra (0 start, 1 end, 2 stop), the point each marker carries, the line's
 * arrow textures, and the activity's locusPoints field read by reflection. show sets activity and
 * map for every helper, so open or show must run first.
 */
package com.velmenex.locusmap;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.activity.LocusActivity;
import com.velmenex.locusmap.activity.LoginActivity;
import com.velmenex.locusmap.bean.LocusBean.LocusPoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.baidu.mapapi.map.MapProbe.infoWindow;
import static com.baidu.mapapi.map.MapProbe.lineTextures;
import static com.baidu.mapapi.map.MapProbe.map;
import static com.baidu.mapapi.map.MapProbe.markers;
import static com.baidu.mapapi.map.MapProbe.tap;
import static com.baidu.mapapi.map.MapProbe.target;
import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocusActivityTest extends AppTestBase {
    /**
     * IMEI is the device of 京A1234, whose track serveTrack replaces. RED is the arrow texture of
     * stretches at or over the speed setting.
     */
    private static final String IMEI = "868120030004500", RED = "icon_road_red_arrow.png";
    private LocusActivity activity;
    private BaiduMap map;

    // ---- job 13: track replay ----

    @Test
    public void todaysTrackIsFilteredAndDrawnWithItsStop() {
        open();
        // The start and end markers carry the first and last kept points, 1001 and 1051.
        assertEquals("1001", point(marker(0)).getId());
        assertEquals("1051", point(marker(1)).getId());
        assertEquals(1, ofType(2).size());
        LocusPoint stop = point(marker(2));
        assertEquals("1012", stop.getId());
        assertEquals("08:20:00", clock(stop.getStopTimeEnd()));
        // Eight arrow textures are red for this track, and point 1045 is not among the kept
        // points.
        assertEquals(8, frequency(lineTextures(map), RED));
        assertFalse(kept().contains("1045"));
    }

    @Test
    public void playPauseAndRestartMoveTheCarAlongTheTrack() {
        open();
        // The moving car marker is a private field, so it is read by reflection to follow its
        // position.
        Marker car = ReflectionHelpers.getField(activity, "carMarker");
        String start = marker(0).getPosition().toString();
        click(R.id.btn_operation);
        assertEquals("暂停", text(R.id.btn_operation));
        // One minute into playback, the time, speed and distance fields have moved on, and the
        // distance covered reads 0.6 km out of the total.
        waitFor(() -> clock(text(R.id.tv_anim_time)).equals("08:01:00"));
        assertEquals("42km/h", text(R.id.tv_anim_speed));
        assertTrue(text(R.id.tv_anim_path).startsWith("0.6公里/"));
        assertNotEquals(start, car.getPosition().toString());
        // The camera follows the car, so its target equals the car's position.
        assertEquals(car.getPosition().toString(), target(map).toString());

        click(R.id.btn_operation);
        assertEquals("开始", text(R.id.btn_operation));
        settle();
        // The position is read and then two more settles run, which shows the paused car stays
        // put.
        String paused = car.getPosition().toString();
        settle();
        settle();
        assertEquals(paused, car.getPosition().toString());

        click(R.id.btn_reset);
        // Reset puts the car back on the start marker and keeps playing. The button therefore
        // reads pause, and the time is that of the first point, 08:00:00.
        waitFor(() -> car.getPosition().toString().equals(start));
        assertEquals("暂停", text(R.id.btn_operation));
        assertEquals("08:00:00", clock(text(R.id.tv_anim_time)));
        click(R.id.btn_operation);

        // started again and reset at once: one playback, half a second a point
        click(R.id.btn_operation);
        click(R.id.btn_reset);
        long reset = System.nanoTime();
        // Worked: the fifth point is four steps from the first, and 4 × 0.5 s = 2 s, which is
        // checked with 0.1 s of slack.
        String fifth = ReflectionHelpers.<List<LocusPoint>>getField(activity, "locusPoints").get(4).getCurrentLocationTime();
        waitFor(() -> text(R.id.tv_anim_time).equals(fifth));
        assertTrue(System.nanoTime() - reset >= 1_900_000_000L);
        // Pauses playback so the car stops moving at the end of the test.
        click(R.id.btn_operation);
    }

    @Test
    public void pickingTheDeviceByImeiOrPlateChangesTheQuery() {
        open();
        click(R.id.linear_device_type);
        // Item 0 of the type chooser is IMEI, so the name field shows the IMEI of the current
        // device.
        choose(0);
        assertEquals(IMEI, text(R.id.tv_device_name));
        click(R.id.linear_device_name);
        // Item 1 of the device list is 868120030004537, which has no track for today, so the query
        // only toasts that there is no data.
        submit(choose(1));
        assertEquals("868120030004537", text(R.id.tv_device_name));
        click(R.id.search_locus);
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

        click(R.id.linear_device_type);
        // Switching to plates shows the plate of the device still chosen, 京A5678. Picking plate 0
        // then returns to 京A1234, and the requery finds its stop 1012 again.
        choose(1);
        assertEquals("京A5678", text(R.id.tv_device_name));
        click(R.id.linear_device_name);
        submit(choose(0));
        assertEquals("京A1234", text(R.id.tv_device_name));
        requery();
        assertEquals("1012", point(marker(2)).getId());
    }

    // ---- job 14: track settings ----

    @Test
    public void settingsComeFromTheServerAndSavedOnesApplyToTheNextQuery() throws IOException {
        JsonObject data = data(); // settings unlike the app's own 80 km/h and 10 minutes
        // The server's 70 and 12 fill the popup. The saved 90 km/h and 15 minutes then apply to
        // the requery, which leaves no stop and 5 red arrows.
        data.add("defaultSettings", JsonParser.parseString("{\"speed\":\"70\",\"time\":\"12\"}"));
        serve(data);
        open();
        View popup = openSettings();
        assertEquals("70", field(popup, R.id.set_over_speed).getText().toString());
        assertEquals("12", field(popup, R.id.set_over_time).getText().toString());
        field(popup, R.id.set_over_speed).setText("90");
        field(popup, R.id.set_over_time).setText("15");
        popup.findViewById(R.id.set_confirm).performClick();
        // The wait for the popup to close comes first, so the requery runs with the saved values.
        waitFor(() -> !popup().isShowing());
        requery();
        assertEquals(0, ofType(2).size());
        assertEquals(5, frequency(lineTextures(map), RED));
    }

    @Test
    public void anEmptySettingIsRefused() {
        open();
        View popup = openSettings();
        // A blank speed is refused with a toast. The time field is then checked the same way with
        // a valid speed.
        field(popup, R.id.set_over_speed).setText("");
        popup.findViewById(R.id.set_confirm).performClick();
        assertEquals("速度不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        field(popup, R.id.set_over_speed).setText("90");
        field(popup, R.id.set_over_time).setText("");
        popup.findViewById(R.id.set_confirm).performClick();
        assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
    }

    // ---- job 15: remarks ----

    @Test
    public void aRemarkOnAStopIsStoredAndShownAgain() {
        open();
        // tapStop opens the window of the first stop marker.
        View window = tapStop();
        assertEquals("停止点", text(window, R.id.pop_title));
        assertTrue(text(window, R.id.pop_device_address).startsWith("北纬39."));
        assertEquals("08:06:00", clock(text(window, R.id.pop_stop_time_start)));
        assertEquals("08:20:00", clock(text(window, R.id.pop_stop_time_end)));
        // Worked: 08:06:00 to 08:20:00 is 14 minutes.
        assertEquals("14分钟", text(window, R.id.pop_device_time));

        AlertDialog dialog = addRemark(window);
        EditText remark = dialog.findViewById(R.id.dialog_et_remark);
        remark.setText("装货");
        submit(dialog);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The field is cleared and the dialog is opened again. The later check reads this same
        // EditText, so it passes only if reopening refills that view with the stored remark.
        remark.setText("");
        addRemark(window);
        assertEquals("装货", remark.getText().toString());
    }

    @Test
    public void anEmptyRemarkIsRefused() {
        open();
        submit(addRemark(tapStop()));
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
    }

    // ---- job 16: links ----

    @Test
    public void aLinkOpensTheTrackOfItsDevice() {
        login("demo");
        // login here stores the user without opening the car screen. The link carries both plate
        // and IMEI, so the screen loads the track of 京A1234 directly.
        show(Robolectric.buildActivity(LocusActivity.class, link("chehao=京A1234&imei=" + IMEI)).setup().get());
        assertEquals("京A1234", text(R.id.tv_device_name));
        assertEquals("1012", point(marker(2)).getId());
    }

    @Test
    public void aLinkWithoutImeiClosesWithAToast() {
        login("demo");
        // A link without an imei parameter makes the screen toast and finish.
        LocusActivity screen = Robolectric.buildActivity(LocusActivity.class, link("chehao=京A1234")).setup().get();
        assertEquals("链接参数错误!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLinkWithNobodyLoggedInOpensTheLogin() {
        // No login call here, so the screen starts LoginActivity and closes itself.
        LocusActivity screen = Robolectric.buildActivity(LocusActivity.class, link("chehao=京A1234&imei=" + IMEI)).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    // ---- rules of processLocus and drawLocus ----

    @Test
    public void aParkedRunLongerThanTheStopTimeBecomesOneStop() throws IOException {
        // Points 3 to 5 stay within 2 m at speed 0 from 08:01:00 to 08:12:00, which is 11 minutes.
        // Point 3 becomes the stop, ending at the time of point 5.
        serveTrack(at("1", "08:00:00", 0, 40), at("2", "08:00:30", 300, 40),
                at("3", "08:01:00", 301, 0), at("4", "08:06:00", 302, 0), at("5", "08:12:00", 301, 0),
                at("6", "08:12:30", 400, 0), at("7", "08:13:00", 401, 0), at("8", "08:23:00", 402, 0),
                at("9", "08:23:30", 500, 0), at("10", "08:24:00", 700, 30));
        open();
        assertEquals(1, ofType(2).size());
        LocusPoint stop = point(marker(2));
        assertEquals("3", stop.getId());
        assertEquals("08:12:00", clock(stop.getStopTimeEnd()));
        assertEquals("11分钟", stop.getStopTime());
    }

    @Test
    public void farJumpsAndImplausibleSpeedsAreDroppedPlausibleOnesKept() throws IOException {
        // Worked: point 3 lies 1500 m past point 2 after 30 s, which is 180 km/h. Point 7 moves 30
        // km from point 6 in 30 minutes, only 60 km/h but a far jump. Point 5 covers 1500 m from
        // point 4 in 80 s, 67.5 km/h, and is kept.
        serveTrack(at("1", "08:00:00", 0, 40), at("2", "08:00:30", 300, 40),
                at("3", "08:01:00", 1800, 40), at("4", "08:01:30", 600, 40),
                at("5", "08:02:50", 2100, 40), at("6", "08:03:20", 2400, 40),
                at("7", "08:33:20", 32400, 40), at("8", "09:03:20", 2700, 40),
                at("9", "09:03:50", 3000, 40), at("10", "09:04:20", 3300, 40));
        open();
        Set<String> kept = kept();
        assertTrue(kept.toString(), kept.containsAll(Arrays.asList("1", "2", "5", "9")));
        assertFalse(kept.contains("3"));
        assertFalse(kept.contains("7"));
    }

    @Test
    public void theTotalDistanceIsRoundedToATenthOfAKilometre() throws IOException {
        // 3 legs of 420 m and a last point that stays put: 1.26 km.
        serveTrack(at("1", "08:00:00", 0, 50), at("2", "08:00:30", 420, 50),
                at("3", "08:01:00", 840, 50), at("4", "08:01:30", 1260, 50), at("5", "08:02:00", 1260, 50));
        open();
        // Nothing has been played yet, so the distance covered is 0.
        assertEquals("0公里/1.3公里", text(R.id.tv_anim_path));
    }

    @Test
    public void anIncompleteRecordIsLeftOutAndATrackWithoutPointsClearsTheMap() throws IOException {
        // Removing this text from an at record gives a record with no id field.
        String noId = "\"id\":\"x\",";
        JsonObject data = data();
        data.getAsJsonObject("tracks").add(IMEI, JsonParser.parseString(Arrays.toString(new String[]{
                at("1", "08:00:00", 0, 40), at("2", "08:00:30", 300, 40), at("x", "08:01:00", 600, 40).replace(noId, ""),
                at("4", "08:01:30", 900, 40), at("5", "08:02:00", 1200, 40)})));
        // The second device gets a track whose only record has no id, so it is left with no points
        // to draw.
        data.getAsJsonObject("tracks").add("868120030004537",
                JsonParser.parseString("[" + at("x", "08:00:00", 0, 40).replace(noId, "") + "]"));
        serve(data);
        open();
        // The record without an id is dropped from between points 2 and 4, which makes point 5 the
        // end marker.
        assertEquals(Arrays.asList("1", "2", "4", "5"), new ArrayList<>(kept()));
        assertEquals("5", point(marker(1)).getId());
        click(R.id.btn_operation);
        assertEquals("暂停", text(R.id.btn_operation));
        click(R.id.btn_operation);

        click(R.id.linear_device_name);
        submit(choose(1));
        requery();
        assertTrue(markers(map).isEmpty());
        // With no points on the map, pressing play changes nothing and the button stays 开始.
        click(R.id.btn_operation);
        assertEquals("开始", text(R.id.btn_operation));
    }

    @Test
    public void pointsAtOrOverTheSpeedSettingAreDrawnRed() throws IOException {
        // With the 80 km/h setting, points 3 (80) and 4 (95) are drawn red and point 2 (79) is
        // not, which gives 2 red arrows.
        serveTrack(at("1", "08:00:00", 0, 30), at("2", "08:00:30", 300, 79),
                at("3", "08:01:00", 600, 80), at("4", "08:01:30", 900, 95), at("5", "08:02:00", 1200, 30));
        open();
        assertEquals(2, frequency(lineTextures(map), RED));
    }

    // ---- helpers ----

    /** Opens the track screen as the app does: log in, tap the first vehicle, then its track. */
    private void open() {
        CarActivity cars = startCars("demo");
        BaiduMap carMap = map(cars, R.id.bmapView);
        // The car markers are waited for before car 0, 京A1234, is tapped.
        waitFor(() -> !markers(carMap).isEmpty());
        tap(carMap, markers(carMap).get(0));
        waitFor(() -> infoWindow(carMap) != null);
        infoWindow(carMap).findViewById(R.id.pop_toLocus).performClick();
        // The intent the car screen asked to start is used to build LocusActivity by hand, because
        // Robolectric only records started activities.
        show(Robolectric.buildActivity(LocusActivity.class, nextScreen(cars)).setup().get());
    }

    private void show(LocusActivity screen) {
        activity = screen;
        map = map(screen, R.id.bmapView);
        waitFor(() -> !markers(map).isEmpty());
    }

    private void requery() {
        // The current start marker is kept, and the wait ends once the redraw has removed it,
        // which means the new track is on the map.
        Marker start = marker(0);
        click(R.id.search_locus);
        waitFor(() -> !markers(map).contains(start));
    }

    private static PopupWindow popup() {
        // The settings appear as a PopupWindow, so they are found through the application's shadow
        // and not as a dialog.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View openSettings() {
        click(R.id.search_set);
        waitFor(() -> popup() != null && popup().isShowing());
        return popup().getContentView();
    }

    private View tapStop() {
        tap(map, marker(2));
        waitFor(() -> infoWindow(map) != null);
        return infoWindow(map);
    }

    private static AlertDialog addRemark(View window) {
        window.findViewById(R.id.pop_tv_add_remark).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AlertDialog choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index is passed as both the position and the id.
        dialog.getListView().performItemClick(null, item, item);
        return dialog;
    }

    /** Presses the dialog's positive button; its listener runs from the main looper. */
    private static void submit(AlertDialog dialog) {
        dialog.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("locusmap://locus?" + query));
    }

    private List<Marker> ofType(int type) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : markers(map))
            if (marker.getExtraInfo().getInt("marker_type") == type)
                found.add(marker);
        return found;
    }

    private Marker marker(int type) {
        // Returns the first marker of the type, and fails if there is none.
        return ofType(type).get(0);
    }

    private static LocusPoint point(Marker marker) {
        // Each marker's bundle carries its point, serialized under marker_infor.
        return (LocusPoint) marker.getExtraInfo().getSerializable("marker_infor");
    }

    /** The ids of the points that processLocus kept. */
    private Set<String> kept() {
        Set<String> ids = new LinkedHashSet<>();
        // A LinkedHashSet keeps the order of locusPoints, so tests can compare the ids as a list.
        // Repeated ids would appear only once.
        for (LocusPoint point : ReflectionHelpers.<List<LocusPoint>>getField(activity, "locusPoints"))
            ids.add(point.getId());
        return ids;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static EditText field(View root, int id) {
        return (EditText) root.findViewById(id);
    }

    /** The time of day of "yyyy-MM-dd HH:mm:ss". */
    private static String clock(String dateTime) {
        // Skips the 11 characters of "yyyy-MM-dd ", leaving HH:mm:ss.
        return dateTime.substring(11);
    }

    /** Serves the data file with these points as the track of 京A1234. */
    private void serveTrack(String... points) throws IOException {
        JsonObject data = data();
        // Arrays.toString joins the JSON objects as "[a, b, ...]", which parses as a JSON array.
        data.getAsJsonObject("tracks").add(IMEI, JsonParser.parseString(Arrays.toString(points)));
        serve(data);
    }

    /** A GPS point the given metres north of 39.9N 116.4E. */
    private static String at(String id, String time, double north, int speed) {
        // One degree of latitude is taken as 111195 m. Worked: 300 m gives 39.9 + 0.0026980 =
        // 39.9026980. Locale.US keeps the decimal point a dot in the JSON.
        return String.format(Locale.US, "{\"id\":\"%s\",\"time\":\"%s\",\"lat\":%.7f,\"lng\":116.4,"
                + "\"speed\":%d,\"bearing\":0,\"type\":4}", id, time, 39.9 + north / 111195, speed);
    }
}
