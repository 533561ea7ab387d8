/*
 * A non-cancelable bottom dialog that reuses R.layout.dialog to ask for a rating of one contact.
 * init hides the settings row and scroll area, shows the list and subheader, and fills the list
 * with three choices. Tapping one logs the matching array_feedback entry to analytics and posts
 * the choice to the server through APIManager. Success shows a thank-you toast; failure shows a
 * snackbar whose Retry action posts the same values again. The error path casts the context to
 * MainActivity, so the dialog must be created with that activity.
 */
package com.fenvolin.emergency321.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.fenvolin.emergency321.MainActivity;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.helpers.APIManager;
import com.fenvolin.emergency321.util.FirebaseAnalyticsUtil;
import com.fenvolin.emergency321.util.Util;

import java.util.HashMap;
import java.util.Map;

public class FeedbackDialog extends AlertDialog {

    private static final String TAG = "FeedbackDialog";

    private final Context context;
    private final int contactId;

    public FeedbackDialog(@NonNull Context context, int contactId) {
        super(context);
        // The original context is kept because the error path casts it to MainActivity, while the
        // dialog's getContext() may return a themed wrapper.
        this.context = context;
        this.contactId = contactId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before init so the lookups find the layout's views.
        setContentView(R.layout.dialog);
        init();
        // Only the dismiss button closes the dialog; back and outside taps are ignored.
        setCancelable(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void init() {
        final ListView LISTVIEW = getWindow().findViewById(R.id.lv_feedback);
        final TextView THEADER = getWindow().findViewById(R.id.tv_dialog_header);
        final TextView TSUBHEADER = getWindow().findViewById(R.id.tv_dialog_subheader);
        final TextView TTEXT = getWindow().findViewById(R.id.tv_dialog_text);
        final View TDISMISS = getWindow().findViewById(R.id.tv_dialog_dismiss);
        final View SCROLLVIEW = getWindow().findViewById(R.id.tnc_scroll);
        final View SETTINGS_LAYOUT = getWindow().findViewById(R.id.layout_dialog_settings);
        final View DIVIDER = getWindow().findViewById(R.id.dialog_divider);

        final Window WINDOW = getWindow();
        final WindowManager.LayoutParams WLP = WINDOW.getAttributes();

        View.OnClickListener buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_dialog_dismiss) {
                    dismiss();
                }
            }
        };

        THEADER.setText(context.getString(R.string.feedback_dialog_title));
        LISTVIEW.setVisibility(View.VISIBLE);
        SCROLLVIEW.setVisibility(View.GONE);
        SETTINGS_LAYOUT.setVisibility(View.GONE);
        TSUBHEADER.setVisibility(View.VISIBLE);
        TTEXT.setVisibility(View.VISIBLE);
        DIVIDER.setVisibility(View.GONE);
        TDISMISS.setOnClickListener(buttonListener);

        WLP.gravity = Gravity.BOTTOM;
        WLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        WINDOW.setAttributes(WLP);

        // The order of these three labels sets the rating number sent: good is 0, average 1, bad
        // 2.
        final String[] items = {
                context.getResources().getString(R.string.feedback_good),
                context.getResources().getString(R.string.feedback_average),
                context.getResources().getString(R.string.feedback_bad)
        };

        // Indexed with the same position as items, so the array needs at least three entries in
        // matching order.
        final String[] feedback = context.getResources().getStringArray(R.array.array_feedback);

        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.feedback_checkbox, items);
        LISTVIEW.setAdapter(adapter);
        LISTVIEW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                  // Tapping average, position 1, logs feedback[1] and posts rating "1" with the
                  // average label as the comment; the dialog stays open.
                  FirebaseAnalyticsUtil.get(getContext()).logFeedbackEvent(feedback[i]);
                  postFeedback(items[i], i, contactId);
              }
        });
    }

    private void postFeedback(final String message, final int choice, final int id) {
        Util.log(TAG, "message = " + message + ", choice = " + choice + ", id=" + id);

        final Map<String, String> params = new HashMap<>();

        // The server receives all three values as strings: the contact id, the rating index and
        // the chosen label.
        params.put("id", Integer.toString(id));
        params.put("rating", Integer.toString(choice));
        params.put("comment", message);

        APIManager.getInstance().postFeedback(getContext(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Util.log(TAG, "Feedback sent!");
                Toast.makeText(getContext(), context.getString(R.string.feedback_thank_you), Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.logError(TAG, "Error posting feedback : " + error.getMessage());

                final Snackbar SNACKBAR = Snackbar
                        .make(((MainActivity) context).getMainContainer(), context.getString(R.string.feedback_error), Snackbar.LENGTH_LONG);

                SNACKBAR.setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry re-runs the whole post with the same values, so a second failure
                        // shows a fresh snackbar with its own Retry.
                        postFeedback(message, choice, id);
                    }
                });

                SNACKBAR.setActionTextColor(context.getResources().getColor(R.color.white));

                final View SNACKBAR_VIEW = SNACKBAR.getView();
                final TextView SNACKBAR_TEXT = SNACKBAR_VIEW.findViewById(R.id.snackbar_text);

                // Lifts the snackbar text above the navigation bar before it is shown.
                Util.initSnackbarLayout(getContext().getResources(), SNACKBAR_VIEW, SNACKBAR_TEXT);

                SNACKBAR.show();
            }
        });
    }
}
