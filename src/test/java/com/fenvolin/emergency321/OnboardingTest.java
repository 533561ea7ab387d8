/*
 * Covers the first-run flow under Robolectric: the age check with its date pickers and rules, the
 * terms screen that accepts only once scrolled to the end, and the enable screen that turns 321
 * on. It also covers the setup wizard and the alarm scheduled again after a boot. The state of 321
 * is read back from three places that must agree: shared preferences, the app's settings content
 * provider and the shadow alarm manager. Default arguments passed to the preference getters are
 * the opposite of the expected value, so each assertion proves a value was actually written.
 */
package com.fenvolin.emergency321;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.emergency321.onboarding.AgeVerificationActivity;
import com.fenvolin.emergency321.onboarding.EnableActivity;
import com.fenvolin.emergency321.onboarding.TermsAndConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

/** First run: age, terms, enabling 321; the setup wizard; re-arming the alarm after a boot. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends AppTestBase {

    /**
     * Opens the picker behind a label, then scrolls its list in steps of five until the value is
     * rendered, and clicks that row. The value must exist in the list, because the loop stops only
     * once it is shown. The final 100 ms of looper time lets any delayed work after the click run.
     */
    private static void pick(Activity activity, int labelId, int listId, String value) {
        activity.findViewById(labelId).performClick();
        idle();
        RecyclerView list = activity.findViewById(listId);
        for (int position = 0; !texts(list).contains(value); position += 5) {
            list.scrollToPosition(position);
            idle();
        }
        clickRowWithText(list, value, R.id.text);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void anImpossibleDateKeepsSubmitOffAndARealOneLeadsToTheTerms() {
        AgeVerificationActivity activity = Robolectric.setupActivity(AgeVerificationActivity.class);
        View submit = activity.findViewById(R.id.tv_submit);
        // The month and the year are picked before the day, so the day picked next is judged
        // against April.
        pick(activity, R.id.tv_month, R.id.recyclerMonth, "04");
        pick(activity, R.id.tv_year, R.id.recyclerYear, String.valueOf(LocalDate.now().getYear() - 20));
        // April 31 does not exist, so submit stays unclickable and clicking it stores nothing.
        pick(activity, R.id.tv_day, R.id.recyclerDay, "31");
        assertFalse(activity.findViewById(R.id.layoutSubmit).isClickable());
        submit.performClick();
        assertFalse(SharedPrefUtils.getAgeVerified(app, false));

        // Only the day is changed, to 30, which makes the date real and the button clickable.
        pick(activity, R.id.tv_day, R.id.recyclerDay, "30");
        assertTrue(activity.findViewById(R.id.layoutSubmit).isClickable());
        submit.performClick();
        assertTrue(SharedPrefUtils.getAgeVerified(app, false));
        // A valid submit records the verification, closes the screen and opens the terms.
        assertTrue(activity.isFinishing());
        assertEquals(TermsAndConditionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dateRulesRejectImpossibleDaysAndUsersUnder13() {
        // 2000 is a leap year, so February 29 is valid; 2001 is not a leap year, so its February
        // 29 is rejected, and April 31 is never valid.
        assertTrue(AgeVerificationActivity.isValid("2000-02-29"));
        assertFalse(AgeVerificationActivity.isValid("2001-02-29"));
        assertFalse(AgeVerificationActivity.isValid("2001-04-31"));
        assertTrue(AgeVerificationActivity.isValid("2001-12-31"));
        LocalDate thirteenYearsAgo = LocalDate.now().minusYears(13);
        // Exactly 13 years old on the current date passes; one day younger fails.
        assertTrue(AgeVerificationActivity.isValid(thirteenYearsAgo.toString()));
        assertFalse(AgeVerificationActivity.isValid(thirteenYearsAgo.plusDays(1).toString()));
    }

    @Test
    public void acceptWorksOnlyOnceTheTermsAreScrolledToTheEnd() {
        TermsAndConditionsActivity activity = Robolectric.setupActivity(TermsAndConditionsActivity.class);
        idle();
        activity.findViewById(R.id.btn_accept).performClick();
        // Before the text is scrolled to its end, accept starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        NestedScrollView scroll = activity.findViewById(R.id.tnc_scroll);
        // Scrolling by the full height of the content reaches the end of the text.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idle();
        activity.findViewById(R.id.btn_accept).performClick();
        assertTrue(SharedPrefUtils.getTermsAndConditionsAccepted(app, false));
        assertEquals(EnableActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private int isEnabledInProvider() {
        // Reads row 1 of the app's settings provider; column 1 is isEnabled, returned as 1 or 0.
        // try-with-resources closes the cursor.
        try (Cursor row = app.getContentResolver().query(Uri.parse("content://com.fenvolin.emergency321.settings/settings/1"),
                new String[]{"_ID", "isEnabled"}, null, null, null)) {
            row.moveToFirst();
            return row.getInt(1);
        }
    }

    /**
     * Counts the alarms currently scheduled in the shadow alarm manager.
     */
    private int alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
    }

    private void sendBoot() {
        // The boot broadcast is limited to the app's package, and idle runs its receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
    }

    @Test
    public void enableTurns321OnEndsTheFirstRunAndTheAlarmComesBackAfterABoot() {
        // A boot before 321 is enabled schedules nothing.
        sendBoot();
        assertEquals(0, alarms());

        EnableActivity activity = Robolectric.setupActivity(EnableActivity.class);
        activity.findViewById(R.id.btn_enable321).performClick();
        // One click writes the preference, ends the first run and updates the provider. It also
        // schedules a single alarm, then closes the screen.
        assertTrue(SharedPrefUtils.get321Enabled(app, false));
        // The default of true means a false result proves the flag was written.
        assertFalse(SharedPrefUtils.getFirstRunPreference(app, true));
        assertEquals(1, isEnabledInProvider());
        assertEquals(1, alarms());
        assertTrue(activity.isFinishing());

        // A reboot drops the alarms.
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        alarmManager.cancel(shadowOf(alarmManager).getNextScheduledAlarm().operation);
        assertEquals(0, alarms());
        sendBoot();
        // With 321 now enabled, the boot receiver schedules the alarm again.
        assertEquals(1, alarms());
    }

    @Test
    public void cancelOrBackLeavesTheApp() {
        EnableActivity activity = Robolectric.setupActivity(EnableActivity.class);
        // Cancel closes the screen without enabling 321; Back does the same below.
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SharedPrefUtils.get321Enabled(app, false));

        EnableActivity again = Robolectric.setupActivity(EnableActivity.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theSetupWizardNeedsTheTermsReadAndTickedToEnable321() {
        Emergency321SetupWizardActivity activity = Robolectric.setupActivity(Emergency321SetupWizardActivity.class);
        // Building the wizard already schedules one alarm, before anything is switched on.
        assertEquals(1, alarms());
        View next = activity.findViewById(R.id.bottom_container);
        CheckBox accept = activity.findViewById(R.id.accept_checkbox);

        ((Switch) activity.findViewById(R.id.enable_emergency_switch)).setChecked(true);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.terms_container).getVisibility());
        assertFalse(next.isEnabled());
        // Both the checkbox and Next stay disabled until the terms text has been read.
        assertFalse(accept.isEnabled());
        // The provider already reports 321 as enabled once the switch is on, even before the terms
        // are accepted.
        assertEquals(1, isEnabledInProvider());

        ScrollView scroll = activity.findViewById(R.id.terms_scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idle();
        // Reaching the end of the terms enables the checkbox, and ticking it enables Next.
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        // Next ends the wizard with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchingTheWizardOffEnablesNextAtOnce() {
        Emergency321SetupWizardActivity activity = Robolectric.setupActivity(Emergency321SetupWizardActivity.class);
        Switch toggle = activity.findViewById(R.id.enable_emergency_switch);
        toggle.setChecked(true);
        // Switching off right after switching on leaves no need for the terms.
        toggle.setChecked(false);
        assertTrue(activity.findViewById(R.id.bottom_container).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.terms_container).getVisibility());
        // The default of true means a false result proves 321 was stored as off; the provider
        // agrees with 0.
        assertFalse(SharedPrefUtils.get321Enabled(app, true));
        assertEquals(0, isEnabledInProvider());
        assertNotNull(((TextView) activity.findViewById(R.id.next_button_text)).getText());
    }
}
