/*
 * Runs the app's main screen, where nine tappable menu entries each pass a fixed index from 0 to 8
 * to changeViews. changeViews highlights the chosen entry and sets the title, then either swaps a
 * fragment into R.id.container_body, starts another activity or requests a share message. Two
 * form-encoded POST requests go through Volley: a wallpaper list, fetched at creation and again
 * whenever the cached copy in WallpaperFragment.wallpaperItem is missing or empty, and a share
 * message whose response becomes an ACTION_SEND chooser. Shared state lives in static fields: the
 * drawer stored in NavigationDrawer.mDrawerLayout, which onBackPressed reads, and two completion
 * flags that onActivityResult uses to reload the wallet. onCreate must set the layout, store the
 * drawer and build the views before any menu tap, and initViews ends by selecting Home.
 */
package com.zenvarel.menu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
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
import com.google.gson.Gson;
import com.zenvarel.APIC;
import com.zenvarel.Constant;
import com.zenvarel.NavigationDrawer;
import com.zenvarel.R;
import com.zenvarel.faq.FAQFragment;
import com.zenvarel.login.LoginActivity;
import com.zenvarel.network.NetworkFragment;
import com.zenvarel.notification.NotificationFragment;
import com.zenvarel.redeem.TransferPointDetailActivity;
import com.zenvarel.redeem.TransferPointHistoryFragment;
import com.zenvarel.support.SupportActivity;
import com.zenvarel.task.Task;
import com.zenvarel.wallet.WalletFragment;
import com.zenvarel.wallpaper.WallpaperFragment;
import com.zenvarel.wallpaper.WallpaperItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity holding the menu views; every view field is assigned in initViews, so any method that
 * touches them, changeViews above all, must not run before onCreate has called it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Public and static, so it can be set without a reference to this activity; onActivityResult
     * treats it, together with isDownloadCompleted, as a request to reload the wallet and clears
     * it afterwards.
     */
    public static boolean isTaskCompleted = false;
    /**
     * Second reload trigger; either flag alone is enough, and both are reset together once the
     * reload transaction has been committed.
     */
    public static boolean isDownloadCompleted = false;
    /**
     * txtTitle shows the name of the selected entry; txtSignOut removes the stored user details
     * and returns to the login screen.
     */
    private TextView txtTitle,txtSignOut;
    /**
     * Rate button, sized in initViews to a square a tenth of the screen width on each side.
     */
    private ImageView ivRate;

    /**
     * Clickable containers of the nine menu entries; each click handler passes its own fixed
     * index, from Home at 0 through Share at 8, to changeViews.
     */
    private LinearLayout llHome,llWallet,llRequest,llHistory,llGroup,llNotification,llFaq,llSupport,llShare;
    /**
     * Icons of the entries, each a square of screenWidth / 13; changeViews swaps their backgrounds
     * between the ms_ drawable for the selected entry and the mu_ drawable for all others.
     */
    private ImageView ivHome,ivWallet,ivRequest,ivHistory,ivGroup,ivNotification,ivFaq,ivSupport,ivShare;
    /**
     * Labels of the entries, colored colorPrimary when selected and colorPrimaryA otherwise.
     */
    private TextView txtHome,txtWallet,txtRequest,txtHistory,txtGroup,txtNotification,txtFaq,txtSupport,txtShare;
    /**
     * True only during the two seconds after a first back press; appExit reads it to decide
     * whether the next press finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Runs whenever an activity started for a result returns; requestCode, resultCode and data are
     * not inspected, so only the two static flags decide whether the wallet is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // Example: with isTaskCompleted true and isDownloadCompleted false the condition
            // holds, a new WalletFragment replaces the content of R.id.container_body, and both
            // flags end false.
            if(isTaskCompleted || isDownloadCompleted){
                WalletFragment walletFragment = new WalletFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container_body, walletFragment);
                fragmentTransaction.commit();

                // Cleared only after commit returns, so if anything above throws, control jumps to
                // the catch with both flags still set and the next call to onActivityResult tries
                // the reload again.
                isTaskCompleted = false;
                isDownloadCompleted = false;
            }
        }
        catch(Exception ex){
            // Failures here are only logged; the fragment shown before stays in place.
            try{
                ex.printStackTrace();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: the layout must be set before any findViewById, and the drawer must be
     * published in NavigationDrawer.mDrawerLayout before onBackPressed can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Static handle shared with NavigationDrawer; onBackPressed dereferences it without a
        // check, so it has to be assigned here.
        NavigationDrawer.mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        // Starts the wallpaper fetch early; the response arrives later through a Volley callback,
        // so it may not be stored yet when changeViews(0) runs at the end of initViews, and that
        // call then queues another request.
        getWallpaperData(APIC.API_WALLPAPER);

        // Binds every view field and finishes by selecting Home.
        initViews();
    }

    /**
     * Looks up all views, applies the shared Constant.font, installs click handlers and scales
     * icons from Constant.screenWidth; it must run after setContentView and before any call to
     * changeViews.
     */
    private void initViews(){
        txtSignOut = (TextView)findViewById(R.id.txtSignOut);
        txtSignOut.setTypeface(Constant.font, Typeface.NORMAL);
        // Removes the stored user details, opens the login screen and finishes this activity, so
        // pressing back on the login screen does not return here.
        txtSignOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    Constant.removeUserDetail(MainActivity.this);
                    Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intentLogin);
                    MainActivity.this.finish();
            }
        });

        // Its text is replaced by each case of changeViews with the name of the selected entry.
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Constant.font, Typeface.NORMAL);

        ivRate = (ImageView)findViewById(R.id.ivRate);
        // Example: a screenWidth of 1080 gives 1080 / 10 = 108, so the button becomes 108 by 108
        // pixels.
        ivRate.getLayoutParams().height = Constant.screenWidth / 10;
        ivRate.getLayoutParams().width = Constant.screenWidth / 10;
        // Opens the store listing page for this app's own package name.
        ivRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the VIEW intent; the catch only logs it and the screen stays as it was.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                catch(Exception ex){ ex.printStackTrace(); }
            }
        });


        // Every entry below follows the same pattern: a click handler with a fixed index, an icon
        // sized to screenWidth / 13 and a label in the shared font.
        llHome = (LinearLayout)findViewById(R.id.llHome);
        llHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeViews(0);
            }
        });
        ivHome = (ImageView)findViewById(R.id.ivHome);
        // Integer division truncates: a screenWidth of 1080 gives 1080 / 13 = 83 pixels per side.
        ivHome.getLayoutParams().width = Constant.screenWidth / 13;
        ivHome.getLayoutParams().height = Constant.screenWidth / 13;
        txtHome = (TextView)findViewById(R.id.txtHome);
        txtHome.setTypeface(Constant.font, Typeface.NORMAL);

        // Index 1 shows WalletFragment in the content area.
        llWallet = (LinearLayout)findViewById(R.id.llWallet);
        llWallet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeViews(1);
            }
        });
        ivWallet = (ImageView)findViewById(R.id.ivWallet);
        ivWallet.getLayoutParams().width = Constant.screenWidth / 13;
        ivWallet.getLayoutParams().height = Constant.screenWidth / 13;
        txtWallet = (TextView)findViewById(R.id.txtWallet);
        txtWallet.setTypeface(Constant.font, Typeface.NORMAL);

        // Index 2 starts a separate activity instead of loading a fragment.
        llRequest = (LinearLayout)findViewById(R.id.llRequest);
        llRequest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeViews(2);
            }
        });
        ivRequest = (ImageView)findViewById(R.id.ivRequest);
        ivRequest.getLayoutParams().width = Constant.screenWidth / 13;
        ivRequest.getLayoutParams().height = Constant.screenWidth / 13;
        txtRequest = (TextView)findViewById(R.id.txtRequest);
        txtRequest.setTypeface(Constant.font, Typeface.NORMAL);

        // Index 3 shows TransferPointHistoryFragment.
        llHistory = (LinearLayout)findViewById(R.id.llHistory);
        llHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeViews(3);
            }
        });
        ivHistory = (ImageView)findViewById(R.id.ivHistory);
        ivHistory.getLayoutParams().width = Constant.screenWidth / 13;
        ivHistory.getLayoutParams().height = Constant.screenWidth / 13;
        txtHistory = (TextView)findViewById(R.id.txtHistory);
        txtHistory.setTypeface(Constant.font, Typeface.NORMAL);

        // Index 4 shows NetworkFragment.
        llGroup = (LinearLayout)findViewById(R.id.llGroup);
        llGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeViews(4);
            }
        });
        ivGroup = (ImageView)findViewById(R.id.ivGroup);
        ivGroup.getLayoutParams().width = Constant.screenWidth / 13;
        ivGroup.getLayoutParams().height = Constant.screenWidth / 13;
        txtGroup = (TextView)findViewById(R.id.txtGroup);
        txtGroup.setTypeface(Constant.font, Typeface.NORMAL);

        // Index 5 shows NotificationFragment.
        llNotification = (LinearLayout)findViewById(R.id.llNotification);
        llNotification.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeViews(5);
            }
        });
        ivNotification = (ImageView)findViewById(R.id.ivNotification);
        ivNotification.getLayoutParams().width = Constant.screenWidth / 13;
        ivNotification.getLayoutParams().height = Constant.screenWidth / 13;
        txtNotification = (TextView)findViewById(R.id.txtNotification);
        txtNotification.setTypeface(Constant.font, Typeface.NORMAL);

        // Index 6 shows FAQFragment.
        llFaq = (LinearLayout)findViewById(R.id.llFaq);
        llFaq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeViews(6);
            }
        });
        ivFaq = (ImageView)findViewById(R.id.ivFaq);
        ivFaq.getLayoutParams().width = Constant.screenWidth / 13;
        ivFaq.getLayoutParams().height = Constant.screenWidth / 13;
        txtFaq = (TextView)findViewById(R.id.txtFaq);
        txtFaq.setTypeface(Constant.font, Typeface.NORMAL);

        // Index 7 starts SupportActivity.
        llSupport = (LinearLayout)findViewById(R.id.llSupport);
        llSupport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeViews(7);
            }
        });
        ivSupport = (ImageView)findViewById(R.id.ivSupport);
        ivSupport.getLayoutParams().width = Constant.screenWidth / 13;
        ivSupport.getLayoutParams().height = Constant.screenWidth / 13;
        txtSupport = (TextView)findViewById(R.id.txtSupport);
        txtSupport.setTypeface(Constant.font, Typeface.NORMAL);


        // Index 8 requests a share message from the server before anything is shown.
        llShare = (LinearLayout)findViewById(R.id.llShare);
        llShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeViews(8);
            }
        });
        ivShare = (ImageView)findViewById(R.id.ivShare);
        ivShare.getLayoutParams().width = Constant.screenWidth / 13;
        ivShare.getLayoutParams().height = Constant.screenWidth / 13;
        txtShare = (TextView)findViewById(R.id.txtShare);
        txtShare.setTypeface(Constant.font, Typeface.NORMAL);

        // Selects Home on startup, which loads the Task fragment and, if the wallpaper cache is
        // still empty, queues another wallpaper request.
        changeViews(0);
    }

    /**
     * Switches the menu to entry pos, 0 to 8. Every case sets exactly one icon to its ms_ drawable
     * and one label to colorPrimary, and resets the other eight to mu_ and colorPrimaryA, so
     * adding an entry means updating every case. An index outside 0 to 8 changes no highlight and
     * loads no fragment but still calls Constant.ShowFullScreenAds and clears the back stack.
     */
    private void changeViews(int pos){
        // Retries the wallpaper fetch on every menu change until a response with a non-empty
        // content list has been stored, since a failed request leaves the cache unchanged.
        if(WallpaperFragment.wallpaperItem == null || WallpaperFragment.wallpaperItem.content == null || WallpaperFragment.wallpaperItem.content.size() == 0) {
            getWallpaperData(APIC.API_WALLPAPER);
        }

        // Stays null for the entries that start an activity or a request (indexes 2, 7 and 8),
        // which leaves the current fragment in place while only the highlight and title change.
        Fragment fragment = null;
        // Called on every menu change, before the selected case runs.
        Constant.ShowFullScreenAds(this,0);

        switch (pos)
        {
            // Home loads the Task fragment.
            case 0: //Home
                    fragment = new Task();
                    ivHome.setBackgroundResource(R.drawable.ms_home);
                    txtHome.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txtTitle.setText("Home");

                    ivWallet.setBackgroundResource(R.drawable.mu_wallet);
                    txtWallet.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivRequest.setBackgroundResource(R.drawable.mu_request);
                    txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivHistory.setBackgroundResource(R.drawable.mu_history);
                    txtHistory.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivGroup.setBackgroundResource(R.drawable.mu_group);
                    txtGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivNotification.setBackgroundResource(R.drawable.mu_notification);
                    txtNotification.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivFaq.setBackgroundResource(R.drawable.mu_faq);
                    txtFaq.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivSupport.setBackgroundResource(R.drawable.mu_support);
                    txtSupport.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivShare.setBackgroundResource(R.drawable.mu_share);
                    txtShare.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    break;
            case 1: //Wallet
                    fragment = new WalletFragment();
                    ivWallet.setBackgroundResource(R.drawable.ms_wallet);
                    txtWallet.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txtTitle.setText("Wallet");

                    ivHome.setBackgroundResource(R.drawable.mu_home);
                    txtHome.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivRequest.setBackgroundResource(R.drawable.mu_request);
                    txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivHistory.setBackgroundResource(R.drawable.mu_history);
                    txtHistory.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivGroup.setBackgroundResource(R.drawable.mu_group);
                    txtGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivNotification.setBackgroundResource(R.drawable.mu_notification);
                    txtNotification.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivFaq.setBackgroundResource(R.drawable.mu_faq);
                    txtFaq.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivSupport.setBackgroundResource(R.drawable.mu_support);
                    txtSupport.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivShare.setBackgroundResource(R.drawable.mu_share);
                    txtShare.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    break;
            case 2: //Request
                    // Starts the detail activity with fixed extras name=Redeem and type=domestic;
                    // this screen's highlight and title still switch to Request below, so they
                    // read Request when the user comes back.
                    Intent intent = new Intent(this, TransferPointDetailActivity.class);
                    intent.putExtra("name", "Redeem");
                    intent.putExtra("type", "domestic");
                    startActivity(intent);

                    ivRequest.setBackgroundResource(R.drawable.ms_request);
                    txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txtTitle.setText("Request");

                    ivHome.setBackgroundResource(R.drawable.mu_home);
                    txtHome.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivWallet.setBackgroundResource(R.drawable.mu_wallet);
                    txtWallet.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivHistory.setBackgroundResource(R.drawable.mu_history);
                    txtHistory.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivGroup.setBackgroundResource(R.drawable.mu_group);
                    txtGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivNotification.setBackgroundResource(R.drawable.mu_notification);
                    txtNotification.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivFaq.setBackgroundResource(R.drawable.mu_faq);
                    txtFaq.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivSupport.setBackgroundResource(R.drawable.mu_support);
                    txtSupport.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivShare.setBackgroundResource(R.drawable.mu_share);
                    txtShare.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    break;
            case 3: //History
                    fragment = new TransferPointHistoryFragment();
                    ivHistory.setBackgroundResource(R.drawable.ms_history);
                    txtHistory.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txtTitle.setText("History");

                    ivHome.setBackgroundResource(R.drawable.mu_home);
                    txtHome.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivWallet.setBackgroundResource(R.drawable.mu_wallet);
                    txtWallet.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivRequest.setBackgroundResource(R.drawable.mu_request);
                    txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivGroup.setBackgroundResource(R.drawable.mu_group);
                    txtGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivNotification.setBackgroundResource(R.drawable.mu_notification);
                    txtNotification.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivFaq.setBackgroundResource(R.drawable.mu_faq);
                    txtFaq.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivSupport.setBackgroundResource(R.drawable.mu_support);
                    txtSupport.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivShare.setBackgroundResource(R.drawable.mu_share);
                    txtShare.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    break;
            case 4: //Group
                    fragment = new NetworkFragment();
                    ivGroup.setBackgroundResource(R.drawable.ms_group);
                    txtGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txtTitle.setText("Group");

                    ivHome.setBackgroundResource(R.drawable.mu_home);
                    txtHome.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivWallet.setBackgroundResource(R.drawable.mu_wallet);
                    txtWallet.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivRequest.setBackgroundResource(R.drawable.mu_request);
                    txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivHistory.setBackgroundResource(R.drawable.mu_history);
                    txtHistory.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivNotification.setBackgroundResource(R.drawable.mu_notification);
                    txtNotification.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivFaq.setBackgroundResource(R.drawable.mu_faq);
                    txtFaq.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivSupport.setBackgroundResource(R.drawable.mu_support);
                    txtSupport.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivShare.setBackgroundResource(R.drawable.mu_share);
                    txtShare.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    break;
            case 5: //Notification
                    fragment = new NotificationFragment();
                    ivNotification.setBackgroundResource(R.drawable.ms_notification);
                    txtNotification.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txtTitle.setText("Notification");

                    ivHome.setBackgroundResource(R.drawable.mu_home);
                    txtHome.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivWallet.setBackgroundResource(R.drawable.mu_wallet);
                    txtWallet.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivRequest.setBackgroundResource(R.drawable.mu_request);
                    txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivHistory.setBackgroundResource(R.drawable.mu_history);
                    txtHistory.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivGroup.setBackgroundResource(R.drawable.mu_group);
                    txtGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivFaq.setBackgroundResource(R.drawable.mu_faq);
                    txtFaq.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivSupport.setBackgroundResource(R.drawable.mu_support);
                    txtSupport.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivShare.setBackgroundResource(R.drawable.mu_share);
                    txtShare.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    break;
            case 6: //FAQ
                    fragment = new FAQFragment();
                    ivFaq.setBackgroundResource(R.drawable.ms_faq);
                    txtFaq.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txtTitle.setText("FAQ");

                    ivHome.setBackgroundResource(R.drawable.mu_home);
                    txtHome.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivWallet.setBackgroundResource(R.drawable.mu_wallet);
                    txtWallet.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivRequest.setBackgroundResource(R.drawable.mu_request);
                    txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivHistory.setBackgroundResource(R.drawable.mu_history);
                    txtHistory.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivGroup.setBackgroundResource(R.drawable.mu_group);
                    txtGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivNotification.setBackgroundResource(R.drawable.mu_notification);
                    txtNotification.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivSupport.setBackgroundResource(R.drawable.mu_support);
                    txtSupport.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivShare.setBackgroundResource(R.drawable.mu_share);
                    txtShare.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    break;
            case 7: //Support
                    // Like Request, an activity opens over this screen and Support stays
                    // highlighted after returning.
                    Intent intentSupport = new Intent(this, SupportActivity.class);
                    startActivity(intentSupport);

                    ivSupport.setBackgroundResource(R.drawable.ms_support);
                    txtSupport.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txtTitle.setText("Support");

                    ivHome.setBackgroundResource(R.drawable.mu_home);
                    txtHome.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivWallet.setBackgroundResource(R.drawable.mu_wallet);
                    txtWallet.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivRequest.setBackgroundResource(R.drawable.mu_request);
                    txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivHistory.setBackgroundResource(R.drawable.mu_history);
                    txtHistory.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivGroup.setBackgroundResource(R.drawable.mu_group);
                    txtGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivNotification.setBackgroundResource(R.drawable.mu_notification);
                    txtNotification.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivFaq.setBackgroundResource(R.drawable.mu_faq);
                    txtFaq.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivShare.setBackgroundResource(R.drawable.mu_share);
                    txtShare.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    break;
            case 8: //Share
                    // Only queues the POST; the chooser opens later from parseJSONResponse when
                    // the response arrives, while the highlight below is applied at once.
                    getShareMessage(APIC.API_SHARE_MESSAGE);

                    ivShare.setBackgroundResource(R.drawable.ms_share);
                    txtShare.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txtTitle.setText("Share");

                    ivHome.setBackgroundResource(R.drawable.mu_home);
                    txtHome.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivWallet.setBackgroundResource(R.drawable.mu_wallet);
                    txtWallet.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivRequest.setBackgroundResource(R.drawable.mu_request);
                    txtRequest.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivHistory.setBackgroundResource(R.drawable.mu_history);
                    txtHistory.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivGroup.setBackgroundResource(R.drawable.mu_group);
                    txtGroup.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivNotification.setBackgroundResource(R.drawable.mu_notification);
                    txtNotification.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivFaq.setBackgroundResource(R.drawable.mu_faq);
                    txtFaq.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    ivSupport.setBackgroundResource(R.drawable.mu_support);
                    txtSupport.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryA));
                    break;

        }
        // Clears any fragments pushed on the back stack before the new fragment is shown.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            // popBackStack only schedules a pop, so the count in the loop condition does not drop
            // while the loop runs and one pop is queued per entry: with 3 entries the loop queues
            // 3 pops.
            for(int i=0; i< getSupportFragmentManager().getBackStackEntryCount(); i++){
                getSupportFragmentManager().popBackStack();
            }
        }
        // replace removes whatever fragment sits in container_body and adds the new one; the
        // transaction is not added to the back stack.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            fragmentTransaction.commit();
        }
    }


    /**
     * Back first closes the drawer if it is open at the start edge; otherwise it goes through the
     * two-press exit check. super.onBackPressed is never called, so back never pops fragments
     * here.
     */
    @Override
    public void onBackPressed() {
        if (NavigationDrawer.mDrawerLayout.isDrawerOpen(Gravity.START)) {
            NavigationDrawer.mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            appExit();
        }
    }

    /**
     * Finishes the activity only on a second press within two seconds of the first. Example: a
     * press at 0 ms sets the flag and shows the toast; a press at 1500 ms finds it true and
     * finishes; a press at 2500 ms instead finds it reset and starts over.
     */
    protected void appExit() {
        if (doubleBackToExitPressedOnce) {
            finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast toast = Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT);
            toast.show();
            // The Handler is created on the main thread, since appExit is reached from
            // onBackPressed, so the reset runs on the same thread that reads the flag, 2000 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);

        }
    }

    /**
     * Turns the share-message response into a text/plain share chooser. A missing status key or
     * unparsable JSON throws and ends in the error dialog; a status other than success, or success
     * without a message key, does nothing at all.
     */
    private void parseJSONResponse(String result)
    {
        try {
            JSONObject responseObj = new JSONObject(result);

            String status = responseObj.getString("status");
            if (status.equals("success")) {

                if(responseObj.has("message")) {
                    String message = responseObj.getString("message");
                    // The server message becomes EXTRA_TEXT, while the subject is the fixed text
                    // Share Via.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Via");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,message);
                    // createChooser makes the user pick the target app each time instead of using
                    // a default handler.
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Uses the same generic title and message as the network-failure path in
            // getShareMessage.
            Constant.showErrorDialog(this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
        }
    }


    /**
     * POSTs the current user id to url and shows a full-screen progress dialog until one of the
     * two listeners fires; both listeners dismiss it before doing anything else.
     */
    private void getShareMessage(String url){

        // Theme_Translucent with a transparent window background lets only the
        // custom_progress_dialog content show over the screen.
        final Dialog progressDialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Whether the user can cancel the dialog is decided by Constant.isDialogCancelable.
        progressDialog.setCancelable(Constant.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        // Looked up on the dialog, not the activity, because the view belongs to the dialog's own
        // layout.
        TextView txtPleaseWait = (TextView)progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Constant.font, Typeface.NORMAL);

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Parsing and the chooser happen only after the dialog is gone.
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error dismisses the dialog and shows the generic error
                // dialog; nothing is retried beyond the retry policy.
                progressDialog.dismiss();
                Constant.showErrorDialog(MainActivity.this, Constant.exceptionErrorTitle, Constant.exceptionErrorMessage);
            }
        }) {

            // Volley calls getParams to build the POST body and form-encodes the map with the
            // content type below; the only field sent is user_id.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Constant.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                // Must match the form-encoded body Volley builds from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Initial timeout of 0 ms with Volley's default retry count and default backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call adds its request to the app's one shared Volley queue.
        RequestQueue queue = Constant.getRequestQueue(MainActivity.this);
        queue.add(strReq);
    }

    /**
     * Fetches the wallpaper list and stores it in the static WallpaperFragment.wallpaperItem,
     * which changeViews checks to decide whether to fetch again; nothing is shown to the user on
     * success or failure.
     */
    private void getWallpaperData(String url){
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try{
                    Gson gson = new Gson();
                    // Assigned before any check, so a response Gson can parse replaces the cache
                    // even when its content is null, and changeViews then sees null content and
                    // requests again; if fromJson throws, the assignment is skipped and the
                    // previous value stays.
                    WallpaperFragment.wallpaperItem = gson.fromJson(response, WallpaperItem.class);
                    if(WallpaperFragment.wallpaperItem != null && WallpaperFragment.wallpaperItem.content != null) {
                        String status = WallpaperFragment.wallpaperItem.status;
                        if(status.equals("success")) {
                        }
                    }
                }
                catch (Exception ex){ ex.printStackTrace(); }
            }
        }, new Response.ErrorListener() {

            // A failed request leaves wallpaperItem as it was, so the check in changeViews
            // requests it again on the next menu change.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Fixed form field sent with every wallpaper request; unlike the share request, no
                // user id is included.
                params.put("menu_id", "2");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Same retry policy as the share-message request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued without a progress dialog, so this fetch runs in the background while the menu
        // stays usable.
        RequestQueue queue = Constant.getRequestQueue(this);
        queue.add(strReq);
    }

}
