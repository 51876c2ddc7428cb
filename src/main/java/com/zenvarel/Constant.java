/*
 * Static fields here are read and written directly by the screens, with no object to own them.
 * LoginActivity fills userId and the screen size in its onCreate, and removeUserDetail undoes the
 * sign-in. Network calls share one Volley queue, built lazily on first use. The dialog and
 * full-screen ad helpers are one-shot calls that keep no state of their own.
 */
package com.zenvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;

/**
 * State shared by the screens: the signed-in user, the screen size, the ad ids and the common
 * dialogs.
 */
public class Constant {
    /**
     * Preferences file and key for the signed-in id: LoginActivity reads and writes them, and
     * removeUserDetail clears the whole file.
     */
    public static final String PREF_USER = "user_detail";
    public static final String KEY_USER_ID = "user_id";

    public static Typeface font = Typeface.DEFAULT;
    public static int screenWidth, screenHeight;
    public static String userId;
    public static String balance = "0";
    public static String incomeType = "Points";

    /**
     * Passed to setCancelable in showErrorDialog; false means back or a touch outside doesn't
     * close the dialog, only its OK button does.
     */
    public static boolean isDialogCancelable = false;
    public static boolean isAdsClickable = true;
    public static boolean isClickedOnFullScreen = false;

    /** Ad unit ids; null until they are set, and then no ad is asked for. */
    public static JSONArray bannerIds, fullScreenIds;

    public static final String internetErrorTitle = "No Internet Connection";
    public static final String internetErrorMessage = "Please check your internet connection and try again.";
    public static final String exceptionErrorTitle = "Something Went Wrong";
    public static final String exceptionErrorMessage = "Could not get a valid reply from the server. Please try again later.";

    private static RequestQueue requestQueue;

    /** The app's one request queue, so its dispatcher threads are started only once. */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context keeps the queue, which outlives any one screen, from holding
            // an activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Null when no network is active; a network that exists but is still connecting also
        // counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showErrorDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isDialogCancelable)
                .setPositiveButton("OK", null)
                .show();
    }

    /** Signs the user out: clears the stored user and the id in memory. */
    public static void removeUserDetail(Context context) {
        // Clears every key in the file, not only KEY_USER_ID; apply changes the in-memory
        // preferences at once and writes to disk in the background.
        context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE).edit().clear().apply();
        // Without this the in-memory id would outlive the stored one until LoginActivity next
        // reads the preferences.
        userId = null;
    }

    /** Asks for the full-screen ad at that index of fullScreenIds, when the ids are set. */
    public static void ShowFullScreenAds(Activity activity, int index) {
        if (fullScreenIds == null) {
            return;
        }
        try {
            InterstitialAd interstitialAd = new InterstitialAd(activity);
            // An index past the end of the array makes getString throw JSONException, which is
            // caught below, so no ad is requested.
            interstitialAd.setAdUnitId(fullScreenIds.getString(index));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
