package com.fenvolin.emergency321;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.emergency321.helpers.AddressInfoManager;
import com.fenvolin.emergency321.helpers.NetworkSingleton;
import com.fenvolin.emergency321.util.FirebaseAnalyticsUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.HotlineServer;

/**
 * Starts the app's components the way the system does, on a fresh app each test. The app keeps
 * some state in static fields (cached preferences, singletons, call flags) that live as long as
 * the process; each test starts as a new process would, with those cleared.
 */
public abstract class AppTestBase {

    /** A point in Quezon City, where the shipped database's sample contacts are. */
    public static final double LAT = 14.65, LON = 121.05;

    private static HotlineServer server;
    private static String serverUrl;

    protected Application app;
    protected ActivityController<MainActivity> controller;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clearStatics(SharedPrefUtils.class, "sharedLocationPreferences", "sharedFirstRunPreference",
                "sharedSettingsPreferences");
        clearStatics(AddressInfoManager.class, "instance");
        clearStatics(NetworkSingleton.class, "instance");
        clearStatics(FirebaseAnalyticsUtil.class, "INSTANCE");
        for (String flag : new String[]{"fromOutgoingCall", "isListening", "isInitialized", "isShowFromLockScreen"}) {
            Field field = MainActivity.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    @After
    public void noServerSetting() {
        System.clearProperty("emergency321.server");
    }

    /** Points the app at the stand-in server (started once for all tests) and returns it. */
    protected static HotlineServer online() throws Exception {
        if (server == null) {
            server = new HotlineServer(Paths.get("stubs/server/hotlines.tsv"));
            serverUrl = "http://127.0.0.1:" + server.start(0);
        }
        server.comments.clear();
        server.newUsers.clear();
        System.setProperty("emergency321.server", serverUrl);
        return server;
    }

    /** Points the app at a port where nothing listens, so every request fails at once. */
    protected static void offline() {
        System.setProperty("emergency321.server", "http://127.0.0.1:1");
    }

    /** Runs the main looper until the condition holds; Volley answers arrive from other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private static void clearStatics(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    protected void enableLocationProviders() {
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** A fix at (lat, lon) delivered by the GPS provider, as a device reports one. */
    protected void deliverFix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(10);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    /** The launcher intent as the home screen resolves it from the manifest. */
    @SuppressWarnings("unchecked")
    protected ActivityController<MainActivity> launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<MainActivity>) Robolectric.buildActivity(target, intent).setup();
    }

    /** The main screen after a location fix at (lat, lon) has been stored. */
    protected MainActivity mainScreenAt(double lat, double lon) throws Exception {
        grantPermissions();
        enableLocationProviders();
        controller = launch();
        MainActivity activity = controller.get();
        deliverFix(lat, lon);
        waitFor("the stored position", () -> SharedPrefUtils.getLatitude(activity) != 0);
        forgetStartedScreens();
        return activity;
    }

    /** The name of the last event the app gave the analytics service. */
    protected String lastEventName() {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getEvents();
        return events.get(events.size() - 1).first;
    }

    /** Drops the screens started so far (onboarding, terms): they are not what a test looks at. */
    protected void forgetStartedScreens() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            idle();
        }
    }

    /** Taps the tile of a service in the main screen's grid. */
    protected static void tapService(Activity activity, String name) {
        RecyclerView grid = activity.findViewById(R.id.services_recycler);
        if (!texts(grid).contains(name)) {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            idle();
        }
        clickRowWithText(grid, name, R.id.tv_service);
    }

    /** Clicks the child of a list whose view textId shows text. */
    protected static void clickRowWithText(ViewGroup list, String text, int textId) {
        rowWithText(list, text, textId).performClick();
        idle();
    }

    protected static View rowWithText(ViewGroup list, String text, int textId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(textId);
            if (label != null && text.contentEquals(label.getText())) {
                return row;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Clicks the view viewId in the shown result row of the contact name. */
    protected static void clickInRow(Activity activity, String name, int viewId) {
        rowWithText(activity.findViewById(R.id.result_list), name, R.id.tv_result_name).findViewById(viewId).performClick();
        idle();
    }

    /** The texts of the shown result rows, once the results have come. */
    protected static List<String> results(Activity activity) throws Exception {
        waitFor("results", () -> {
            RecyclerView list = activity.findViewById(R.id.result_list);
            return list != null && (list.getChildCount() > 0
                    || activity.findViewById(R.id.not_found_container).getVisibility() == View.VISIBLE);
        });
        return texts(activity.findViewById(R.id.result_list));
    }

    /** Types a keyword into the search box and sends it with the keyboard's search action. */
    protected static void search(Activity activity, String keyword) {
        activity.findViewById(R.id.btn_search).performClick();
        EditText box = activity.findViewById(R.id.editText_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view under root that shows text. */
    public static View viewWithText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
                return root;
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** Every shown text under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
