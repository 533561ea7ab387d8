/*
 * Reschedules the data-update alarm through ScheduleAlarm with the saved frequency when its
 * broadcast arrives, but only once preferences mark an update frequency as set; otherwise it just
 * logs.
 */
package com.fenvolin.emergency321.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.emergency321.Constants;
import com.fenvolin.emergency321.SharedPrefUtils;
import com.fenvolin.emergency321.util.Util;

public class BootCompletedReceiver extends BroadcastReceiver {

  private static final String TAG = "BootCompletedReceiver";

  @Override public void onReceive(Context context, Intent intent) {
    // The false default means a fresh install with no saved setting schedules nothing.
    if (SharedPrefUtils.isFrequencyUpdateSet(context, false)) {
      // defaults to weekly
      int frequency = SharedPrefUtils.getUpdateFrequencyValue(context, Constants.DEFAULT_FREQUENCY_VALUE);
      ScheduleAlarm alarm = new ScheduleAlarm(context);
      alarm.setAlarm(frequency);
      Util.log(TAG, "Restart alarm with frequency value of " + frequency);
    } else {
      Util.log(TAG, "Application not yet initialized");
    }
  }
}
