/*
 * Base for Robolectric tests of the app. Before each test it starts a BackendServer that serves a
 * JSON data file on the port named by the locusmap.server property, and stops it afterwards.
 * Helpers drive the login screen and the vehicle list, and pump the main looper until work done on
 * network threads shows up.
 */
package com.velmenex.locusmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmenex.locusmap.activity.CarActivity;
import com.velmenex.locusmap.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server replacement on the address that ApiConstants reads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Resolved against the working directory the tests run in.
     */
    protected static final File DATA = new File("stubs/backend/data.json");
    protected BackendServer server;

    @Before
    public void startServer() throws IOException {
        startServer(DATA);
    }

    @After
    public void stopServer() {
        // Null-safe, so startServer can call it before a first start and after a failed one.
        if (server != null)
            server.stop();
        server = null;
    }

    protected void startServer(File data) throws IOException {
        // Stops any running server first, so the new one can bind the same port.
        stopServer();
        // URI.getPort returns -1 when the property names no port, so the property must give one.
        server = BackendServer.start(URI.create(System.getProperty("locusmap.server")).getPort(), data);
    }

    /** A copy of the data file with another newest version. */
    protected static File dataWithVersion(String version) throws IOException {
        File copy = File.createTempFile("data", ".json");
        copy.deleteOnExit();
        String text = new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8);
        // Replaces only the exact text "version": "1.0" with one space after the colon; if the
        // file spells it otherwise, the copy stays unchanged. Version 2.0, for example, turns it
        // into "version": "2.0".
        Files.write(copy.toPath(), text.replace("\"version\": \"1.0\"", "\"version\": \"" + version + "\"")
                .getBytes(StandardCharsets.UTF_8));
        return copy;
    }

    protected static JsonObject data() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Restarts the server on a copy of the data file changed as given. */
    protected void serve(JsonObject data) throws IOException {
        File copy = File.createTempFile("data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        startServer(copy);
    }

    /** Lets the main looper and its clock run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Allows 15 seconds of real time before the test fails. Each pass moves the main looper's
        // clock 50 ms and sleeps 10 ms of real time, so network threads can post their results.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end)
                fail("condition not reached");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs whatever is still queued and due at the current clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for a while of real and simulated time. */
    protected static void settle() {
        // Each pass sleeps at least 10 ms, so the 400 ms allow at most about 40 passes and about 2
        // seconds of looper time.
        long end = System.nanoTime() + 400_000_000L;
        waitFor(() -> System.nanoTime() > end);
    }

    protected static LoginActivity startLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return activity;
    }

    protected static void typeLogin(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.et_userName)).setText(user);
        ((EditText) activity.findViewById(R.id.et_userPassword)).setText(password);
        activity.findViewById(R.id.tv_login).performClick();
    }

    /** The next screen that the activity starts, passing over permission requests. */
    protected static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns. Intents without a
        // component, such as permission requests, are therefore dropped and the wait moves on to
        // the next one; the array lets the lambda hand the match out.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    /** Logs in through the login screen and returns the intent it starts. */
    protected static Intent login(String user) {
        LoginActivity activity = startLogin();
        typeLogin(activity, user, "123456");
        return nextScreen(activity);
    }

    /** Picks a choice of the focus filter popup. */
    protected static void filter(CarActivity cars, int choice) {
        cars.findViewById(R.id.tv_focus).performClick();
        // The popup must be open first, which the click on tv_focus does; choice is a view id
        // inside the popup's content.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(choice).performClick();
    }

    protected static CarActivity startCars(String user) {
        CarActivity activity = Robolectric.buildActivity(CarActivity.class, login(user)).setup().get();
        // Returns once the list has a fragment attached or the activity is finishing.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 0 || activity.isFinishing());
        settle();
        return activity;
    }
}
