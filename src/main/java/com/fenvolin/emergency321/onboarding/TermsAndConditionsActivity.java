/*
 * Shows the terms and keeps the accept button inert until the scroll view reaches the very end.
 * Both the scroll listener and a one-time layout check use isScrollFinished and call enableAccept,
 * which restyles the screen and attaches the click handler. Accepting records flags in
 * SharedPrefUtils. It then either just closes, when the terms were already accepted, or opens
 * EnableActivity on first acceptance. Back closes the task.
 */
package com.fenvolin.emergency321.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.SharedPrefUtils;

public class TermsAndConditionsActivity extends AppCompatActivity {

    NestedScrollView tncScroll;
    View tncLayout, tncBottomLayout, btnAccept;
    ImageView imAccept;
    TextView tvAccept;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initialize();
        // After the first layout the content size is known; content that already ends at the
        // view's bottom produces no scroll event, so this check covers that case. The listener
        // removes itself because global layout fires on every layout pass.
        tncScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tncScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (isScrollFinished()) {
                    enableAccept();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initialize() {
        setContentView(R.layout.activity_terms_and_conditions);
        context = this;
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.one_ui_window_bg));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        tncScroll = findViewById(R.id.tnc_scroll);
        tncLayout = findViewById(R.id.tnc_layout);
        tncBottomLayout = findViewById(R.id.tnc_bottom_layout);
        imAccept = findViewById(R.id.im_accept);
        tvAccept = findViewById(R.id.tv_accept);
        btnAccept = findViewById(R.id.btn_accept);

        // Fires on every scroll change. Once the end is reached, each further event calls
        // enableAccept again, which replaces the click listener with an equal one.
        tncScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!isScrollFinished()) {
                    return;
                } else {
                    enableAccept();
                }
            }
        });

    }

    private boolean isScrollFinished() {
        // The end is reached when the last child's bottom equals the visible height plus the
        // scroll offset. For example, bottom 2400 with height 800 and scrollY 1600 gives 0. The
        // test is exact equality.
        return tncScroll.getChildAt(tncScroll.getChildCount() - 1).getBottom()
                - (
                tncScroll.getHeight() + tncScroll.getScrollY()) == 0;
    }

    private void enableAccept() {
        tvAccept.setTextColor(ContextCompat.getColor(context, R.color.one_ui_primary));
        imAccept.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.one_ui_primary));
        tncLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corners));
        tncBottomLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.one_ui_window_bg));
        btnAccept.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_rectangle_enabled));
        // Until this runs, this class sets no click listener on the button.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean termsAndConditionsAccepted = SharedPrefUtils.getTermsAndConditionsAccepted(context, false);
                // Already accepted: set the force flag and finish, returning to whatever launched
                // this screen. First time: mark the terms accepted and open EnableActivity. This
                // activity is not finished here, but when it is launched with
                // FLAG_ACTIVITY_NO_HISTORY, as from the age screen, it leaves no back-stack entry
                // behind.
                if (termsAndConditionsAccepted) {
                    SharedPrefUtils.setShouldForceTnc(context, true);
                    finish();
                } else {
                    SharedPrefUtils.setTermsAndConditionsAccepted(context, true);
                    SharedPrefUtils.setShouldForceTnc(context, true);
                    final Intent intent = new Intent(context, EnableActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnAccept.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, finishAffinity closes this activity and those below it
        // in the task with the same affinity, so going back here exits instead of returning to the
        // previous screen.
        finishAffinity();
    }
}
