/*
 * Opens the wallet screen from MainActivity's llWallet item with canned replies and checks the
 * fields it fills, that a reply arriving after the user leaves changes nothing, and the dialogs
 * for malformed and fail replies. openWallet gives the home load an empty task list so it succeeds
 * with no tiles, then taps the wallet item and waits for one /wallet request. That wait alone does
 * not mean the reply has been applied, so tests wait again on a visible result.
 */
package com.zenvarel.wallet;

import android.app.AlertDialog;
import android.widget.ImageView;

import com.zenvarel.AppTest;
import com.zenvarel.Constant;
import com.zenvarel.R;
import com.zenvarel.menu.MainActivity;
import com.zenvarel.utils.TextDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletFragmentTest extends AppTest {

    private MainActivity openWallet(String reply) throws Exception {
        replies.put("/task_data", "{\"status\":\"success\",\"content\":[]}");
        replies.put("/wallet", reply);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.llWallet).performClick();
        await(() -> requestCount("wallet") == 1);
        return activity;
    }

    @Test
    public void showsTheReplysFields() throws Exception {
        // Constant.balance is static and outlives each test, so it is reset here to let the check
        // below prove that this reply wrote "250.00".
        Constant.balance = "0";
        final MainActivity activity = openWallet("{\"status\":\"success\",\"total_credit\":\"250.00\",\"impression\":\"120\","
                + "\"my_credit\":\"40\",\"total_withdrawal\":\"100\",\"pending_withdrawal\":\"20\",\"message\":\"Welcome back\"}");
        // One request being sent does not mean its reply is shown, so the test waits until the
        // total is filled.
        await(() -> text(activity, R.id.txtTotal).length() > 0);

        assertEquals("Wallet", text(activity, R.id.txtTitle));
        assertTrue(requests.toString().contains("/wallet?user_id=7"));
        // total_credit and impression get a "₹ " prefix, while the three point counts are shown as
        // sent.
        assertEquals("₹ 250.00", text(activity, R.id.txtTotal));
        assertEquals("250.00", Constant.balance);
        assertEquals("₹ 120", text(activity, R.id.txtImpression));
        assertEquals("40", text(activity, R.id.txtYourPoints));
        assertEquals("100", text(activity, R.id.txtBankPoints));
        assertEquals("20", text(activity, R.id.txtPendingPoints));
        assertTrue(((ImageView) activity.findViewById(R.id.imageViewYour)).getDrawable() instanceof TextDrawable);
        // The reply's message is shown as a toast.
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyAfterLeavingTheWalletIsDropped() throws Exception {
        replies.put("/task_data", "{\"status\":\"success\",\"content\":[]}");
        replies.put("/wallet", "{\"status\":\"success\",\"total_credit\":\"250.00\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.llWallet).performClick();
        // Running the transaction attaches the wallet fragment and sends its request before llHome
        // is tapped.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.llHome).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The second /task_data request is home's reload. The wallet request still completes, yet
        // the title stays "Home" and no dialog appears.
        await(() -> requestCount("wallet") == 1 && requestCount("task_data") == 2 && noDialogShowing());
        assertEquals("Home", text(activity, R.id.txtTitle));
    }

    @Test
    public void badReplyAndFailReplyShowTheirDialogs() throws Exception {
        MainActivity activity = openWallet("not json");
        await(() -> Constant.exceptionErrorMessage.equals(latestDialogMessage()));

        // A fail reply's message is shown in a dialog titled "Response From Server" after
        // pull-to-refresh.
        replies.put("/wallet", "{\"status\":\"fail\",\"message\":\"No user with id 7\"}");
        pullToRefresh(activity);
        await(() -> "No user with id 7".equals(latestDialogMessage()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Response From Server", shadowOf(dialog).getTitle().toString());
    }
}
