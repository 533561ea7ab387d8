/*
 * Hosts SettingsFragment under a collapsing app bar whose title fades in as the bar collapses. On
 * first launch it also schedules the update alarm and creates the contact database. A stored flag
 * keeps that setup from repeating. It can also show over the lock screen when
 * MainActivity.isShowFromLockScreen is set.
 */
package com.fenvolin.emergency321;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.emergency321.fragments.SettingsFragment;
import com.fenvolin.emergency321.helpers.ContactDatabase;
import com.fenvolin.emergency321.update.ScheduleAlarm;
import com.fenvolin.emergency321.util.Util;

public class SettingsActivity extends AppCompatActivity {

	private static final String TAG = "SettingsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			SettingsFragment settingsFragment = new SettingsFragment();

			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.add(R.id.settings_fragment_container, settingsFragment);
			// The commit runs asynchronously, so the container inflated by setContentView below
			// exists by the time the fragment is attached.
			tx.commit();
		}
		setContentView(R.layout.activity_settings);

		if (MainActivity.isShowFromLockScreen) {
			showAppWhenLocked();
		}
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
		getSupportActionBar().setTitle(null);

		final TextView title = findViewById(R.id.title);
		AppBarLayout appBar = findViewById(R.id.app_bar);
		appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// The offset runs from 0 when expanded to -total when collapsed, so alpha goes
				// from 0 to 1. For example, an offset of -100 with a range of 200 gives 0.5.
				float total = appBarLayout.getTotalScrollRange();
				float alpha = Math.abs((float) verticalOffset / total);

				title.setAlpha(alpha);
			}
		});



		// This is one-time setup: schedule the alarm with the stored frequency (default weekly), then
		// create the contact database. The flag is stored last, so if an earlier step throws, the
		// setup runs again on the next launch.
		if (!SharedPrefUtils.isFrequencyUpdateSet(this, false)) {
			// Initialize frequency
			int frequency = SharedPrefUtils.getUpdateFrequencyValue(this, Constants.DEFAULT_FREQUENCY_VALUE);
			ScheduleAlarm scheduleAlarm = new ScheduleAlarm(this);
			scheduleAlarm.setAlarm(frequency);

			Util.log(TAG, "Restart alarm with frequency value of " + frequency);
			new ContactDatabase(this).createDataBase();
			SharedPrefUtils.setFrequencyUpdateSet(this, true);
		} else {
			Util.log(TAG, "Application not yet initialized");
		}
	}

	private void showAppWhenLocked() {
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
	}

	@Override
	public boolean onSupportNavigateUp() {
		// The toolbar's up arrow simply acts as Back.
		onBackPressed();
		return true;
	}
}
