/*
 * Runs a setup screen where the user switches the 321 shortcut on or off. Switching it on reveals
 * terms that must be scrolled to the very bottom and accepted before Next is enabled; switching it
 * off hides them and re-enables Next. Each switch change is saved through SharedPrefUtils and to
 * the settings provider, and Next finishes with RESULT_OK. onCreate also schedules the update
 * alarm once, guarded by a preference flag.
 */
package com.fenvolin.emergency321;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvolin.emergency321.update.ScheduleAlarm;
import com.fenvolin.emergency321.views.CustomScrollView;

public class Emergency321SetupWizardActivity extends Activity implements
        CustomScrollView.ScrollViewListener {

    private View nextContainer;
    private ImageView nextImage;
    private TextView nextText;

    private CheckBox acceptCheckBox;
    private LinearLayout termsContainer;
    private CustomScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency321_setup_activity);

        initViews();

        // Runs on every creation, but the flag check inside means the alarm is scheduled only
        // once.
        checkScheduledAlarm();
    }

    private void initViews() {
        nextText = findViewById(R.id.next_button_text);
        nextImage = findViewById(R.id.next_button);

        Switch enable321Switch = findViewById(R.id.enable_emergency_switch);
        enable321Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPrefUtils.set321Enabled(Emergency321SetupWizardActivity.this, isChecked);
                // Stores the state twice, in preferences and in provider row 1, before updating
                // the views.
                setSettingsProvider(isChecked);
                resetViews(isChecked);
            }
        });

        termsContainer = findViewById(R.id.terms_container);
        scrollView = findViewById(R.id.terms_scrollview);
        acceptCheckBox = findViewById(R.id.accept_checkbox);
        acceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Refers to nextContainer, which is assigned further down, so this listener must
                // not fire before that assignment.
                nextContainer.setEnabled(isChecked);
                if (isChecked) {
                    nextText.setTextColor(getResources().getColor(R.color.enabled_bottom_text_color));
                } else {
                    nextText.setTextColor(getResources().getColor(R.color.disabled_bottom_text_color));
                }
                // Alpha 255 is fully opaque, and 80 dims the arrow to about a third (80/255).
                nextImage.setAlpha(isChecked ? 255 : 80);
            }
        });

        scrollView.setScrollViewListener(this);

        nextContainer = findViewById(R.id.bottom_container);
        nextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void resetViews(boolean isChecked) {
        if (!isChecked) {
            // Turning the switch off scrolls back to the top and unticks the box, so turning it on
            // again starts the terms from the beginning; Next stays usable because there is
            // nothing to accept.
            scrollView.fullScroll(View.FOCUS_UP);

            acceptCheckBox.setChecked(false);
            termsContainer.setVisibility(View.GONE);

            nextImage.setAlpha(255);
            nextText.setTextColor(getResources().getColor(R.color.enabled_bottom_text_color));
            nextContainer.setEnabled(true);
        } else {
            // Turning the switch on shows the terms and disables Next until ticking the checkbox
            // enables it again.
            termsContainer.setVisibility(View.VISIBLE);

            nextImage.setAlpha(80);
            nextText.setTextColor(getResources().getColor(R.color.disabled_bottom_text_color));
            nextContainer.setEnabled(false);
        }
    }

    @Override
    public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        // We take the last child in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Gives the distance from the viewport's bottom edge to the last child's bottom; for
        // example, a child bottom of 2000 with a height of 800 and scrollY of 1200 gives 0, the
        // end of the terms.
        int dist = view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());

        // The box is enabled only at exactly zero, so any scroll back up locks it again.
        acceptCheckBox.setEnabled(dist == 0);

        // Unticking here also fires the checkbox listener, which disables Next.
        if (dist != 0 && acceptCheckBox.isChecked()) {
            acceptCheckBox.setChecked(false);
        }
    }

    private void checkScheduledAlarm() {
        // check if alarm is scheduled
        if (!SharedPrefUtils.isFrequencyUpdateSet(this, false)) {
            ScheduleAlarm alarm = new ScheduleAlarm(this);
            // schedule the update with the saved frequency
            alarm.setAlarm(SharedPrefUtils.getUpdateFrequencyValue(this,
                    Constants.DEFAULT_FREQUENCY_VALUE));
            // Set after scheduling, so later launches skip this branch.
            SharedPrefUtils.setFrequencyUpdateSet(this, true);
        }
    }

    private void setSettingsProvider(boolean isChecked) {
        ContentValues cV = new ContentValues();
        cV.put("isEnabled", isChecked ? 1 : 0);
        // Targets row 1 under the settings path; the two null arguments apply no selection filter.
        getContentResolver().update(
                Uri.parse(Constants.CONTENT_URI + "/settings/1"),
                cV,
                null,
                null);
    }
}
