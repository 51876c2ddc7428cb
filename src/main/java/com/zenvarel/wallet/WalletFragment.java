/*
 * Shows the signed-in user's wallet breakdown and refreshes it from the server. onCreateView
 * inflates the layout, sizes icons from Constant.screenWidth, labels each row with
 * Constant.incomeType and, when online, calls getWallet. getWallet posts the user id through the
 * shared Volley queue behind a progress dialog, and parseJSONResponse writes each returned amount
 * into the view fields. Those fields must be assigned before any response arrives, which holds
 * because the first fetch starts only after every field is set. Pull-to-refresh repeats the same
 * fetch, and a banner ad is added below the content.
 */
package com.zenvarel.wallet;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zenvarel.APIC;
import com.zenvarel.Constant;
import com.zenvarel.R;
import com.zenvarel.utils.TextDrawable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment {
    /**
     * View references assigned in onCreateView and later written by parseJSONResponse; a new view
     * creation replaces them all.
     */
    private ImageView ivWallet;
    private TextView lblTotal, txtTotal;
    private TextView txtImpression, txtInstall;
    private ImageView imageViewWelcome, imageViewYour, imageViewFriend, imageViewApp, imageViewPending;
    private TextView txtRefPoints, txtPendingPoints, txtBankPoints, txtAppPoints;
    private TextView txtWelcomePoints, txtYourPoints, txtFriendsPoints;


    /**
     * Android re-creates fragments through a public no-argument constructor, so this must stay
     * even though it does nothing.
     */
    public WalletFragment() {
    }

    //----------------------Load Banner Ad Code Start---------------------------------
    private void initAds(View rootView) {
        // When Constant.isAdsClickable is true this image is hidden but still takes up its space
        // (INVISIBLE, not GONE); otherwise it is shown.
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        if (Constant.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
            }
        });

        //------------------Pull To Refresh-------------------
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Makes sure the layout does not start with its spinner showing.
        swipeRefreshLayout.setRefreshing(false);
        // The listener is wired before onCreateView assigns the text fields, but it only fires on
        // a user swipe after the view is on screen, so those fields exist by then.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because getWallet shows its own progress
                // dialog, which would otherwise overlap it.
                swipeRefreshLayout.setRefreshing(false);

                // Without a connection no request is sent and the amounts already on screen stay
                // as they are.
                if (Constant.isNetworkAvailable(getActivity())) {
                    getWallet(APIC.API_WALLET);
                } else {
                    Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
                }
            }
        });

        // With no banner id list the ad is skipped entirely.
        if (Constant.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                // Uses the entry at index 4 of Constant.bannerIds; if that lookup throws, the
                // catch below logs it and no banner is added, because addView has not yet run.
                adView.setAdUnitId(Constant.bannerIds.getString(4));
                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                // The AdView is created in code and placed into the adView LinearLayout rather
                // than declared in XML.
                LinearLayout llAdView = (LinearLayout) rootView.findViewById(R.id.adView);
                llAdView.addView(adView);
                // Keeps the shared Constant.isClickedOnFullScreen flag true only while the ad's
                // overlay is open, from onAdOpened to onAdClosed.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Constant.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Constant.isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //----------------------Load Banner Ad Code End---------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);

        //------------------Load Banner Ad Code Here-------------------
        initAds(rootView);

        ivWallet = (ImageView) rootView.findViewById(R.id.ivWallet);
        // Layout params are changed before the first layout pass, so no extra layout request is
        // needed. For example, a screenWidth of 1080 gives a 216 px square icon.
        ivWallet.getLayoutParams().width = Constant.screenWidth / 5;
        ivWallet.getLayoutParams().height = Constant.screenWidth / 5;

        lblTotal = (TextView) rootView.findViewById(R.id.lblTotal);
        lblTotal.setTypeface(Constant.font, Typeface.NORMAL);
        lblTotal.setText("Current Amount");
        txtTotal = (TextView) rootView.findViewById(R.id.txtTotal);
        txtTotal.setTypeface(Constant.font, Typeface.NORMAL);
        // setTextSize(float) takes scaled pixels; with integer division a width of 1080 gives 54
        // sp, and 1079 gives 53.
        txtTotal.setTextSize(Constant.screenWidth / 20);

        ImageView imageViewImpression = (ImageView) rootView.findViewById(R.id.imageViewImpression);
        // The small row icons use a tenth of the screen width, half the size of the summary icons:
        // 108 px on a 1080 px screen.
        imageViewImpression.getLayoutParams().width = Constant.screenWidth / 10;
        imageViewImpression.getLayoutParams().height = Constant.screenWidth / 10;
        TextView lblImpression = (TextView) rootView.findViewById(R.id.lblImpression);
        // Every row label is a fixed word followed by Constant.incomeType, so the shown unit
        // changes with that one value.
        lblImpression.setText("Impression " + Constant.incomeType);
        lblImpression.setTypeface(Constant.font, Typeface.NORMAL);
        txtImpression = (TextView) rootView.findViewById(R.id.txtImpression);
        txtImpression.setTypeface(Constant.font, Typeface.NORMAL);

        ImageView imageViewInstall = (ImageView) rootView.findViewById(R.id.imageViewInstall);
        imageViewInstall.getLayoutParams().width = Constant.screenWidth / 10;
        imageViewInstall.getLayoutParams().height = Constant.screenWidth / 10;
        TextView lblInstall = (TextView) rootView.findViewById(R.id.lblInstall);
        lblInstall.setText("Install " + Constant.incomeType);
        lblInstall.setTypeface(Constant.font, Typeface.NORMAL);
        txtInstall = (TextView) rootView.findViewById(R.id.txtInstall);
        txtInstall.setTypeface(Constant.font, Typeface.NORMAL);

        imageViewWelcome = (ImageView) rootView.findViewById(R.id.imageViewWelcome);
        imageViewWelcome.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewWelcome.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewYour = (ImageView) rootView.findViewById(R.id.imageViewYour);
        imageViewYour.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewYour.getLayoutParams().height = Constant.screenWidth / 5;

        ImageView imageViewRef = (ImageView) rootView.findViewById(R.id.imageViewRef);
        imageViewRef.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewRef.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewFriend = (ImageView) rootView.findViewById(R.id.imageViewFriend);
        imageViewFriend.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewFriend.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewApp = (ImageView) rootView.findViewById(R.id.imageViewApp);
        imageViewApp.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewApp.getLayoutParams().height = Constant.screenWidth / 5;

        imageViewPending = (ImageView) rootView.findViewById(R.id.imageViewPending);
        imageViewPending.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewPending.getLayoutParams().height = Constant.screenWidth / 5;

        ImageView imageViewBank = (ImageView) rootView.findViewById(R.id.imageViewBank);
        imageViewBank.getLayoutParams().width = Constant.screenWidth / 5;
        imageViewBank.getLayoutParams().height = Constant.screenWidth / 5;

        txtRefPoints = (TextView) rootView.findViewById(R.id.txtRefPoints);
        txtRefPoints.setTypeface(Constant.font, Typeface.BOLD);
        txtPendingPoints = (TextView) rootView.findViewById(R.id.txtPendingPoints);
        txtPendingPoints.setTypeface(Constant.font, Typeface.BOLD);
        txtBankPoints = (TextView) rootView.findViewById(R.id.txtBankPoints);
        txtBankPoints.setTypeface(Constant.font, Typeface.BOLD);
        txtAppPoints = (TextView) rootView.findViewById(R.id.txtAppPoints);
        txtAppPoints.setTypeface(Constant.font, Typeface.BOLD);

        txtWelcomePoints = (TextView) rootView.findViewById(R.id.txtWelcomePoints);
        txtWelcomePoints.setTypeface(Constant.font, Typeface.NORMAL);
        txtYourPoints = (TextView) rootView.findViewById(R.id.txtYourPoints);
        txtYourPoints.setTypeface(Constant.font, Typeface.BOLD);
        txtFriendsPoints = (TextView) rootView.findViewById(R.id.txtFriendsPoints);
        txtFriendsPoints.setTypeface(Constant.font, Typeface.BOLD);

        TextView lblWelcomePoints = (TextView) rootView.findViewById(R.id.lblWelcomePoints);
        lblWelcomePoints.setTypeface(Constant.font, Typeface.BOLD);
        lblWelcomePoints.setText("Welcome " + Constant.incomeType);

        TextView lblPendingPoints = (TextView) rootView.findViewById(R.id.lblPendingPoints);
        lblPendingPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblPendingPoints.setText("Pending " + Constant.incomeType);

        TextView lblYourPoints = (TextView) rootView.findViewById(R.id.lblYourPoints);
        lblYourPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblYourPoints.setText("Self " + Constant.incomeType);


        TextView lblFriendsPoints = (TextView) rootView.findViewById(R.id.lblFriendsPoints);
        lblFriendsPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblFriendsPoints.setText("Team " + Constant.incomeType);

        TextView lblBankPoints = (TextView) rootView.findViewById(R.id.lblBankPoints);
        lblBankPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblBankPoints.setText("Recharge " + Constant.incomeType);

        TextView lblAppPoints = (TextView) rootView.findViewById(R.id.lblAppPoints);
        lblAppPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblAppPoints.setText("Extra Self Earn " + Constant.incomeType);

        TextView lblRefPoints = (TextView) rootView.findViewById(R.id.lblRefPoints);
        lblRefPoints.setTypeface(Constant.font, Typeface.BOLD);
        lblRefPoints.setText("Level Income " + Constant.incomeType);


        // The root view must be focusable in touch mode and hold focus to receive key events for
        // the listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                }
                // Returning false leaves every key, Back included, to the default handling.
                return false;
            }
        });

        // The first load runs last, after every field used by parseJSONResponse has been assigned.
        if (Constant.isNetworkAvailable(getActivity())) {
            getWallet(APIC.API_WALLET);
        } else {
            Constant.showErrorDialog(getActivity(), Constant.internetErrorTitle, Constant.internetErrorMessage);
        }
        return rootView;
    }


    /**
     * Expects a JSON object with a "status" string. If status is missing or the text is not JSON,
     * a JSONException is thrown and the generic error dialog is shown. Each amount key is
     * optional, and a missing key leaves that field's previous text.
     */
    private void parseJSONResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            // Only "success" fills the screen; "fail" and any other status behave the same way and
            // show only the server's message, if there is one.
            if (res.getString("status").equals("success")) {
                if (res.has("total_credit")) {
                    // Also stored in the shared Constant.balance, but only when the key is
                    // present, so an older balance survives a reply without it.
                    Constant.balance = res.getString("total_credit");
                    // The rupee symbol comes from resources and is joined with a space:
                    // total_credit "150" shows as the symbol followed by " 150".
                    txtTotal.setText(getString(R.string.rupee_symbol) + " " + Constant.balance);
                }
                if (res.has("impression")) {
                    // getString also converts a JSON number to text, so a value of 12.5 shows as
                    // "12.5".
                    txtImpression.setText(getString(R.string.rupee_symbol) + " " + res.getString("impression"));
                }
                if (res.has("install")) {
                    txtInstall.setText(getString(R.string.rupee_symbol) + " " + res.getString("install"));
                }
                if (res.has("welcome_coin")) {
                    txtWelcomePoints.setText(getString(R.string.rupee_symbol) + " " + res.getString("welcome_coin"));
                    // Besides the text, the value is drawn as text on a rounded-rectangle drawable
                    // in colorBlackAA and set as the row's image.
                    imageViewWelcome.setImageDrawable(TextDrawable.builder().buildRoundRect(res.getString("welcome_coin"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA), 50));
                }
                if (res.has("my_credit")) {
                    txtYourPoints.setText(res.getString("my_credit"));
                    // Here the value is drawn on a round drawable in colorBlackAA instead of a
                    // rounded rectangle.
                    imageViewYour.setImageDrawable(TextDrawable.builder().buildRound(res.getString("my_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA)));
                }
                if (res.has("referral_credit")) {
                    // Level income updates only its text; its image keeps whatever the layout set.
                    txtRefPoints.setText(res.getString("referral_credit"));
                }
                if (res.has("friend_credit")) {
                    txtFriendsPoints.setText(res.getString("friend_credit"));
                    imageViewFriend.setImageDrawable(TextDrawable.builder().buildRoundRect(res.getString("friend_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA), 50));
                }
                if (res.has("install_credit")) {
                    txtAppPoints.setText(res.getString("install_credit"));
                    imageViewApp.setImageDrawable(TextDrawable.builder().buildRound(res.getString("install_credit"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA)));
                }
                if (res.has("total_withdrawal")) {
                    // This value fills txtBankPoints and is also drawn into imageViewPending.
                    txtBankPoints.setText(res.getString("total_withdrawal"));
                    imageViewPending.setImageDrawable(TextDrawable.builder().buildRound(res.getString("total_withdrawal"), ContextCompat.getColor(getActivity(), R.color.colorBlackAA)));
                }
                if (res.has("pending_withdrawal")) {
                    // Pending withdrawal updates only its text field.
                    txtPendingPoints.setText(res.getString("pending_withdrawal"));
                }

                if (res.has("message")) {
                    // A successful reply may still carry a message, which appears as a short toast
                    // after the fields are filled.
                    Toast.makeText(getActivity(), res.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (res.getString("status").equals("fail")) {
                if (res.has("message")) {
                    // With no "message" key in a non-success reply, nothing is shown and the
                    // screen keeps its old values.
                    Constant.showErrorDialog(getActivity(), "Response From Server", res.getString("message"));
                }
            } else {
                if (res.has("message")) {
                    Constant.showErrorDialog(getActivity(), "Response From Server", res.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed or status-less replies end here, after the stack trace is logged.
            Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }

    //--------------------Volley String Request-----------
    private void getWallet(String url) {
        // A fresh dialog is built for every call; the translucent theme and transparent window
        // background leave only the custom progress layout visible.
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Whether Back or an outside tap can close the dialog depends on
        // Constant.isDialogCancelable; closing it does not cancel the request.
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        // Available only after setContentView above has installed the custom layout.
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.BOLD);

        // The request runs in the background, and Volley delivers both callbacks on the main
        // thread, so they can touch views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before the isAdded check so the dialog never stays open, even when the
                // fragment is gone.
                progressDialog.dismiss();
                // A reply that lands after the fragment has left its activity has no screen to
                // fill.
                if (isAdded()) {
                    parseJSONResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network failures, timeouts and error HTTP statuses all end here with the same
                // generic dialog; the response body is not read.
                if (isAdded()) {
                    Constant.showErrorDialog(getActivity(), Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as the form-encoded POST body matching getBodyContentType; user_id is the
                // only field.
                HashMap<String, String> params = new HashMap<>();
                // Taken from the shared Constant.userId at the moment Volley builds the body.
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // An initial timeout of 0 ms with Volley's default retry count (one retry) and backoff
        // multiplier (1.0), which leaves the timeout unchanged between attempts.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Each refresh adds its request to the app's one shared queue.
        RequestQueue queue = Constant.getRequestQueue(getActivity());
        // add returns at once; the result arrives later through the callbacks above.
        queue.add(strReq);
    }
}
