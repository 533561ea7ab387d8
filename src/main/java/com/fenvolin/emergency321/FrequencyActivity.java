package com.fenvolin.emergency321;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.emergency321.update.ScheduleAlarm;

/**
 * Lets the user choose how often the hotlines are updated: one of Constants.FREQUENCY_VALUE. The
 * choice is stored, the update alarm is set again for it, and the screen goes back to Settings.
 */
public class FrequencyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                Constants.FREQUENCY_VALUE));
        list.setItemChecked(SharedPrefUtils.getUpdateFrequencyValue(this,
                Constants.DEFAULT_FREQUENCY_VALUE), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            SharedPrefUtils.setUpdateFrequencyValue(this, position);
            new ScheduleAlarm(this).setAlarm(position);
            finish();
        });
        setContentView(list);
    }
}
