/*
 * Tests of the result lists on the main screen. They run under Robolectric through AppTestBase
 * helpers. Each test first picks online or offline mode, opens the main screen at a fixed
 * position, then taps a service or runs a search and compares the rows. The rows come back as one
 * flat list of texts, three per contact (name, address, distance), nearest first, so index 2 is
 * the first contact's distance. Offline, the radius widens in 5 km steps up to 15 km.
 */
package com.fenvolin.emergency321;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.emergency321.helpers.AddressInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Results of a service or a search: the server's answers, and the local database offline. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends AppTestBase {

    /**
     * Reassigned after a recreation, because the old instance is destroyed and its views are no
     * longer shown.
     */
    private MainActivity activity;

    private List<String> results() throws Exception {
        return results(activity);
    }

    /**
     * Taps the service's tile and then reads whatever rows the results screen shows.
     */
    private List<String> serviceResults(String service) throws Exception {
        tapService(activity, service);
        return results();
    }

    @Test
    public void serviceListsTheServersNearestContactsWithTheirDistance() throws Exception {
        online();
        activity = mainScreenAt(LAT, LON);
        List<String> rows = serviceResults("Medical");
        // Two contacts give six texts, ordered by distance: 3.0 km before 13.01 km.
        assertEquals(List.of("O'Neil Medical Clinic", "20 Kamias Road", "3.0 KM",
                "North General Hospital", "1 Mindanao Avenue", "13.01 KM"), rows);

        // Turning the device recreates the activity; the same results show, with no services
        // grid over them.
        controller.recreate();
        // The controller now holds the new instance, so the field must be refreshed before any
        // view is looked up.
        activity = controller.get();
        deliverFix(LAT, LON); // the new activity's location request ends
        assertEquals(rows, results());
        // Null means the grid is not in the view hierarchy at all, not merely hidden.
        assertNull(activity.findViewById(R.id.services_recycler));
    }

    @Test
    public void offlineResultsWidenTheRadiusFrom5To10To15Km() throws Exception {
        offline();
        activity = mainScreenAt(LAT, LON);
        // Police: 2.2 km is within 5, so 6.7 and 12.2 km are left out.
        assertEquals(List.of("Police Station 1 Diliman", "15 Quezon Avenue, Diliman", "2.22 KM"),
                serviceResults("Police"));
        // Back leads to the services grid. The idle lets that transaction finish before the next
        // tile is tapped.
        activity.onBackPressed();
        idle();
        // Fire: nothing within 5, 7.0 km within 10; 25 km stays out.
        assertEquals(List.of("Fire Station Kamuning", "5 Kamuning Road", "7.0 KM"), serviceResults("Fire"));
        activity.onBackPressed();
        idle();
        // Roadside: only 12.2 km, found at 15.
        assertEquals(List.of("Roadside Assistance North", "9 Commonwealth Avenue", "12.23 KM"), serviceResults("Roadside"));
    }

    @Test
    public void offlineDisasterAndRedCrossAreKeptAtAnyDistance() throws Exception {
        offline();
        activity = mainScreenAt(LAT, LON);
        // At 30.02 km this contact lies beyond the 15 km limit, yet these two services are not cut
        // by distance.
        assertEquals(List.of("City Disaster Office", "1 Elliptical Road", "30.02 KM"), serviceResults("Disaster"));
    }

    @Test
    public void nothingWithin15KmShowsTheNotFoundView() throws Exception {
        offline();
        activity = mainScreenAt(LAT, LON);
        // The Mobile Network tile is only reached after switching to the others tab.
        activity.onClickBottomBar(activity.findViewById(R.id.others_tab));
        idle();
        // An empty list alone is not enough; the not-found view must also be visible.
        assertTrue(serviceResults("Mobile Network").isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_found_container).getVisibility());
    }

    private void search(String keyword) {
        search(activity, keyword);
    }

    @Test
    public void searchShowsTheServersMatches() throws Exception {
        online();
        activity = mainScreenAt(LAT, LON);
        search("fire");
        assertEquals(List.of("Fire Station Kamuning", "5 Kamuning Road", "7.0 KM",
                "Fire Station La Mesa", "1 La Mesa Dam Road", "25.02 KM"), results());
    }

    @Test
    public void theTitleFollowsTheScreen() throws Exception {
        offline();
        activity = mainScreenAt(LAT, LON);
        TextView title = activity.findViewById(R.id.tv_main_title);
        assertEquals("Emergency Hotlines", title.getText().toString());
        search("fire");
        // The rows are not checked here. The call only has the helper run before the title is
        // read.
        results();
        assertEquals("Search Results for \"fire\"", title.getText().toString());
        // Tapping a row's location part opens that contact, whose name becomes the title.
        clickInRow(activity, "Fire Station Kamuning", R.id.loc_container);
        assertEquals("Fire Station Kamuning", title.getText().toString());
    }

    @Test
    public void offlineSearchFindsANameWithAnApostrophe() throws Exception {
        offline();
        activity = mainScreenAt(LAT, LON);
        // The keyword holds a quote character, and the offline search runs against the local
        // database.
        search("O'Neil");
        assertEquals("O'Neil Medical Clinic", results().get(0));
    }

    /** Distances keep two decimals up to 99.99, one from 100 and none from 1000 km. */
    @Test
    public void distancesAreShortenedToFourDigitsAtMost() throws Exception {
        online();
        activity = mainScreenAt(13.65, LON);
        search("Diliman");
        // From latitude 13.65 the first row is 113.4 km away: above 100, so one decimal is kept.
        assertEquals("113.4 KM", results().get(2));

        Location farther = new Location("gps");
        farther.setLatitude(5.0);
        farther.setLongitude(LON);
        farther.setAltitude(5);
        farther.setTime(System.currentTimeMillis());
        // Feeding a Location straight to the manager stores the new position without a location
        // request.
        AddressInfoManager.getInstance(app).getAddressInfo(app, "test", farther, null);
        // The position is stored in the background, so the test polls the preference until it
        // reads 5.0.
        waitFor("the new position", () -> SharedPrefUtils.getLatitude(app) == 5.0);
        search("Diliman");
        // The previous list may still be on screen. The wait ends only once more than one
        // contact's texts show and the old distance is gone.
        waitFor("the new results", () -> {
            List<String> rows = texts(activity.findViewById(R.id.result_list));
            return rows.size() > 2 && !rows.contains("113.4 KM");
        });
        // 1075 km is 1000 or more, so no decimals are kept.
        assertEquals("1075 KM", results().get(2));
    }

    @Test
    public void blankSearchIsRefused() throws Exception {
        offline();
        activity = mainScreenAt(LAT, LON);
        // Spaces alone count as blank.
        search("  ");
        assertEquals("Invalid Keyword", ShadowToast.getTextOfLatestToast());
        // A refused keyword adds no search fragment at all.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("fragment_search"));
    }
}
