/*
 * These tests log in while the test server is up, then stop it and start screens that need it.
 * Each wait needs both a new toast and no dialog still showing. A login screen, a vehicle screen
 * and a track screen are each started against the stopped server.
 */
package com.velmenex.locusmap;

import android.app.Dialog;
import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapProbe;
import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.activity.LocusActivity;
import com.velmenex.locusmap.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * With the server gone, each screen's wait ends with a toast instead of a dialog that never ends.
 */
public class ServerDownTest extends AppTestBase {

    @Test
    public void failedUpdateCheckStillTriesTheSavedAccount() {
        // The login while the server is up leaves a saved account for the new LoginActivity to
        // try.
        login("demo");
        stopServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() > 0 && !waiting());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Failing both requests must not close the login screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void vehicleListAndTrackQueryEndWithAToast() {
        Intent cars = login("demo");
        CarActivity carActivity = Robolectric.buildActivity(CarActivity.class, cars).setup().get();
        waitFor(() -> !waiting());
        BaiduMap map = MapProbe.map(carActivity, R.id.bmapView);
        // Tapping the first marker opens its info window. Its pop_toLocus button yields the
        // LocusActivity intent before the server is stopped.
        MapProbe.tap(map, MapProbe.markers(map).get(0));
        waitFor(() -> MapProbe.infoWindow(map) != null);
        MapProbe.infoWindow(map).findViewById(R.id.pop_toLocus).performClick();
        Intent locus = nextScreen(carActivity);
        assertEquals(LocusActivity.class.getName(), locus.getComponent().getClassName());
        stopServer();

        // Toasts are counted from here, so the first wait needs one more toast and the second wait
        // needs two more.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(LocusActivity.class, locus).setup();
        waitFor(() -> ShadowToast.shownToastCount() > toasts && !waiting());
        Robolectric.buildActivity(CarActivity.class, cars).setup();
        waitFor(() -> ShadowToast.shownToastCount() > toasts + 1 && !waiting());
    }

    private static boolean waiting() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed counts as finished.
        return dialog != null && dialog.isShowing();
    }
}
