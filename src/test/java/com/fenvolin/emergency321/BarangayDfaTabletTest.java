/*
 * Walks through the services that open screens of their own, each starting from mainScreenAt so a
 * stored position exists. openBarangays opens the others tab and then taps the Barangay tile.
 * nextStarted waits for a started intent, because a call may start only once the server's numbers
 * arrive. Online tests read the server's barangays and numbers, while the offline test reads the
 * local database.
 */
package com.fenvolin.emergency321;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The services with screens of their own: barangays (LGU), DFA, and results on a tablet. */
@RunWith(RobolectricTestRunner.class)
public class BarangayDfaTabletTest extends AppTestBase {

    private MainActivity activity;

    private void openBarangays() throws Exception {
        openBarangays(LAT, LON);
    }

    private void openBarangays(double lat, double lon) throws Exception {
        activity = mainScreenAt(lat, lon);
        activity.onClickBottomBar(activity.findViewById(R.id.others_tab));
        idle();
        tapService(activity, "Barangay");
    }

    /** The next screen the app starts, once it has (a call may wait for the server's numbers). */
    private Intent nextStarted() throws InterruptedException {
        // Peeking while waiting leaves the intent in place; the get afterwards removes it, so each
        // call returns the next new screen.
        waitFor("a started screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void barangaysOfTheStoredCityComeFromTheServerAndCallFromAPickedNumber() throws Exception {
        online();
        openBarangays();
        // Each shown row gives its name followed by the Nearby label, so three rows yield six
        // texts.
        assertEquals(List.of("Bagbag", "Nearby", "Batasan", "Nearby", "Commonwealth", "Nearby"), results(activity));
        // The adapter holds four items while three named rows are laid out, so this count checks
        // the data rather than the visible rows.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.result_list)).getAdapter().getItemCount());
        clickInRow(activity, "Bagbag", R.id.call_button);
        waitFor("the numbers", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("LGU Contact - Bagbag", ((TextView) dialog.findViewById(R.id.tv_other_number_title)).getText().toString());
        ListView numbers = dialog.findViewById(R.id.lv_other_number_list);
        // Child 1 is the second number in the dialog; its button starts a tel: intent with that
        // number's digits.
        numbers.getChildAt(1).findViewById(R.id.btn_enable321).performClick();
        assertEquals("tel:0289210011", nextStarted().getDataString());
        assertEquals("Bagbag", SharedPrefUtils.getLastChosenBarangay(app));
    }

    @Test
    public void numbersThatTheServerSendsInSeveralEntriesAreOfferedTogether() throws Exception {
        online();
        openBarangays();
        results(activity);
        clickInRow(activity, "Batasan", R.id.call_button);
        waitFor("the numbers", () -> ShadowDialog.getLatestDialog() != null);
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_other_number_list);
        // Two numbers from separate server entries appear in one dialog, each with its own Call
        // button, and nothing starts until one is picked.
        assertEquals(List.of("0289310002", "Call", "0289310012", "Call"), texts(numbers));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void placeNamesWithSpacesReachTheServerWhole() throws Exception {
        online();
        openBarangays(14.6969, 121.1219); // San Mateo, in the region "Region IV-A"
        assertEquals(List.of("Guitnang Bayan I", "Nearby", "Santa Ana", "Nearby"), results(activity));
        clickInRow(activity, "Santa Ana", R.id.call_button);
        // No dialog is tapped here, so the row's button starts the call directly.
        assertEquals("tel:0286970002", nextStarted().getDataString());
    }

    @Test
    public void barangayShareSendsItsNumbers() throws Exception {
        online();
        openBarangays();
        results(activity);
        clickInRow(activity, "Commonwealth", R.id.share_container);
        // The started intent carries the share intent inside EXTRA_INTENT, as a chooser does.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the name, then each number on its own line.
        assertEquals("Commonwealth\n0289510003\n0289510013", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void offlineBarangaysComeFromTheLocalDatabaseAndOneNumberIsCalledAtOnce() throws Exception {
        offline();
        openBarangays();
        results(activity);
        clickInRow(activity, "Batasan", R.id.call_button);
        Intent call = nextStarted();
        // Offline with one number, the row calls at once with ACTION_CALL instead of offering a
        // dialog.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number arrives grouped for display: 0289310002, ten digits starting with 02, reads
        // (02) 8931 0002, the shape StringUtil.formatNumber gives.
        assertEquals("(02) 8931 0002", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void searchInsideBarangaysFiltersTheirNames() throws Exception {
        online();
        openBarangays();
        results(activity);
        search(activity, "bag");
        waitFor("the search", () -> activity.getSupportFragmentManager().findFragmentByTag("fragment_search") != null);
        assertEquals(List.of("Bagbag", "Nearby"), results(activity));
    }

    @Test
    public void dfaShowsItsCardWithTheMessengerLinkAndTheNearestOffices() throws Exception {
        online();
        activity = mainScreenAt(LAT, LON);
        tapService(activity, "Foreign Affairs");
        assertEquals("Foreign Affairs Consular Office", results(activity).get(0));
        // The DFA card is a view apart from the result rows, shown above them for this service
        // only.
        View card = activity.findViewById(R.id.dfa_container);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Department of Foreign Affairs", ((TextView) card.findViewById(R.id.tv_result_name)).getText().toString());

        card.findViewById(R.id.btn_connect_with_messenger).performClick();
        // Without the messaging app's package installed, the button opens a web address.
        assertEquals("https://m.facebook.com/messages/thread/138743156280527/", nextStarted().getDataString());

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        // Once a package under that name is installed, the same button opens the app's own URI
        // scheme instead.
        shadowOf(app.getPackageManager()).installPackage(messenger);
        card.findViewById(R.id.btn_connect_with_messenger).performClick();
        assertEquals("fb-messenger://user/138743156280527", nextStarted().getDataString());
    }

    /**
     * The xlarge qualifier makes Robolectric pick the tablet resources, which show the services
     * list in a left pane beside the results.
     */
    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletTheServicesListBesideTheResultsOpensAnotherService() throws Exception {
        online();
        activity = mainScreenAt(LAT, LON);
        tapService(activity, "Police");
        results(activity);
        ListView services = activity.findViewById(R.id.sevices_tab_listview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.left_pane).getVisibility());
        assertEquals(List.of("Police", "Medical", "Fire", "Roadside", "Disaster", "Red Cross"), texts(services));
        // A row that the list recycles for another position shows that position's service.
        assertEquals(List.of("Red Cross"), texts(services.getAdapter().getView(5, services.getChildAt(0), services)));
        // Clicking position 1 switches to Medical on the same screen, and the results list is then
        // reloaded with that service's contacts.
        services.performItemClick(services.getChildAt(1), 1, 1);
        idle();
        assertEquals("O'Neil Medical Clinic", results(activity).get(0));
    }
}
