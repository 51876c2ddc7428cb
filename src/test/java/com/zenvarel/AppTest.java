/*
 * Subclasses put a body into replies under a request path, drive the app, then check what the app
 * sent through requests and requestCount. The dispatcher runs on MockWebServer's own thread, so it
 * shares concurrent collections with the test thread. The helpers idle Robolectric's main looper
 * themselves, because reply callbacks run on the main thread only when it is idled.
 */
package com.zenvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.zenvarel.menu.MainActivity;
import com.zenvarel.wallpaper.WallpaperFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against replies served on APIC's port: a path with no reply gets 404. The
 * server is started once and kept, so the port is never bound twice.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static MockWebServer server;
    /**
     * Keyed by the path with its leading slash, e.g. "/task_data"; cleared before each test.
     */
    protected static final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Each entry is the path, then "?", then the body, so a form post of user_id=7 to
     * share_message is recorded as "/share_message?user_id=7".
     */
    protected static final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUpApp() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    requests.add(request.getPath() + "?" + request.getBody().readUtf8());
                    String body = replies.get(request.getPath());
                    // A registered body is sent with MockResponse's default status 200.
                    return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
                }
            });
            server.start(8080);
        }
        // Statics are reset before every test so nothing a previous test set carries over: user
        // "7", a 1080x1920 screen, no banner ids, no parsed wallpaper and no completed task.
        replies.clear();
        requests.clear();
        Constant.screenWidth = 1080;
        Constant.screenHeight = 1920;
        Constant.userId = "7";
        Constant.bannerIds = null;
        WallpaperFragment.wallpaperItem = null;
        MainActivity.isTaskCompleted = false;
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 20 ms make the 5 s limit; the condition is checked after each idle, so it
        // sees the callbacks that idle ran.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met within 5 s");
    }

    /** The message of the alert dialog on screen, or null. */
    protected static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    /** The text of the activity's TextView with that id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean noDialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** Does what a pull on the screen's swipe_refresh_layout does. */
    protected static void pullToRefresh(Activity activity) throws Exception {
        // Reads the private listener by reflection and calls onRefresh directly, the method a pull
        // would reach; getDeclaredField throws if the field has another name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    protected static int requestCount(String path) {
        int count = 0;
        for (String request : requests) {
            // The trailing "?" keeps a path from also counting requests to longer paths that begin
            // with it.
            if (request.startsWith("/" + path + "?")) {
                count++;
            }
        }
        return count;
    }
}
