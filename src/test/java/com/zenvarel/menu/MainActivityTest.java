/*
 * Each test opens MainActivity through start, then drives the menu with clicks. It reads back
 * titles, fragments, label colours, started intents, dialogs, toasts and the requests the server
 * saw. The local tap idles the main looper after each click so fragment changes and posted work
 * finish before the asserts, but replies that come over the network still need await. Statics set
 * in AppTest, such as the user id "7" and bannerIds, decide what the activity sends and shows.
 */
package com.zenvarel.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zenvarel.AppTest;
import com.zenvarel.Constant;
import com.zenvarel.R;
import com.zenvarel.faq.FAQFragment;
import com.zenvarel.login.LoginActivity;
import com.zenvarel.network.NetworkFragment;
import com.zenvarel.notification.NotificationFragment;
import com.zenvarel.redeem.TransferPointDetailActivity;
import com.zenvarel.redeem.TransferPointHistoryFragment;
import com.zenvarel.support.SupportActivity;
import com.zenvarel.task.Task;
import com.zenvarel.wallpaper.WallpaperFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        // Registered before the activity is built, so the reply is in place whenever its task_data
        // request arrives.
        replies.put("/task_data", "{\"status\":\"success\",\"content\":[]}");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithHomeSelected() {
        MainActivity activity = start();

        assertEquals("Home", text(activity, R.id.txtTitle));
        // Home's screen is the Task fragment in container_body.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof Task);
    }

    @Test
    public void tabsShowTheirScreensAndHighlightOnlyTheChosenItem() {
        MainActivity activity = start();
        // colorPrimary marks the chosen item's label and colorPrimaryA every other one, as the
        // asserts below require.
        int selected = ContextCompat.getColor(activity, R.color.colorPrimary);
        int unselected = ContextCompat.getColor(activity, R.color.colorPrimaryA);
        int[] items = {R.id.llHistory, R.id.llGroup, R.id.llNotification, R.id.llFaq};
        int[] labels = {R.id.txtHistory, R.id.txtGroup, R.id.txtNotification, R.id.txtFaq};
        Class<?>[] fragments = {TransferPointHistoryFragment.class, NetworkFragment.class, NotificationFragment.class, FAQFragment.class};
        String[] titles = {"History", "Group", "Notification", "FAQ"};
        // Each tab is tapped in turn, and then the title, the fragment in container_body and the
        // tab's label colour must all match it while Home's label is unselected.
        for (int i = 0; i < items.length; i++) {
            tap(activity, items[i]);
            assertEquals(titles[i], text(activity, R.id.txtTitle));
            assertTrue(fragments[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container_body)));
            assertEquals(selected, ((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
            assertEquals(unselected, ((TextView) activity.findViewById(R.id.txtHome)).getCurrentTextColor());
        }

        tap(activity, R.id.llHome);
        // After returning Home, every other label must be unselected again, so choosing an item
        // resets all the rest and not only the last one chosen.
        for (int id : new int[]{R.id.txtWallet, R.id.txtRequest, R.id.txtHistory, R.id.txtGroup, R.id.txtNotification, R.id.txtFaq, R.id.txtSupport, R.id.txtShare}) {
            assertEquals(unselected, ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
    }

    @Test
    public void requestAndSupportOpenTheirScreens() {
        MainActivity activity = start();

        tap(activity, R.id.llRequest);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferPointDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Request opens its screen with the extras name "Redeem" and type "domestic", and it still
        // sets the title to "Request".
        assertEquals("Redeem", intent.getStringExtra("name"));
        assertEquals("domestic", intent.getStringExtra("type"));
        assertEquals("Request", text(activity, R.id.txtTitle));

        tap(activity, R.id.llSupport);
        assertEquals(SupportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOpensChooserWithTheMessageAndBadReplyShowsError() throws Exception {
        final MainActivity activity = start();
        replies.put("/share_message", "{\"status\":\"success\",\"message\":\"Join me\"}");

        tap(activity, R.id.llShare);
        // The chooser starts only after the share_message reply arrives, so the test waits for it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The message travels as EXTRA_TEXT of the intent wrapped inside the chooser.
        assertEquals("Join me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The body carries the user id "7" set in AppTest's setup.
        assertTrue(requests.toString().contains("/share_message?user_id=7"));

        replies.put("/share_message", "not json");
        tap(activity, R.id.llShare);
        // A body that isn't JSON must lead to the generic exception dialog.
        await(() -> Constant.exceptionErrorMessage.equals(latestDialogMessage()));
    }

    @Test
    public void rateOpensStorePageAndSurvivesNoStore() {
        MainActivity activity = start();

        tap(activity, R.id.ivRate);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.zenvarel"), intent.getData());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, as on a device without a store app; the test passes only if
        // MainActivity handles this, starts nothing and stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(activity, R.id.ivRate);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backNeedsTwoPressesWithinTwoSeconds() {
        MainActivity activity = start();

        activity.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        // idleFor moves the looper clock 2.1 s ahead with no real waiting, past the two-second
        // window, so the next press counts as a first press again; the press right after it
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallpaperIsAskedForUntilItHoldsContent() throws Exception {
        MainActivity activity = start();
        // No wallpaper reply is registered yet, so both requests sent during start get 404, and
        // their body carries menu_id=2.
        await(() -> requestCount("wallpaper") == 2);
        assertTrue(requests.toString().contains("/wallpaper?menu_id=2"));

        replies.put("/wallpaper", "{\"status\":\"success\",\"content\":[{\"name\":\"Sunrise\"}]}");
        tap(activity, R.id.llHistory);
        // With a one-item reply in place, the History tap sends a third request, and the parsed
        // item lands in WallpaperFragment.wallpaperItem.
        await(() -> WallpaperFragment.wallpaperItem != null && WallpaperFragment.wallpaperItem.content.size() == 1);
        tap(activity, R.id.llGroup);
        // The sleep gives any request from the Group tap time to arrive; the count staying at
        // three shows that no request is sent once content is held.
        Thread.sleep(200);
        assertEquals(3, requestCount("wallpaper"));
    }

    @Test
    public void bannersUseTheirIds() throws Exception {
        Constant.bannerIds = new JSONArray("[\"b0\",\"b1\",\"b2\",\"b3\",\"b4\"]");
        MainActivity activity = start();
        // The AdView is the first child of adView; the home screen uses bannerIds index 1 ("b1"),
        // and after the wallet tap the banner uses index 4 ("b4").
        assertEquals("b1", ((AdView) ((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0)).getAdUnitId());

        tap(activity, R.id.llWallet);
        assertEquals("b4", ((AdView) ((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0)).getAdUnitId());
    }

    @Test
    public void signOutClearsUserAndOpensLogin() {
        MainActivity activity = start();
        // commit writes at once, so the id is stored before sign-out runs and its removal can be
        // checked.
        activity.getSharedPreferences(Constant.PREF_USER, Context.MODE_PRIVATE).edit().putString(Constant.KEY_USER_ID, "7").commit();

        activity.findViewById(R.id.txtSignOut).performClick();

        // Sign-out must clear both the in-memory id and the stored one, then open LoginActivity
        // and finish the menu.
        assertNull(Constant.userId);
        assertNull(activity.getSharedPreferences(Constant.PREF_USER, Context.MODE_PRIVATE).getString(Constant.KEY_USER_ID, null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
