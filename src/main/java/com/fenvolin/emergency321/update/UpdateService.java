/*
 * Runs the data update in the background as a started Service, steered by a string extra on each
 * start intent. A "schedule_alarm" start checks connectivity and runs SyncData's version check. A
 * "sync_service" or "settings" start begins the download with an in-progress notification, and a
 * "stop_service" start stops the service. SyncData reports back through syncListener, which
 * switches the single notification between its available, syncing, done and error states and sets
 * the next alarm. The service keeps running after an update is found, so a tap on that
 * notification reaches the same SyncData that holds the server versions.
 */
package com.fenvolin.emergency321.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.fenvolin.emergency321.Constants;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.SharedPrefUtils;

import static com.fenvolin.emergency321.util.Util.log;

/**
 * Updates the App Data in the background
 */
public class UpdateService extends Service {

    /**
     * Every state uses this one id, so each notification replaces the previous one rather than
     * adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String TAG = "UpdateService";

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * A shared builder. initSyncingNotification and initSyncNotification add to whatever it
     * already holds, while onSyncCompleted starts a new one.
     */
    private Notification.Builder builder;

    /**
     * Created once in onCreate and reused by later starts of this running service, so the versions
     * from a check remain until the service stops.
     */
    private SyncData syncData;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager)
                getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);

        builder = new Notification.Builder(getApplicationContext());

        // Used as the delete intent, so dismissing the notification stops the service. Extras don't
        // tell PendingIntents apart, so the stop (1), sync (2) and alarm (0) intents each have
        // their own request code.
        Intent stopIntent = new Intent(getApplicationContext(), UpdateService.class);
        stopIntent.putExtra("key_update_service", "stop_service");

        stopSelfIntent = PendingIntent.getService(getApplicationContext(), 1, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Created after stopSelfIntent, which the listener's notifications use as their delete
        // intent.
        syncData = new SyncData(getApplicationContext(), syncListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private PendingIntent stopSelfIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log(TAG, "onStartCommand");

        // An extra that is missing or matches none of the values below leads to no action, apart
        // from returning the redelivery flag.
        String data = intent.getStringExtra("key_update_service");

        if ("schedule_alarm".equals(data)) {
            ConnectivityManager manager = ((ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo netInfo = manager.getActiveNetworkInfo();

            // When offline, no request is made. The next alarm is set and the service stops at
            // once.
            if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                setAlarm();
                stopSelf();
            } else {
                syncData.sync();
            }
        } else if ("sync_service".equals(data) || "settings".equals(data)) {
            // The notification is built first, then the download starts, then the notification is
            // shown. The download's outcome later replaces it under the same id.
            initSyncingNotification();
            syncData.callApi();
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else if ("stop_service".equals(data)) {
            stopSelf();
        }

        // If the process is killed before stopSelf, Android restarts the service and delivers this
        // intent again, which repeats its action.
        return START_REDELIVER_INTENT;
    }

    private final SyncData.SyncListener syncListener = new SyncData.SyncListener() {

        @Override
        public void onSyncCompleted(int industryVersion, int contactVersion) {
            // A fresh builder drops the progress bar, tap action and delete intent that the
            // earlier notifications set.
            builder = new Notification.Builder(getApplicationContext());

            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.update_complete_text));
            builder.setTicker(getString(R.string.update_complete_text));
            builder.setProgress(0, 0, false);

            // Channels are required from Android O. Creating one with an existing id keeps that
            // channel's current settings, so this can run on every notification.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                log(TAG, "Create Notification Channel");
                CharSequence name = getApplicationContext().getString(R.string.app_name);
                String id = name.toString();// The id of the channel.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);

                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(mChannel);
                builder.setChannelId(id);
            }

            notification = builder.build();

            notificationManager.notify(NOTIFICATION_ID, notification);
            // Each end of a check or sync sets the next periodic check, as does being offline.
            setAlarm();
            stopSelf();
        }

        // Shows the update-available notification with error text instead, so a tap starts the
        // download again. Unlike the other outcomes, this one does not call stopSelf.
        @Override
        public void onErrorOccurred() {
            initSyncNotification();
            builder.setContentText(getString(R.string.notification_error_sync));
            builder.setProgress(0, 0, false);
            notification = builder.build();

            notificationManager.notify(NOTIFICATION_ID, notification);
            setAlarm();
        }

        @Override
        public void onAlreadyUpdated() {
            // No notification is shown in this case; the service only schedules the next check and
            // stops.
            log(TAG, "Already updated. Stopping UpdateService.");
            setAlarm();
            stopSelf();
        }

        @Override
        public void onUpdateAvailable() {
            // The service stays running, so the "sync_service" start from a tap reaches this
            // instance and its SyncData.
            log(TAG, "Update Available");
            initSyncNotification();
            notificationManager.notify(NOTIFICATION_ID, notification);
        }

        // Fills the shared builder with a tap-to-sync action (request code 2) and a
        // dismiss-to-stop action, then builds the notification. Callers may change the text and
        // build again.
        private void initSyncNotification() {
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.update_available_title));
            Intent syncIntent = new Intent(getApplicationContext(), UpdateService.class);
            syncIntent.putExtra("key_update_service", "sync_service");
            PendingIntent thisPendingIntent = PendingIntent.getService(
                    getApplicationContext(), 2, syncIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(thisPendingIntent);
            builder.setDeleteIntent(stopSelfIntent);

            builder.setTicker(getString(R.string.update_available_ticker_text));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                log(TAG, "Create Notification Channel");
                CharSequence name = getApplicationContext().getString(R.string.app_name);
                String id = name.toString();// The id of the channel.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);

                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(mChannel);
                builder.setChannelId(id);
            }

            notification = builder.build();
        }

    };

    /**
     * In-progress state with an indeterminate bar, from setProgress(0, 0, true), and the system
     * download icon. Dismissing it stops the service.
     */
    private void initSyncingNotification() {
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.updating_text));
        builder.setTicker(getString(R.string.updating_ticker_text));
        builder.setProgress(0, 0, true);
        builder.setDeleteIntent(stopSelfIntent);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            log(TAG, "Create Notification Channel");
            CharSequence name = getApplicationContext().getString(R.string.app_name);
            String id = name.toString();// The id of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(id);
        }

        notification = builder.build();
    }

    /**
     * Schedules the next check with the frequency SharedPrefUtils returns, passing
     * Constants.DEFAULT_FREQUENCY_VALUE as its default.
     */
    private void setAlarm() {
        // set our new alarm
        new ScheduleAlarm(this).setAlarm(SharedPrefUtils.getUpdateFrequencyValue(this, Constants.DEFAULT_FREQUENCY_VALUE));
    }
}
