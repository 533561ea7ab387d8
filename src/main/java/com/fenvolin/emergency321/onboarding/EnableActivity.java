/*
 * Final onboarding step, which asks the user to turn the feature on. Enable stores the enabled and
 * first-run flags in SharedPrefUtils, writes isEnabled = 1 to the settings row through the content
 * provider, schedules the update alarm if none is recorded, and then closes. Cancel and back both
 * close the task's activities with finishAffinity.
 */
package com.fenvolin.emergency321.onboarding;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fenvolin.emergency321.Constants;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.SharedPrefUtils;
import com.fenvolin.emergency321.update.ScheduleAlarm;

public class EnableActivity extends AppCompatActivity implements View.OnClickListener {

    View btnEnable321;
    TextView btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initialize();
    }

    private void initialize() {
        setContentView(R.layout.activity_enable321);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.one_ui_window_bg));
        // The light status bar flag draws dark icons over the window-coloured bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        btnEnable321 = findViewById(R.id.btn_enable321);
        btnCancel = findViewById(R.id.btn_cancel);
        btnEnable321.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_enable321) {
            SharedPrefUtils.set321Enabled(this, true);
            SharedPrefUtils.setFirstRunPreference(this, false);
            ContentValues contentValues = new ContentValues();
            contentValues.put("isEnabled", 1);
            // The update goes to the path settings/1 with no selection, so the provider's handling
            // of that path decides which row changes.
            getContentResolver().update(Uri.parse(Constants.CONTENT_URI + "/settings/1"), contentValues, null, null);
            checkScheduledAlarm();
            finish();
        } else if (id == R.id.btn_cancel) {
            finish();
            // finishAffinity also closes the activities below this one in the task, so cancelling
            // leaves the app instead of returning to the terms screen.
            finishAffinity();
        }
    }

    private void checkScheduledAlarm() {
        // Schedules the update alarm only when none is recorded, using the stored frequency or weekly
        // when unset.
        boolean alarmSet = SharedPrefUtils.isFrequencyUpdateSet(this, false);
        if (!alarmSet) {
            ScheduleAlarm scheduleAlarm = new ScheduleAlarm(this);
            int updateFrequency = SharedPrefUtils.getUpdateFrequencyValue(this, Constants.DEFAULT_FREQUENCY_VALUE);
            scheduleAlarm.setAlarm(updateFrequency);
            // This is recorded after scheduling so that later enables skip it; clearing the
            // preference would cause the alarm to be scheduled again.
            SharedPrefUtils.setFrequencyUpdateSet(this, true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same as cancel: back closes the task instead of stepping back one screen.
        finishAffinity();
    }
}
