/*
 * Drives MainActivity's home grid of tasks against canned replies and checks what the grid shows,
 * what tapping a tile does, and how fail, malformed and offline loads are reported. Each test
 * stores the /task_data reply first, then builds the activity and waits for the grid's tiles,
 * because the load lands asynchronously. Later steps swap the stored reply before triggering the
 * next refresh or delivering a TaskActivity result, so each put must come before the action it is
 * meant for. Counts of requests per path show when a reload has actually happened.
 */
package com.zenvarel.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.zenvarel.AppTest;
import com.zenvarel.Constant;
import com.zenvarel.R;
import com.zenvarel.menu.MainActivity;
import com.zenvarel.wallet.WalletFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskTest extends AppTest {
    /**
     * Two tasks, with every value sent as a string: tile 0 is "Done" with isComplete "1" and tile
     * 1 is "Open" with isComplete "0", so the tests tap tile 1 to open a task and tile 0 to hit
     * the completed case.
     */
    private static final String TASKS = "{\"status\":\"success\",\"content\":["
            + "{\"name\":\"Done\",\"impressions\":\"10\",\"installs\":\"1\",\"videos\":\"2\",\"isComplete\":\"1\",\"photo\":\"http://localhost:8080/p.png\"},"
            + "{\"name\":\"Open\",\"impressions\":\"20\",\"installs\":\"0\",\"videos\":\"3\",\"isComplete\":\"0\",\"photo\":\"http://localhost:8080/p.png\"}]}";

    /**
     * The reply must be stored before setup, since the test builds the activity and only then
     * waits for the first load to fill the grid. The wait is for exactly `tasks` children, so a
     * reply with a different number of entries never satisfies it.
     */
    private MainActivity startHome(String reply, int tasks) throws Exception {
        replies.put("/task_data", reply);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView gridView = (GridView) activity.findViewById(R.id.gridView);
        await(() -> gridView.getChildCount() == tasks);
        return activity;
    }

    @Test
    public void gridShowsTasksAndFailedRefreshKeepsThem() throws Exception {
        MainActivity activity = startHome(TASKS, 2);
        GridView gridView = (GridView) activity.findViewById(R.id.gridView);
        // The grid lays tiles out in two columns, so both sample tasks fit in one row.
        assertEquals(2, gridView.getNumColumns());
        assertEquals("Open", ((TextView) gridView.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
        assertEquals("20", ((TextView) gridView.getChildAt(1).findViewById(R.id.txtImpression)).getText().toString());
        // The first load is a /task_data request whose query carries user_id 7.
        assertTrue(requests.toString().contains("/task_data?user_id=7"));

        // The adapter and the count of dispatcher threads are taken before the refresh, so the
        // checks at the end can show that a fail reply neither swaps the adapter nor leaves extra
        // Volley threads running.
        ListAdapter adapter = gridView.getAdapter();
        int dispatchers = volleyThreads();
        replies.put("/task_data", "{\"status\":\"fail\",\"content\":[]}");
        pullToRefresh(activity);
        // A count of 2 means the initial load plus the pull-to-refresh. Waiting for no dialog as
        // well lets the fail reply settle before the asserts run.
        await(() -> requestCount("task_data") == 2 && noDialogShowing());
        assertSame(adapter, gridView.getAdapter());
        assertEquals(dispatchers, volleyThreads());
    }

    /**
     * Counts every live Volley NetworkDispatcher thread in the JVM. A new request queue that
     * starts its own dispatchers raises the count even if an older queue is idle.
     */
    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void taskWithMissingKeysOpensAsNotCompleted() throws Exception {
        // The only task has nothing but a name. Tapping it still starts an activity for result, so
        // a missing isComplete is treated as not completed and missing numbers cause no failure.
        MainActivity activity = startHome("{\"status\":\"success\",\"content\":[{\"name\":\"New\"}]}", 1);
        ((GridView) activity.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.imageView).performClick();
        assertEquals("New", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("name"));
    }

    @Test
    public void completedTaskSaysSo() throws Exception {
        // Tapping tile 0, the task with isComplete "1", shows a dialog instead of starting
        // anything.
        MainActivity activity = startHome(TASKS, 2);
        ((GridView) activity.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.imageView).performClick();

        assertEquals("This task is already completed", latestDialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openTaskBackKeepsHomeAndCompletingShowsWallet() throws Exception {
        MainActivity activity = startHome(TASKS, 2);
        GridView gridView = (GridView) activity.findViewById(R.id.gridView);

        // Tile 1 is "Open", whose intent carries its name and the task kind "impression".
        gridView.getChildAt(1).findViewById(R.id.imageView).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TaskActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Open", started.intent.getStringExtra("name"));
        assertEquals("impression", started.intent.getStringExtra("task"));
        // TaskActivity is built from the very intent MainActivity started, to check that it shows
        // the name it was handed.
        TaskActivity taskActivity = Robolectric.buildActivity(TaskActivity.class, started.intent).setup().get();
        assertEquals("Open", ((TextView) taskActivity.findViewById(R.id.txtName)).getText().toString());
        taskActivity.onBackPressed();
        // Robolectric does not pass a finished activity's result back, so the cancel is delivered
        // to MainActivity by hand. Even a cancel triggers a second /task_data load, and the Task
        // fragment stays in the container.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        await(() -> requestCount("task_data") == 2 && noDialogShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof Task);

        gridView.getChildAt(1).findViewById(R.id.imageView).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        taskActivity = Robolectric.buildActivity(TaskActivity.class, started.intent).setup().get();
        // Tapping complete finishes TaskActivity, and its result code is forwarded below. The
        // replies for both /task_data and /wallet are stored before that result is delivered,
        // because delivering it causes a request to each path.
        taskActivity.findViewById(R.id.btnComplete).performClick();
        assertTrue(taskActivity.isFinishing());
        replies.put("/task_data", "not json");
        replies.put("/wallet", "{\"status\":\"success\"}");
        shadowOf(activity).receiveResult(started.intent, shadowOf(taskActivity).getResultCode(), null);
        // Runs the pending fragment transaction so that the container holds the wallet fragment
        // when it is checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WalletFragment);
        // The static flag is cleared after a completion is handled, so a later result does not
        // look completed again.
        assertFalse(MainActivity.isTaskCompleted);
        // The grid's reload lands after the wallet has replaced it.
        await(() -> requestCount("task_data") == 3 && requestCount("wallet") == 1 && noDialogShowing());
    }

    @Test
    public void badReplyAndOfflineShowTheirDialogs() throws Exception {
        // An unparseable body makes the first load show the generic exception dialog.
        replies.put("/task_data", "not json");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> Constant.exceptionErrorMessage.equals(latestDialogMessage()));

        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the internet dialog is checked right after setup, with no wait,
        // so it appears before any request is answered.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Constant.internetErrorMessage, latestDialogMessage());
    }
}
