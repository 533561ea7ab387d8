/*
 * Tests of the settings screen and of the settings content provider under Robolectric.
 * openSettings must run first, since the row helpers and started() read the activity kept in the
 * settings controller. Rows are found by the texts of the preference list's attached children.
 * Clicks go through performClick, and the outcome is then checked in the provider, the activity
 * result, dialogs, toasts, the local databases, the stored preferences and the scheduled alarm.
 * Online tests depend on the server's answers, offline ones on its absence.
 */
package com.fenvolin.emergency321;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.fenvolin.emergency321.helpers.ContactDatabase;
import com.fenvolin.emergency321.helpers.IndustryDatabase;
import com.fenvolin.emergency321.models.ContactDistance;
import com.fenvolin.emergency321.models.Industry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Settings: the 321 switch, updating the database, update frequency, FAQ; the settings provider. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Row 1 of the settings table is the only row the tests read or write.
     */
    private static final Uri ROW_1 = Uri.parse("content://com.fenvolin.emergency321.settings/settings/1");

    /**
     * Kept so a test can pause and resume the screen and reach the live activity.
     */
    private ActivityController<SettingsActivity> settings;

    private SettingsActivity openSettings() {
        // setup() takes the activity through create, start and resume. idle() then runs the posted
        // work, so the preference list is filled.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        return settings.get();
    }

    /** The settings screen's list of preference rows. */
    private android.view.ViewGroup preferenceList() {
        Fragment fragment = settings.get().getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container);
        // The container holds a preference fragment, whose list view holds one child per
        // preference row on screen.
        return ((PreferenceFragmentCompat) fragment).getListView();
    }

    private List<String> rows() {
        return texts(preferenceList());
    }

    /** Clicks the preference row that shows the title. */
    private void click(String title) {
        // Only rows attached as children are searched, so a row must be laid out on screen to be
        // found.
        android.view.ViewGroup list = preferenceList();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // Listing the rows in the failure message shows which titles were actually present.
        throw new AssertionError(title + " not in " + rows());
    }

    private Intent started(Class<?> screen) {
        // Each call takes the next started intent from the queue. With none started, the intent is
        // null and the next line throws.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private int isEnabledInProvider() {
        // The cursor is closed by try-with-resources even when an assertion fails.
        try (Cursor row = app.getContentResolver().query(ROW_1, new String[]{"_ID", "isEnabled"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The first column must be the row id 1, which proves the URI picked that row.
            assertEquals(1, row.getInt(0));
            return row.getInt(1);
        }
    }

    @Test
    public void the321SwitchUpdatesTheProviderAndTheResultAndShowsTheTermsWhenOn() {
        SettingsActivity activity = openSettings();
        // The rows are passed as the message, so a failure prints what the screen showed.
        assertTrue(rows().toString(), rows().contains("Database Version : 2.140"));

        // Turning the switch on stores 1, sets RESULT_OK and opens the terms dialog. Turning it
        // off stores 0 and sets RESULT_CANCELED.
        click("Enable 321");
        assertEquals(1, isEnabledInProvider());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Dialog terms = ShadowDialog.getLatestDialog();
        assertEquals("Terms and Conditions", ((TextView) terms.findViewById(R.id.tv_dialog_header)).getText().toString());

        click("Enable 321");
        assertEquals(0, isEnabledInProvider());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Taps "Update now" and waits for the toast that ends the update. */
    private void updateNow(String toast) throws InterruptedException {
        click("Update now");
        // The update ends in the background, so the latest toast is polled until it equals the
        // expected text.
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateNowInsertsAndUpdatesContactsAndIndustriesFromTheServer() throws Exception {
        online();
        openSettings();
        updateNow("Updated Successfully.");
        // After a successful update the displayed database version changes from 2.140.
        assertTrue(rows().contains("Database Version : 3.141"));

        List<String> contacts = new ArrayList<>();
        // The query is raw SQL run by the contact database. Each result carries the contact and
        // its list of numbers.
        for (ContactDistance contact : new ContactDatabase(app).queryDB("SELECT * FROM Contacts WHERE ID IN (2, 17) ORDER BY ID")) {
            contacts.add(contact.getContact().getName() + " | " + contact.getContact().getAddress() + " | " + contact.getNumbers());
        }
        // Contact 2 has two numbers, which the server sends from one slash-separated field.
        assertEquals(List.of("Police Station 2 Novaliches | 10 Quirino Highway, Novaliches | [0281110003, 0281110013]",
                "Police Station 4 Cubao | 12 Aurora Boulevard, Cubao | [0281110006]"), contacts);

        // The industries are written after the toast, so the test waits for all 12 before querying
        // them.
        waitFor("the industries", () -> new IndustryDatabase(app).queryDB("").size() == 12);
        List<Industry> industries = new IndustryDatabase(app).queryDB("SELECT * FROM Industry WHERE type IN (10, 12) ORDER BY type");
        assertEquals("Water and Power", industries.get(0).getName());
        assertEquals("Coast Guard", industries.get(1).getName());
        assertTrue(industries.get(1).getIsEmergencyService());
        // A non-null bitmap shows the industry's image was downloaded from the server's images
        // path.
        assertNotNull(industries.get(1).getBmpImage());

        // A second update right after the first finds nothing newer.
        updateNow("Database is already updated");
    }

    /** Contact 5 is stored deleted; the server's newer version brings it back. */
    @Test
    public void aContactTheServerReopensIsStoredAgain() throws Exception {
        online();
        openSettings();
        updateNow("Updated Successfully.");
        List<ContactDistance> reopened = new ContactDatabase(app).queryDB("SELECT * FROM Contacts WHERE ID = 5");
        assertEquals("Police Outpost Kamias", reopened.get(0).getContact().getName());
    }

    @Test
    public void updateNowWithoutTheServerSaysSo() throws Exception {
        offline();
        openSettings();
        updateNow("Error Sync. Please check internet connection.");
        // A failed sync leaves the shown version as it was.
        assertTrue(rows().contains("Database Version : 2.140"));
    }

    /** Each choice, when the alarm is due, and what Settings then shows. */
    @Test
    public void theUpdateFrequencyIsStoredTheAlarmSetForItAndShownInSettings() {
        openSettings();
        assertTrue(rows().contains("Weekly"));
        // Each entry is the list index, the Calendar field and the amount to add: Daily adds 1
        // day, Weekly 7 days, Monthly 1 month.
        int[][] choices = {{0, Calendar.DAY_OF_MONTH, 1}, {1, Calendar.DAY_OF_MONTH, 7}, {2, Calendar.MONTH, 1}};
        for (int[] choice : choices) {
            click("Update frequency");
            // The frequency screen is built from the intent the settings screen started, as the
            // system would start it.
            FrequencyActivity frequency = Robolectric.buildActivity(FrequencyActivity.class,
                    started(FrequencyActivity.class)).setup().get();
            // The frequency screen's list is the first child of its content view.
            ListView list = (ListView) ((android.view.ViewGroup) frequency.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(List.of("Daily", "Weekly", "Monthly"), texts(list));
            list.performItemClick(list.getChildAt(choice[0]), choice[0], choice[0]);
            // Choosing a row stores it and closes the screen.
            assertTrue(frequency.isFinishing());
            // The default of -1 tells an unstored value apart from index 0.
            assertEquals(choice[0], SharedPrefUtils.getUpdateFrequencyValue(app, -1));

            Calendar due = Calendar.getInstance();
            due.add(choice[1], choice[2]);
            // The expected time is taken after the alarm was set, so a 5 second tolerance absorbs
            // the gap.
            long trigger = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime;
            assertEquals(due.getTimeInMillis(), trigger, 5000);

            // Pausing and resuming makes Settings read the stored choice again for its summary.
            settings.pause().resume();
            idle();
            assertTrue(rows().contains(Constants.FREQUENCY_VALUE[choice[0]]));
        }
    }

    @Test
    public void faqListsEachQuestionWithItsAnswer() {
        openSettings();
        click("FAQ");
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, started(FaqActivity.class)).setup().get();
        ExpandableListView list = faq.findViewById(R.id.list);
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertEquals("What is Emergency 321?", texts(list).get(0));
        // Clicking the first group expands it, so its answer becomes the second visible row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("A directory of emergency and service hotlines that you can call or share in one tap.", texts(list).get(1));
    }

    @Test
    public void theProviderAnswersRowOneAndRejectsOtherUrisAndColumns() {
        // The provider is queried without opening Settings; a fresh store gives 0.
        assertEquals(0, isEnabledInProvider());
        ContentValues on = new ContentValues();
        on.put("isEnabled", 1);
        // An update of row 1 reports one changed row.
        assertEquals(1, app.getContentResolver().update(ROW_1, on, null, null));
        assertEquals(1, isEnabledInProvider());

        // A path other than settings is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> app.getContentResolver().query(
                Uri.parse("content://com.fenvolin.emergency321.settings/other"), null, null, null, null));
        // A non-numeric row id changes no row and does not throw.
        assertEquals(0, app.getContentResolver().update(
                Uri.parse("content://com.fenvolin.emergency321.settings/settings/x"), on, null, null));
        // An unknown column is refused. Only that some exception is thrown is checked.
        assertThrows(Exception.class, () -> app.getContentResolver().query(ROW_1, new String[]{"password"}, null, null, null));
    }
}
