/*
 * Checks the main screen end to end under Robolectric: the first launch, denied permissions,
 * reverse geocoding of a location fix through the stub server, missing location or network, the
 * two service tabs, the 911 button, the overflow menu and menu key, and later runs. Each test
 * grants or withholds permissions and stored preferences first, and only then launches, because
 * the activity reads them during start-up. Geocoding is driven straight through the address
 * manager's singleton and its listener, and the stored region, province, city and latitude are
 * read back from shared preferences. Asynchronous results are awaited by polling with waitFor,
 * while main-thread work is flushed with idle.
 */
package com.fenvolin.emergency321;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.emergency321.helpers.AddressInfoManager;
import com.fenvolin.emergency321.onboarding.AgeVerificationActivity;
import com.fenvolin.emergency321.onboarding.TermsAndConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main screen: start, permissions, location, tabs, 911, overflow, later runs, lock screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    @Test
    public void launcherStartsMainScreenWithEmergencyServicesFromTheDatabase() throws Exception {
        // Both have to be set before launch, because the activity checks permissions and providers
        // while it starts.
        grantPermissions();
        enableLocationProviders();
        MainActivity activity = launch().get();
        idle();

        View bottom = activity.findViewById(R.id.main_bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // The bottom bar shows three entries, in this order.
        assertEquals(List.of("911", "Emergency", "Others"), texts(bottom));

        RecyclerView grid = activity.findViewById(R.id.services_recycler);
        // The adapter holds seven services. Only four are named below, and containsAll ignores
        // both order and extra entries.
        assertEquals(7, grid.getAdapter().getItemCount());
        List<String> shown = texts(grid);
        assertTrue(shown.toString(), shown.containsAll(List.of("Police", "Medical", "Fire", "Roadside")));
    }

    @Test
    public void refusedPermissionsOfferSettingsAndComingBackWithoutThemCloses() throws Exception {
        MainActivity activity = launch().get();
        // The permission result is fed in by hand with both permissions denied; request code 0 is
        // what the activity receives.
        activity.onRequestPermissionsResult(0,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        View container = activity.findViewById(R.id.main_container);
        assertTrue(texts(container).contains(activity.getString(R.string.request_access)));
        // Without permissions the bottom bar is removed from the layout, not merely hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.main_bottom).getVisibility());

        // The button is located by its visible text, which is upper case.
        viewWithText(container, "SETTINGS").performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // In a new task, the system would send the cancelled result back at once.
        assertEquals(0, settings.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // Returning from settings with nothing granted (a cancelled result) ends the activity.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFixIsReverseGeocodedByTheServerAndStored() throws Exception {
        online();
        MainActivity activity = mainScreenAt(LAT, LON);
        // The answer comes back from the server asynchronously, so the test waits until a region
        // has been stored.
        waitFor("the address", () -> !SharedPrefUtils.getRegion(activity).isEmpty());
        assertEquals("NCR", SharedPrefUtils.getRegion(activity));
        // A place in NCR is stored with an empty province.
        assertEquals("", SharedPrefUtils.getProvince(activity));
        assertEquals("Quezon", SharedPrefUtils.getCity(activity));
        // The fix's own latitude is stored alongside the address.
        assertEquals(LAT, SharedPrefUtils.getLatitude(activity), 1e-9);
    }

    /** Each place of the geocoder's answer, and what is stored for it. */
    @Test
    public void geocodedNamesAreCleanedUpAndRegionsMapped() throws Exception {
        online();
        // Each row holds latitude, longitude and the expected region, province and city. An empty
        // city marks a place with no result.
        String[][] cases = {
                {"14.5864", "121.1760", "Region IV-A", "Rizal", "Antipolo"},
                {"14.5570", "121.1330", "Region IV-A", "Rizal", "Taytay"},
                {"14.4793", "121.0198", "NCR", "", "Paranaque"},
                {"16.5000", "121.0500", "", "", ""},
        };
        // The rows run against the same singleton and preferences, so each check also shows that
        // the previous row's values were overwritten.
        for (String[] place : cases) {
            Location fix = new Location("gps");
            fix.setLatitude(Double.parseDouble(place[0]));
            fix.setLongitude(Double.parseDouble(place[1]));
            // An altitude is set here, which sets these fixes apart from the network fixes in the
            // test below.
            fix.setAltitude(5);
            // A place with no city ends in onError. For the last row, 16.5, the expected outcome
            // is "error", and all three names are then expected to be stored as empty strings.
            assertEquals(place[4].isEmpty() ? "error" : "updated", geocode(fix));
            assertEquals(List.of(place[2], place[3], place[4]),
                    List.of(SharedPrefUtils.getRegion(app), SharedPrefUtils.getProvince(app), SharedPrefUtils.getCity(app)));
            // The latitude is stored on success and on error alike.
            assertEquals(fix.getLatitude(), SharedPrefUtils.getLatitude(app), 1e-9);
        }
    }

    /** A network fix has no altitude; its coordinates are kept when no place comes back for it. */
    @Test
    public void aFixWithoutAltitudeIsStoredWhenItCannotBeGeocoded() throws Exception {
        online(); // 16.5 is over 30 km from every place: the answer holds no result
        storeNetworkFix(16.5);
        offline(); // no answer at all
        storeNetworkFix(16.6);
    }

    /**
     * A network fix is built with no altitude; each call must end in onError and still store the
     * given latitude.
     */
    private void storeNetworkFix(double latitude) throws Exception {
        Location fix = new Location("network");
        fix.setLatitude(latitude);
        fix.setLongitude(LON);
        assertEquals("error", geocode(fix));
        assertEquals(latitude, SharedPrefUtils.getLatitude(app), 1e-9);
    }

    /** Hands the fix to the app's geocoding and returns how it ended: "updated" or "error". */
    private String geocode(Location fix) throws Exception {
        // A list serves as a holder that the anonymous listener can write to. Only the first
        // outcome recorded is returned.
        List<String> outcome = new ArrayList<>();
        AddressInfoManager.getInstance(app).getAddressInfo(app, "test", fix, new AddressInfoManager.OnAddressUpdatedListener() {
            @Override
            public void onAddressUpdated() {
                outcome.add("updated");
            }

            @Override
            public void onError(String message) {
                outcome.add("error");
            }
        });
        // The coordinates go into the wait's label, so a timeout names the place that failed.
        waitFor("the answer for " + fix.getLatitude() + "," + fix.getLongitude(), () -> !outcome.isEmpty());
        return outcome.get(0);
    }

    @Test
    public void noLocationProviderAndNoNetworkAreEachAlerted() throws Exception {
        grantPermissions();
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Both providers are switched off and the active network is cleared, so that both alerts
        // are due at launch.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();
        List<String> headers = new ArrayList<>();
        // Dialogs come back in the order they were shown, so the expected list fixes the location
        // alert ahead of the internet alert.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            headers.add(((TextView) dialog.findViewById(R.id.tv_dialog_header)).getText().toString());
        }
        assertEquals(List.of("Turn Location on", "Internet connection is required"), headers);
    }

    @Test
    public void theTabsSwitchBetweenEmergencyAndOtherServices() throws Exception {
        grantPermissions();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.others_tab).performClick();
        idle();
        // The Others tab swaps the grid for a different set of four services.
        assertEquals(List.of("Mobile Network", "Appliance Service", "Utilities", "Barangay"),
                texts(activity.findViewById(R.id.services_recycler)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.others_tab_strip).getVisibility());
        // The strip of the inactive tab is INVISIBLE, not GONE, so it still takes up space in the
        // layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.emergency_tab_strip).getVisibility());

        activity.findViewById(R.id.emergency_tab).performClick();
        idle();
        // Switching back puts Police first in the grid again.
        assertEquals("Police", texts(activity.findViewById(R.id.services_recycler)).get(0));
    }

    @Test
    public void the911ButtonCalls911() throws Exception {
        grantPermissions();
        MainActivity activity = launch().get();
        // Intents started during launch are discarded, so the next one read is the call from the
        // click.
        forgetStartedScreens();
        activity.findViewById(R.id.btn_911).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:911", call.getDataString());
        // The 911 call is logged under its own analytics event name.
        assertEquals("call_911", lastEventName());
    }

    @Test
    public void theOverflowOpensSettingsAndTheMenuKeyShowsTheTerms() throws Exception {
        grantPermissions();
        MainActivity activity = launch().get();
        forgetStartedScreens();
        activity.findViewById(R.id.btn_more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The overflow popup has exactly two items, in this order.
        assertEquals(List.of("Settings", "Terms and Conditions"), texts(popup.getContentView()));
        popup.getContentView().findViewById(R.id.action_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing an item dismisses the popup.
        assertFalse(popup.isShowing());

        // The menu key is delivered straight to onKeyUp and opens the same overflow popup, which
        // is then read back as the latest popup.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.action_terms_conditions).performClick();
        idle();
        // Terms chosen from the main screen open as a dialog, not as a separate activity.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals("Terms and Conditions", ((TextView) terms.findViewById(R.id.tv_dialog_header)).getText().toString());
    }

    @Test
    public void laterRunsWith321DisabledAlertAndSettingsThatEnableItCloseTheAlert() throws Exception {
        SharedPrefUtils.setFirstRunPreference(app, false);
        // The package manager resolves this app-settings intent only after a handler is registered
        // for it; with that handler in place the launch shows the disabled alert.
        Intent appSettings = new Intent("com.sec.android.intent.action.SEC_APPLICATION_SETTINGS")
                .addCategory("com.sec.android.intent.category.SEC_APPLICATION_SETTINGS");
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.android.settings";
        handler.activityInfo.name = "AppSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(appSettings, handler);
        grantPermissions();
        MainActivity activity = launch().get();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Samsung321 is disabled", ((TextView) alert.findViewById(R.id.tv_dialog_header)).getText().toString());
        alert.findViewById(R.id.tv_dialog_settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen is started for a result under request code 169; an OK result for it
        // closes the alert.
        assertEquals(169, settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        assertFalse(alert.isShowing());
    }

    @Test
    public void laterRunsShowTheTermsAgainUntilAccepted() throws Exception {
        // The first-run flag is cleared but the terms have never been accepted, so the launch
        // starts the terms screen.
        SharedPrefUtils.setFirstRunPreference(app, false);
        grantPermissions();
        MainActivity activity = launch().get();
        assertEquals(TermsAndConditionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFirstResumeRegistersTheInstallOnce() throws Exception {
        stubserver.HotlineServer server = online();
        grantPermissions();
        controller = launch();
        // Registration is a network call, so the test waits for the first one to arrive.
        waitFor("the registration", () -> server.newUsers.size() == 1);
        controller.pause().resume();
        // The short sleep gives a second registration time to reach the server before the count is
        // checked again.
        Thread.sleep(200);
        idle();
        assertEquals(1, server.newUsers.size());
    }

    @Test
    public void theStartActionShowsOverTheKeyguardAndSoDoSettingsAndFaq() throws Exception {
        // Restricted input mode makes the keyguard report the device as locked.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        grantPermissions();
        // The START action is addressed to the app's own package.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent("com.fenvolin.emergency321.START").setPackage(app.getPackageName())).setup().get();
        int locked = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // Masking the window flags with FLAG_SHOW_WHEN_LOCKED gives the flag itself when it is set
        // and 0 when it is not.
        assertEquals(locked, activity.getWindow().getAttributes().flags & locked);
        // Settings and FAQ are checked with the same mask while the device is still reported as
        // locked.
        assertEquals(locked, Robolectric.setupActivity(SettingsActivity.class).getWindow().getAttributes().flags & locked);
        assertEquals(locked, Robolectric.setupActivity(FaqActivity.class).getWindow().getAttributes().flags & locked);
    }

    @Test
    public void resumingWithAVerifiedAgeButNoTermsShowsOnlyTheTerms() throws Exception {
        // The age is marked as verified while the terms stay unaccepted.
        SharedPrefUtils.setAgeVerified(app, true);
        grantPermissions();
        controller = launch();
        MainActivity activity = controller.get();
        forgetStartedScreens();
        // The check is on the resume: it must start the terms screen and skip age verification.
        controller.pause().resume();
        List<String> started = new ArrayList<>();
        // All started intents are drained, so that any extra screen would show up in the list.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertEquals(List.of(TermsAndConditionsActivity.class.getName()), started);
        assertFalse(started.contains(AgeVerificationActivity.class.getName()));
    }

    @Test
    public void theSearchBoxGrowsLinearlyWhileItOpens() throws Exception {
        grantPermissions();
        MainActivity activity = launch().get();
        activity.findViewById(R.id.btn_search).performClick();
        View box = activity.searchContainer;
        int target = box.getMeasuredWidth();
        assertNotEquals(0, target);
        Animation grow = box.getAnimation();
        Transformation t = new Transformation();
        // The first call at 1000 ms fixes the animation's start time, so the second call lands
        // exactly half the duration later.
        grow.getTransformation(1000, t);
        grow.getTransformation(1000 + grow.getDuration() / 2, t);
        // With linear growth, halfway through the duration the width is half the target, within
        // 5%. For a target of 400 px, that is 200 ± 20.
        assertEquals(target / 2.0, box.getLayoutParams().width, target * 0.05);
    }
}
