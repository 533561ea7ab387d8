/*
 * Builds the FAQ screen from two string-array resources. The questions become the group headers,
 * and each answer is wrapped in its own one-item list to serve as that group's children; both go
 * to ExpandableAdapter and are shown in a NonScrollExpandableListView. When
 * MainActivity.isShowFromLockScreen is set, window flags let the screen appear over the lock
 * screen. The toolbar's up arrow behaves like Back.
 */
package com.fenvolin.emergency321;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenvolin.emergency321.adapters.ExpandableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaqActivity extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (MainActivity.isShowFromLockScreen) {
			showAppWhenLocked();
		}

		List<String> questions = Arrays.asList(
				getResources().getStringArray(R.array.questions));
		List<String> answers = Arrays.asList(
				getResources().getStringArray(R.array.answers));

		List<Object> allAnswers = new ArrayList<>();

		// Answer i becomes the single child at index i of allAnswers, so it lines up with question
		// i only by position in the two arrays.
		for (String answer : answers) {
			ArrayList<String> answerGroup = new ArrayList<>();
			answerGroup.add(answer);
			allAnswers.add(answerGroup);
		}

		setContentView(R.layout.activity_faq);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// getSupportActionBar() returns the toolbar only because setSupportActionBar ran just
		// above; the title is cleared so the bar shows only the back icon.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
		getSupportActionBar().setTitle(null);

		NonScrollExpandableListView list = findViewById(R.id.list);

		ExpandableAdapter adapter = new ExpandableAdapter(this, questions, allAnswers);
		adapter.setInflater((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));

		list.setAdapter(adapter);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up is handled as Back, and returning true marks the navigation as consumed.
		onBackPressed();
		return true;
	}

	private void showAppWhenLocked() {
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
	}
}
