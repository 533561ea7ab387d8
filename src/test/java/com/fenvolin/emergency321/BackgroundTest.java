/*
 * Drives UpdateService with the intents that the update alarm, a tap on its notice and a swipe of
 * that notice deliver. Results are read from shadowed AlarmManager and NotificationManager state.
 * alarmIntent records the alarm in scheduled, and a test then asserts that a different
 * PendingIntent is next, meaning the service set a new alarm. dial sends the outgoing-call
 * broadcast in order and reads what the app's receivers leave as the result.
 */
package com.fenvolin.emergency321;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenvolin.emergency321.helpers.ContactDatabase;
import com.fenvolin.emergency321.helpers.IndustryDatabase;
import com.fenvolin.emergency321.update.ScheduleAlarm;
import com.fenvolin.emergency321.update.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The update alarm and its service, and dialing 321. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppTestBase {

    /**
     * The alarm's PendingIntent as alarmIntent found it; comparing it with nextAlarm later shows
     * whether a newer alarm replaced it.
     */
    private PendingIntent scheduled;

    private PendingIntent nextAlarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
    }

    /** The intent the scheduled update alarm fires: a copy, as the system sends. */
    private Intent alarmIntent() {
        new ScheduleAlarm(app).setAlarm(1);
        scheduled = nextAlarm();
        // A new Intent copies the saved one, so the service works on its own copy rather than on
        // the intent held by the PendingIntent.
        return new Intent(shadowOf(scheduled).getSavedIntent());
    }

    private ServiceController<UpdateService> service;

    /** Starts the service with the intent, as the system does: created once, then each start. */
    private void runService(Intent intent) {
        // JUnit builds a new test object for each test, so each test creates the service once and
        // later calls reuse it, as the system keeps a started service alive.
        if (service == null) {
            service = Robolectric.buildService(UpdateService.class, intent).create();
        }
        // Flags 0 and start id 1; idle then runs the main-thread work the command posted.
        service.withIntent(intent).startCommand(0, 1);
        idle();
    }

    private Notification notification() {
        // Looks up the notification with id 1; this is null until one is posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void offlineTheAlarmOnlySetsTheNextAlarm() {
        // With no active network, the service is expected to post nothing and only reschedule.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runService(alarmIntent());
        assertNull(notification());
        assertNotSame(scheduled, nextAlarm());
    }

    /** The notice that the alarm's check posts when the server has newer hotlines. */
    private Notification updateNotice() throws Exception {
        online();
        // The alarm is set once the app has run, and its first start copied the local database.
        new ContactDatabase(app).createDataBase();
        runService(alarmIntent());
        waitFor("the update notice", () -> notification() != null);
        return notification();
    }

    @Test
    public void anAvailableUpdateIsNotifiedAndTappingItUpdatesAndSetsTheNextAlarm() throws Exception {
        assertEquals("New hotlines are available. Tap to update.", text(updateNotice()));

        // Runs the service with a copy of the notice's content intent, as a tap delivers it.
        runService(new Intent(shadowOf(notification().contentIntent).getSavedIntent()));
        assertEquals("Updating hotlines…", text(notification()));
        waitFor("the end of the update", () -> "Hotlines are up to date.".equals(text(notification())));
        // After the update, the stored contact version is 141, the value
        // anUpToDateCheckSetsTheNextAlarm sets to match the server.
        assertEquals(141, ContactDatabase.getDbVersion(app));
        assertNotSame(scheduled, nextAlarm());
    }

    @Test
    public void aSwipedNoticeStopsTheServiceAndANewFrequencyLeavesItsTapWorking() throws Exception {
        Notification notice = updateNotice();
        // Changing the frequency reschedules the alarm; the notice's tap intent must survive that,
        // so the assertion checks that it was not canceled.
        new ScheduleAlarm(app).setAlarm(0);
        assertFalse(shadowOf(notice.contentIntent).isCanceled());
        runService(new Intent(shadowOf(notice.deleteIntent).getSavedIntent()));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The swipe only stops the service; the same notification stays posted.
        assertEquals(notice, notification());
    }

    @Test
    public void aFailedCheckIsNotifiedAndSetsTheNextAlarm() throws Exception {
        offline();
        runService(alarmIntent());
        waitFor("the error notice", () -> notification() != null);
        assertEquals("The update failed. Tap to try again.", text(notification()));
        assertNotSame(scheduled, nextAlarm());
    }

    @Test
    public void anUpToDateCheckSetsTheNextAlarm() throws Exception {
        online();
        // Stored versions equal to the server's, so the check finds nothing newer and the service
        // stops itself.
        ContactDatabase.setDbVersion(app, 141);
        IndustryDatabase.setDbVersion(app, 3);
        runService(alarmIntent());
        waitFor("the check", () -> shadowOf(service.get()).isStoppedBySelf());
        assertNotSame(scheduled, nextAlarm());
    }

    private BroadcastReceiver dial(String number) {
        // The final receiver of the ordered broadcast; it does nothing, but its result data
        // afterwards is whatever the app's receivers left.
        BroadcastReceiver last = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        app.sendOrderedBroadcast(call, null, last, null, 0, number, null);
        idle();
        return last;
    }

    @Test
    public void dialing321OpensTheAppInsteadAndOtherNumbersGoThrough() {
        // Null result data cancels the call: 321 is swallowed and the main screen opens instead.
        assertNull(dial("321").getResultData());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // Any other number passes through with its result data unchanged and starts no screen.
        assertEquals("911", dial("911").getResultData());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
