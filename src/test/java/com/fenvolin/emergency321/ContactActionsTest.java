/*
 * Drives the result rows of the Medical service under Robolectric, with a stub hotline server
 * started before each test. Each test clicks one part of a named row (the call button, the share
 * area or the distance area) and then checks the intent that was started, the dialog that was
 * shown or the map fragment that was opened. The feedback tests fake an off-hook call followed by
 * a pause and resume so that the feedback dialog appears. They then check what the server
 * received, or what the snackbar says once the network is gone.
 */
package com.fenvolin.emergency321;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvolin.emergency321.views.FeedbackDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.HotlineServer;

/** What a result row does: call, share, map, and the feedback after a call. */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest extends AppTestBase {

    /**
     * Reassigned after the activity is recreated, so the helpers always act on the live instance.
     */
    private MainActivity activity;
    /**
     * Kept so the tests can read the feedback the stub server recorded.
     */
    private HotlineServer server;

    /**
     * Order matters: the server must be up and the first-run flag cleared before the main screen
     * is built at LAT, LON. The Medical results are then opened so that every test starts on the
     * same list.
     */
    @Before
    public void medicalResults() throws Exception {
        server = online();
        SharedPrefUtils.setFirstRunPreference(app, false);
        activity = mainScreenAt(LAT, LON);
        tapService(activity, "Medical");
        results(activity);
    }

    /**
     * Reads and consumes the oldest intent the activity has started and not yet handed out.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void callingAContactWithOneNumberDialsIt() {
        // North General Hospital has one number, so the call starts at once with no chooser.
        clickInRow(activity, "North General Hospital", R.id.call_button);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled URI carries the digits only; a displayed number like "(02) 8222 0002" would
        // dial as tel:0282220002.
        assertEquals("tel:0282220002", call.getDataString());
        // The call is also logged as an analytics event under this name.
        assertEquals("contacts_called", lastEventName());
    }

    @Test
    public void callingAContactWithSeveralNumbersOffersThemAndDialsTheOnePicked() {
        // O'Neil Medical Clinic has two numbers, so a list of them opens instead of a call.
        clickInRow(activity, "O'Neil Medical Clinic", R.id.call_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("O'Neil Medical Clinic", ((TextView) dialog.findViewById(R.id.tv_other_number_title)).getText().toString());
        ListView numbers = dialog.findViewById(R.id.lv_other_number_list);
        // Each row renders a formatted number followed by its "Call" button, so the two rows
        // flatten to four texts.
        assertEquals(List.of("(02) 8222 0001", "Call", "0917 000 0001", "Call"), texts(numbers));
        // Child 1 is the second row; its call button reuses the btn_enable321 id.
        numbers.getChildAt(1).findViewById(R.id.btn_enable321).performClick();
        // The picked number "0917 000 0001" is dialled with its spaces removed, as 09170000001.
        assertEquals("tel:09170000001", nextStarted().getDataString());
    }

    @Test
    public void sharingAContactSendsItsNameAddressAndNumbers() {
        clickInRow(activity, "O'Neil Medical Clinic", R.id.share_container);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Name, address, then each number in the same digits-only form as dialling, all joined by
        // newlines.
        assertEquals("O'Neil Medical Clinic\n20 Kamias Road\n0282220001\n09170000001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theDistanceOpensTheContactOnAMapBesideTheUser() {
        clickInRow(activity, "O'Neil Medical Clinic", R.id.loc_container);
        // The map screen repeats the contact's name and titles the list below it after the
        // service.
        assertEquals("O'Neil Medical Clinic", ((TextView) activity.findViewById(R.id.tv_map_contact_name)).getText().toString());
        assertEquals("Other medical nearby", ((TextView) activity.findViewById(R.id.tv_map_other_title)).getText().toString());

        Fragment map = activity.getSupportFragmentManager().findFragmentByTag("fragment_map");
        // A lambda can capture only effectively final locals, so a one-element array carries the
        // map out of the callback.
        GoogleMap[] handed = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> handed[0] = ready);
        // The map callback runs only when the main looper is drained.
        idle();
        GoogleMap googleMap = handed[0];
        List<Marker> markers = googleMap.getMarkers();
        // The contact's marker is added first and the user's marker second, and only the user's
        // marker has its info window open.
        assertEquals("O'Neil Medical Clinic", markers.get(0).getTitle());
        assertEquals("You're here", markers.get(1).getTitle());
        assertTrue(markers.get(1).isInfoWindowShown());
        // The camera bounds have the user's latitude as their south edge.
        assertEquals(LAT, googleMap.getCamera().bounds.southwest.latitude, 1e-9);
        assertEquals(14.677, googleMap.getCamera().bounds.northeast.latitude, 1e-9);

        // Turning the device recreates the activity; the map comes back with the same contact.
        controller.recreate();
        activity = controller.get();
        // Delivering the fix again before the check lets the recreated activity finish starting.
        deliverFix(LAT, LON); // the new activity's location request ends
        assertEquals("O'Neil Medical Clinic", ((TextView) activity.findViewById(R.id.tv_map_contact_name)).getText().toString());
    }

    /** The call from a row goes off-hook, and the user comes back to the app. */
    private FeedbackDialog callAndComeBack() {
        clickInRow(activity, "North General Hospital", R.id.call_button);
        // Recording the off-hook state before the activity resumes is what makes the resume show
        // feedback.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Leaving for the call and coming back is modelled as a pause followed by a resume.
        controller.pause().resume();
        idle();
        // Checked before the cast so a wrong dialog fails with an assertion, not a
        // ClassCastException.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        return (FeedbackDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void feedbackAfterACallIsPostedAndThanked() throws Exception {
        FeedbackDialog dialog = callAndComeBack();
        ListView choices = dialog.findViewById(R.id.lv_feedback);
        // Choosing the first item posts the rating at once, with no submit button.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // The post runs off the main thread, so the test polls until the toast appears.
        waitFor("the thanks", () -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
        // The first choice is sent as rating 0 with the comment "Good", for id 7.
        assertEquals(Map.of("id", "7", "rating", "0", "comment", "Good"), server.comments.get(0));
    }

    @Test
    public void feedbackThatCannotBePostedOffersRetry() throws Exception {
        FeedbackDialog dialog = callAndComeBack();
        // The network is taken away after the dialog opens, so only the post itself fails.
        offline();
        ListView choices = dialog.findViewById(R.id.lv_feedback);
        // The third choice is used here; in this case the outcome depends on the failed post, not
        // on the rating.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        View container = activity.findViewById(R.id.main_container);
        // The failure shows a snackbar inside the main container, found by polling its texts.
        waitFor("the snackbar", () -> texts(container).contains("No internet connection."));
        assertTrue(texts(container).contains("Retry"));
        assertFalse(texts(container).isEmpty());
    }
}
