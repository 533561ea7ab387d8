/*
 * Static helpers shared by the screens: connectivity and location-provider checks, a
 * bottom-anchored dialog builder keyed by a dialog type, and bottom padding that keeps snackbars
 * above the navigation bar. There are also text assembly for sharing, checks for whether given
 * packages are installed, and screen-size queries. No method keeps state between calls; each reads
 * what it needs from the Context or Resources it is given. Some paths cast the Context to
 * Activity, so their callers must pass an Activity.
 */
package com.fenvolin.emergency321.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.fenvolin.emergency321.Constants;
import com.fenvolin.emergency321.R;
import com.fenvolin.emergency321.SettingsActivity;

import java.util.List;
import java.util.stream.Collectors;

public class Util {

    private static final boolean isDebug = false;
    private static final String SAMSUNG321TAG = "SAMSUNG321: ";

    /**
     * Private so the class is only used through its static methods.
     */
    private Util() {
    }

    public static void log(String TAG, String message) {
    }

    public static void logError(String TAG, String error) {
        // Prefixes the message with a fixed tag string before writing it at error level.
        Log.e(TAG, SAMSUNG321TAG + " " + error);
    }

    public static boolean isInternetConnected(Context context) {
        boolean isInternetConnected = false;
        boolean isOnline;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The legacy NetworkInfo and the NetworkCapabilities of the same active network are both
        // read; either may be null when no network is active, and then the result is false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

        if (networkInfo != null && networkInfo.isConnected()) {
            isOnline = true;
        } else {
            isOnline = false;
        }

        // Connected only if the active network is also validated
        if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if (isOnline) {
                isInternetConnected = true;
            } else {
                isInternetConnected = false;
            }
        }

