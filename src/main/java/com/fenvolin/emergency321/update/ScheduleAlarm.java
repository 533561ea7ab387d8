package com.fenvolin.emergency321.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.emergency321.Constants;
import com.fenvolin.emergency321.util.FirebaseAnalyticsUtil;
import com.fenvolin.emergency321.util.Util;

import java.util.Calendar;

public class ScheduleAlarm {

  private final Context context;

  private static final String TAG = "ScheduleAlarm";

  public ScheduleAlarm(Context context) {
    this.context = context;
  }

  /**
   * Set the alarm based on the frequency value
   *
   * @param value frequency integer value
   */
  public void setAlarm(int value) {
    long timeInMillis = setTimeMillis(value);
    Util.log(TAG, "setAlarm " + timeInMillis);

    Intent intent = new Intent(context, UpdateService.class);
    intent.putExtra("key_update_service", "schedule_alarm");

    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier alarm intent (UpdateService's
    // notice intents have codes of their own), so at most one update alarm is scheduled.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // RTC is a one-shot alarm that does not wake the device. Nothing here repeats it.
    alarmManager.set(AlarmManager.RTC, timeInMillis, pendingIntent);
  }

  /**
   * Calendar adds overflow correctly: weekly from the 28th of a 30-day month lands on the 5th.
   * Monthly from 31 January clamps to the last day of February. A value outside 0–2 leaves the
   * time at now and logs a null argument.
   */
  private long setTimeMillis(int value) {
    Calendar calendar = Calendar.getInstance();
    String argument = null;
    switch (value) {
      case Constants.DAILY_VALUE:
        argument = "daily";
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        break;
      case Constants.WEEKLY_VALUE:
        argument = "weekly";
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        break;
      case Constants.MONTHLY_VALUE:
        argument = "monthly";
        calendar.add(Calendar.MONTH, 1);
    }

    FirebaseAnalyticsUtil.get(context).logUpdateFrequencyEvent(argument);
    return calendar.getTimeInMillis();
  }
}
