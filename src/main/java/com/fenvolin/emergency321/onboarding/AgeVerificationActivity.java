/*
 * Asks the user for a birth date through three drop-down pickers for month, day and year, and lets
 * them go on to the terms screen only once that date is a real date at least 13 years past. Each
 * label click toggles its RecyclerView open or closed. Each DateAdapter gets its list, its label,
 * its recycler, its placeholder text and this activity as the Listeners callback. onDateSelected
 * reads the three labels, builds a year-month-day string and checks it with isValid, which sets
 * isDateValid and styles the submit button. The submit click reads isDateValid, records the check
 * in SharedPrefUtils and moves on.
 */
package com.fenvolin.emergency321.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.emergency321.Listeners;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.SharedPrefUtils;
import com.fenvolin.emergency321.adapters.DateAdapter;
import com.fenvolin.emergency321.models.ContactDistance;
import com.fenvolin.emergency321.models.Industry;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;

public class AgeVerificationActivity extends AppCompatActivity implements Listeners {

    private TextView textViewMonth, textViewDay, textViewYear, textViewSubmit;
    private LinearLayout layoutSubmit;
    private final ArrayList<String> monthList = new ArrayList<>();
    private final ArrayList<String> dayList = new ArrayList<>();
    private final ArrayList<String> yearList = new ArrayList<>();
    /**
     * Open state of each picker list, flipped on every click of its label; all start false, so the
     * first click opens the list.
     */
    private boolean showMonthList, showDayList, showYearList;
    private RecyclerView recyclerMonth, recyclerDay, recyclerYear;
    private Context context;
    /**
     * Gate for the submit click: only onDateSelected sets it true, after isValid passes, and
     * opening any list sets it false again.
     */
    private boolean isDateValid = false;
    /**
     * Last string built by onDateSelected, in the year-month-day order that isValid's pattern
     * expects.
     */
    private String dateValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_age_verification);
        context = this;
        layoutSubmit = findViewById(R.id.layoutSubmit);
        recyclerMonth = findViewById(R.id.recyclerMonth);
        recyclerDay = findViewById(R.id.recyclerDay);
        recyclerYear = findViewById(R.id.recyclerYear);
        textViewMonth = findViewById(R.id.tv_month);
        textViewDay = findViewById(R.id.tv_day);
        textViewYear = findViewById(R.id.tv_year);
        textViewSubmit = findViewById(R.id.tv_submit);

        // Does nothing until a valid date has been confirmed. The activity finishes before it
        // launches the terms screen, and FLAG_ACTIVITY_NO_HISTORY keeps that screen off the back
        // stack once the user moves on from it.
        textViewSubmit.setOnClickListener(v -> {
            if(isDateValid) {
                SharedPrefUtils.setAgeVerified(context, true);
                finish();
                final Intent intent = new Intent(context, TermsAndConditionsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });
        textViewMonth.setOnClickListener(v -> {
            // Opening a list puts the placeholder text back on its label, which onDateSelected
            // treats as not yet chosen, so the date can't be submitted until it is picked again.
            showMonthList = !showMonthList;
            if (showMonthList) {
                textViewMonth.setText(getString(R.string.month));
                isDateValid = false;
                recyclerMonth.setVisibility(View.VISIBLE);
                textViewMonth.setBackgroundResource(R.drawable.bg_rounded_rectangle_no_bottom_with_arrow);
            } else {
                // Closing only hides the list and leaves the label text as it is, so closing
                // without a pick leaves the placeholder and the date cannot be submitted.
                recyclerMonth.setVisibility(View.INVISIBLE);
                textViewMonth.setBackgroundResource(R.drawable.bg_rounded_rectangle_with_arrow);

            }
        });

        textViewDay.setOnClickListener(v -> {
            // Same toggle as the month label, for the day list.
            showDayList = !showDayList;
            if (showDayList) {
                textViewDay.setText(getString(R.string.day));
                isDateValid = false;
                recyclerDay.setVisibility(View.VISIBLE);
                textViewDay.setBackgroundResource(R.drawable.bg_rounded_rectangle_no_bottom_with_arrow);

            } else {
                recyclerDay.setVisibility(View.INVISIBLE);
                textViewDay.setBackgroundResource(R.drawable.bg_rounded_rectangle_with_arrow);

            }
        });

        textViewYear.setOnClickListener(v -> {
            showYearList = !showYearList;
            if (showYearList) {
                textViewYear.setText(getString(R.string.year));
                isDateValid = false;
                recyclerYear.setVisibility(View.VISIBLE);
                textViewYear.setBackgroundResource(R.drawable.bg_rounded_rectangle_no_bottom_with_arrow);

            } else {
                recyclerYear.setVisibility(View.INVISIBLE);
                textViewYear.setBackgroundResource(R.drawable.bg_rounded_rectangle_with_arrow);
            }
        });

        final LinearLayoutManager linearLayoutMonth = new LinearLayoutManager(this);
        final LinearLayoutManager linearLayoutDay = new LinearLayoutManager(this);
        final LinearLayoutManager linearLayoutYear = new LinearLayoutManager(this);

        // The placeholder passed to each adapter is the same string that onDateSelected compares
        // against to decide whether a value is still unchosen.
        final DateAdapter monthAdapter = new DateAdapter(monthList, textViewMonth, recyclerMonth, getString(R.string.month), AgeVerificationActivity.this);
        final DateAdapter dayAdapter = new DateAdapter(dayList, textViewDay, recyclerDay, getString(R.string.day), AgeVerificationActivity.this);
        final DateAdapter yearAdapter = new DateAdapter(yearList, textViewYear, recyclerYear, getString(R.string.year), AgeVerificationActivity.this);

        recyclerMonth.setLayoutManager(linearLayoutMonth);
        recyclerDay.setLayoutManager(linearLayoutDay);
        recyclerYear.setLayoutManager(linearLayoutYear);

        recyclerMonth.setAdapter(monthAdapter);
        recyclerDay.setAdapter(dayAdapter);
        recyclerYear.setAdapter(yearAdapter);

        // The lists are filled after the adapters are attached. Month and day entries are
        // zero-padded to two digits.
        populateMonthList();
        populateDayList();
        populateYearList();
    }
    /**
     * Adds 01 to 09 and then 10 to 12, twelve entries in all.
     */
    private void populateMonthList() {
        int month;
        for (month = 1; month <= 9; month++) {
            monthList.add("0" + month);
        }
        for (month = 10; month <= 12; month++) {
            monthList.add(String.valueOf(month));
        }
    }
    /**
     * Always lists 31 days whatever the month, so an impossible pair such as day 31 with month 04
     * is left for isValid to reject.
     */
    private void populateDayList() {
        int dayOfMonth;
        for (dayOfMonth = 1; dayOfMonth <= 9; dayOfMonth++) {
            dayList.add("0" + dayOfMonth);
        }
        for (dayOfMonth = 10; dayOfMonth <= 31; dayOfMonth++) {
            dayList.add(String.valueOf(dayOfMonth));
        }
    }
    private void populateYearList() {
        // The loop runs from currentYear-13 down to currentYear-150 inclusive, which gives 138
        // entries with the youngest allowed year first.
        final int currentYear = LocalDate.now().getYear();
        int year;

        // Only years for users aged at least 13, newest first
        for (year = currentYear - 13; year >= currentYear - 150; year--) {
            yearList.add(String.valueOf(year));
        }
    }

    @Override
    public void onDateSelected() {
        // The labels are read 100 ms later on a Handler tied to the calling thread's looper, not
        // when the method is called. If any label still shows its placeholder, compared ignoring
        // case, nothing changes: the submit button keeps its previous look, and isDateValid keeps
        // the false value that opening a list already set.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if(!textViewMonth.getText().toString().equalsIgnoreCase(getString(R.string.month)) && !textViewDay.getText().toString().equalsIgnoreCase(getString(R.string.day)) && !textViewYear.getText().toString().equalsIgnoreCase(getString(R.string.year))) {
                // For example, labels 04 and 31 and a year give "year-04-31", which isValid
                // rejects because April has no 31st.
                dateValue = textViewYear.getText().toString() + "-" + textViewMonth.getText().toString() + "-"+ textViewDay.getText().toString();
                boolean validDate = isValid(dateValue);
                if(validDate) {
                    // Valid date: filled background, white text and both views clickable. The else
                    // branch reverses each of these.
                    layoutSubmit.setBackgroundResource(R.drawable.bg_rounded_rectangle_filled);
                    textViewSubmit.setTextColor(getResources().getColor(R.color.white, null));
                    layoutSubmit.setClickable(true);
                    textViewSubmit.setClickable(true);
                    isDateValid = true;
                } else {
                    layoutSubmit.setBackgroundResource(R.drawable.bg_rounded_rectangle_disabled);
                    textViewSubmit.setTextColor(getResources().getColor(R.color.disabled_text, null));
                    layoutSubmit.setClickable(false);
                    textViewSubmit.setClickable(false);
                    isDateValid = false;
                }
            }
        }, 100);
    }

    /**
     * Returns true only when dateStr names a real calendar date at least 13 years before today.
     */
    public static boolean isValid (String dateStr) {

        Boolean valid = true;
        try {
            // "uuuu-M-d" accepts one- or two-digit month and day, so the zero-padded labels parse.
            // STRICT resolving rejects day 29 with month 02 unless the year is a leap year, and
            // the DateTimeParseException it throws lands in the catch.
            final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT);
            final LocalDate date = LocalDate.parse(dateStr, formatter);
            // The year list starts 13 years back, but a birthday later in that year is not yet
            // 13 years past.
            valid = !date.plusYears(13).isAfter(LocalDate.now());
        } catch (DateTimeParseException e) {
            e.printStackTrace();
            // A string that fails to parse or resolve is reported as invalid rather than thrown to
            // the caller.
            valid = false;
        }
        return valid;
    }

    /**
     * The Listeners callbacks from here to the end of the class are empty; only onDateSelected
     * does anything on this screen.
     */
    @Override
    public void onServiceListUpdate(List<Industry> services) {
    }

    @Override
    public void onServiceSelected(int serviceId, Industry industry) {
    }

    @Override
    public void onLocationClicked(List<ContactDistance> contacts, int position, String contactName) {
    }

    @Override
    public void callEmergencyHotline(int id, String number, String name, String city) {
    }

    @Override
    public void onResultsClicked(View v, int position) {
    }

    @Override
    public void onShareButtonClicked(String link) {
    }
}