        // Returns false with no active network, with a connected but unvalidated network, or with
        // a validated one whose NetworkInfo is not connected.
        return isInternetConnected;
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only whether the user has the GPS provider switched on, not whether a fix is
        // available.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Same check for the network location provider, which can be on while GPS is off.
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Builds a full-width dialog anchored to the bottom, using R.layout.dialog. The enable-321,
     * no-connection and no-location types cannot be cancelled by back or an outside tap. The last
     * two show the Settings button; any other type hides it.
     */
    public static AlertDialog showAlertDialog(final int type,
                                              final String header,
                                              final String message,
                                              final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setView(R.layout.dialog);
        final AlertDialog alertDialog = dialogBuilder.create();
        // The dialog is shown before the views are looked up because its content, including
        // R.layout.dialog, is only created on first show; the lookups below would find nothing
        // earlier.
        alertDialog.show();
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final TextView THEADER = alertDialog.getWindow().findViewById(R.id.tv_dialog_header);
        final TextView TBODY = alertDialog.getWindow().findViewById(R.id.tv_dialog_body);
        final TextView TDISMISS = alertDialog.getWindow().findViewById(R.id.tv_dialog_dismiss);
        final TextView TSETTINGS = alertDialog.getWindow().findViewById(R.id.tv_dialog_settings);
        final View DIVIDER = alertDialog.getWindow().findViewById(R.id.dialog_divider);
        final View SETTINGS_LAYOUT = alertDialog.getWindow().findViewById(R.id.layout_dialog_settings);

        final Window WINDOW = alertDialog.getWindow();
        final WindowManager.LayoutParams WLP = WINDOW.getAttributes();

        // Gravity and width go through the window attributes after show, so the dialog spans the
        // screen width and sits at the bottom edge.
        WLP.gravity = Gravity.BOTTOM;
        WLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        WINDOW.setAttributes(WLP);

        View.OnClickListener buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both buttons and uses the type captured from the enclosing
                // call to decide what each tap does.
                int id = v.getId();
                if (id == R.id.tv_dialog_dismiss) {
                    alertDialog.dismiss();

                    // The enable-321 dialog closes the calling screen on dismiss, so context must
                    // be an Activity for it.
                    if (Constants.DIALOG_TYPE_ENABLE321 == type) {
                        ((Activity) context).finish();
                    } else if (Constants.DIALOG_TYPE_NO_LOCATION == type) {
                        Toast.makeText(context, "Please turn on Location in Settings", Toast.LENGTH_LONG).show();
                    } else if (Constants.DIALOG_TYPE_NO_CONNECTION == type) {
                        Toast.makeText(context, "Please connect to the internet in Settings", Toast.LENGTH_LONG).show();
                    }
                } else if (id == R.id.tv_dialog_settings) {
                    Intent settingsintent = null;
                    if (Constants.DIALOG_TYPE_NO_LOCATION == type) {
                        settingsintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    } else if (Constants.DIALOG_TYPE_NO_CONNECTION == type) {
                        // A missing connection sends the user to the Wi-Fi settings screen.
                        settingsintent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    } else if (Constants.DIALOG_TYPE_ENABLE321 == type) {
                        // The enable-321 dialog opens the in-app settings screen with
                        // REQUEST_SETTINGS, which the caller's onActivityResult receives.
                        // settingsintent stays null, so nothing else starts.
                        Intent intent = new Intent(context, SettingsActivity.class);
                        ((Activity) context).startActivityForResult(intent, Constants.REQUEST_SETTINGS);
                    }

                    if (settingsintent != null)
                        context.startActivity(settingsintent);
                }
            }
        };

        THEADER.setText(header);
        TBODY.setText(message);

        TDISMISS.setOnClickListener(buttonListener);
        TSETTINGS.setOnClickListener(buttonListener);

        if (Constants.DIALOG_TYPE_NO_CONNECTION == type || Constants.DIALOG_TYPE_NO_LOCATION == type ||
                Constants.DIALOG_TYPE_ENABLE321 == type) {
            // For the enable-321 dialog the Settings views keep whatever visibility the layout
            // gives them.
            if (Constants.DIALOG_TYPE_ENABLE321 != type) {
                TSETTINGS.setVisibility(View.VISIBLE);
                DIVIDER.setVisibility(View.VISIBLE);
                SETTINGS_LAYOUT.setVisibility(View.VISIBLE);
            }
            alertDialog.setCancelable(false);
        } else {
            TSETTINGS.setVisibility(View.GONE);
            DIVIDER.setVisibility(View.GONE);
            SETTINGS_LAYOUT.setVisibility(View.GONE);
        }

        // The dialog is already visible when returned; the caller can keep it to dismiss it later.
        return alertDialog;
    }

    public static void initSnackbarLayout(Resources resources, View SNACKBAR_VIEW, TextView SNACKBAR_TEXT_VIEW) {
        CoordinatorLayout.LayoutParams snackbarLayoutParams =
                (CoordinatorLayout.LayoutParams) SNACKBAR_VIEW.getLayoutParams();

        // Looks up the platform's navigation bar height dimension by name; if the name is not
        // found the id is 0 and getDimensionPixelSize throws Resources.NotFoundException.
        @SuppressLint("DiscouragedApi") int navbar_height_id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navbarHeight = resources.getDimensionPixelSize(navbar_height_id);

        // Subtracting the text view's own bottom padding keeps the text the navigation bar's
        // height above the bottom: with a 48 px bar and 16 px text padding the snackbar gets 32
        // px.
        int snackbarLayoutPaddingBottom = navbarHeight - SNACKBAR_TEXT_VIEW.getPaddingBottom();

        SNACKBAR_VIEW.setPadding(SNACKBAR_VIEW.getPaddingLeft(),
                SNACKBAR_VIEW.getPaddingTop(),
                SNACKBAR_VIEW.getPaddingRight(),
                snackbarLayoutPaddingBottom);

        SNACKBAR_VIEW.setLayoutParams(snackbarLayoutParams);
    }

    /**
     * Joins lines with newlines: the app name, then the number, then each message line. A null or
     * empty list gives just name and number, for example "App\n321"; messages ["a","b"] with
     * number "321" give "App\n321\na\nb", and with an empty number the number line is left out.
     */
    static public String generateTextForSharing(String APP_NAME, String NUMBER, List<String> MESSAGE) {
        if (MESSAGE == null) {
            return  APP_NAME + "\n" + NUMBER;
        } else if (MESSAGE.isEmpty()) {
            return  APP_NAME + "\n" + NUMBER;
        } else {
            if (TextUtils.isEmpty(NUMBER))
                return APP_NAME + "\n" + MESSAGE.stream().collect(Collectors.joining("\n"));
            return APP_NAME + "\n" + NUMBER + "\n" + MESSAGE.stream().collect(Collectors.joining("\n"));
        }
    }

    public static boolean isFacebookMessengerInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // the method tells installed from not installed; the stack trace is printed and false
            // returned.
            pm.getPackageInfo("com.facebook.orca", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFacebookMessengerLiteInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Same check for a different package name.
            pm.getPackageInfo("com.facebook.mlite", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isTablet(Context context){
        // Masks out the screen size bucket and treats large and xlarge as tablet; small and normal
        // screens return false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Returns the default display's width in pixels from the system resources; the context is
        // cast to Activity above, so a non-Activity context throws ClassCastException.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
