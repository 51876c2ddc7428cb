/*
 * Keeps its own stack of live activities, because Robolectric only records started intents without
 * launching them. settle builds each in-app intent into a real activity, pushes it, drops finished
 * ones and passes results back to callers that asked for one. tap always acts on the top of that
 * stack, and it searches a showing dialog before the activity's own views. After every step,
 * settle idles the main looper until no please-wait dialog shows, then prints the top screen's
 * texts, any dialog and any new toast.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarel.R;
import com.zenvarel.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: mvn test -Dtest=Launch [-Duser=ID] [-Dtap=Label,Label,...]
 * Starts the API stand-in (stubs/api), opens the launcher under Robolectric, signs in as the
 * given user id, taps the given on-screen labels in order ("Back" presses back) and prints what
 * the screen shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * The top is the screen in front; settle pushes each activity it builds and removes those that
     * are finishing.
     */
    private final Deque<Activity> activities = new ArrayDeque<>();
    /**
     * Activities started for a result, mapped to the intent that started them, so their result can
     * be delivered back when they finish.
     */
    private final Map<Activity, Intent> startedForResult = new HashMap<>();
    /**
     * The last toast already printed, so a toast that is still the latest isn't printed again on
     * later steps.
     */
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        // Created on port 8080, the port in APIC.BASE_URL, and stopped in the finally block
        // whatever a step throws.
        ApiServer api = new ApiServer(8080);
        try {
            // setup runs create, start and resume; the launcher becomes the stack's first entry.
            activities.push(Robolectric.buildActivity(LoginActivity.class).setup().get());
            settle("start");
            String user = System.getProperty("user", "");
            if (!user.isEmpty()) {
                ((EditText) activities.peek().findViewById(R.id.edtUserId)).setText(user);
                tap("Sign In");
            }
            // A missing or empty tap property splits into one empty label, which is skipped, so
            // only the sign-in runs.
            for (String label : System.getProperty("tap", "").split(",")) {
                if (!label.trim().isEmpty()) {
                    tap(label.trim());
                }
            }
        } finally {
            api.stop();
        }
    }

    private void tap(String label) throws Exception {
        Activity activity = activities.peek();
        if (label.equalsIgnoreCase("Back")) {
            // This goes straight to the top activity, so back here doesn't close a showing dialog
            // first.
            activity.onBackPressed();
        } else {
            List<View> matches = new ArrayList<>();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A label found in a showing dialog wins over the same label on the activity behind
            // it.
            if (dialog != null && dialog.isShowing()) {
                find(dialog.getWindow().getDecorView(), label, matches);
            }
            if (matches.isEmpty()) {
                find(activity.getWindow().getDecorView(), label, matches);
            }
            if (matches.isEmpty()) {
                System.out.println("== no \"" + label + "\" on the screen ==");
                return;
            }
            // A match that is clickable or inside a clickable view first, else the first match's
            // nearest clickable neighbour (a task's photo beside its name).
            View target = null;
            for (View match : matches) {
                for (View view = match; target == null && view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                    target = view.hasOnClickListeners() ? view : null;
                }
            }
            // Reached only when no match has a clickable ancestor: walks up from the first match
            // and searches each ancestor's subtree for the first view with a listener.
            for (View view = matches.get(0); target == null; view = (View) view.getParent()) {
                target = clickable(view);
            }
            // performClick runs the listener at once; any replies it asks for are handled in
            // settle.
            target.performClick();
        }
        settle("tap \"" + label + "\"");
    }

    /** Lets replies arrive, follows started and finished activities, then prints the screen. */
    private void settle(String step) throws Exception {
        // At least 25 rounds of 20 ms (about half a second), so a request has time to be sent and
        // answered, and at most 500 rounds (about 10 s) while a dialog holding txtPleaseWait is
        // showing.
        for (int i = 0; i < 500; i++) {
            // idle runs everything queued on the main thread, where reply callbacks and fragment
            // transactions are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean waiting = dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txtPleaseWait) != null;
            if (i >= 25 && !waiting) {
                break;
            }
            Thread.sleep(20);
        }
        System.out.println("== " + step + " ==");
        Activity top = activities.peek();
        // Read from the old top before finishing activities are removed, since the starter may be
        // finishing itself, as LoginActivity does after starting MainActivity.
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        Activity finished = null;
        // Iterator removal, since several activities may finish in one step; finished keeps the
        // last one found.
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            if (activity.isFinishing()) {
                it.remove();
                finished = activity;
            }
        }
        if (started != null) {
            Intent intent = started.intent;
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // Only intents for this app's own classes are built; choosers and view intents are
            // printed instead, with the shared text taken from the chooser's inner intent.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(top.getPackageName())) {
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("started: " + activity.getClass().getSimpleName() + " " + intent.getExtras());
                activities.push(activity);
                // A plain startActivity is recorded with request code -1, so only
                // startActivityForResult launches are remembered for result delivery.
                if (started.requestCode >= 0) {
                    startedForResult.put(activity, intent);
                }
            } else {
                System.out.println("opened outside the app: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                        + (inner != null ? " \"" + inner.getStringExtra(Intent.EXTRA_TEXT) + "\"" : ""));
            }
        }
        if (finished != null && startedForResult.containsKey(finished) && !activities.isEmpty()) {
            // Delivers the finished activity's result code and data to the new top, then settles
            // again under its own step name so the resumed screen gets printed.
            shadowOf(activities.peek()).receiveResult(startedForResult.remove(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            settle("back in " + activities.peek().getClass().getSimpleName());
            return;
        }
        // Recursing prints the new screen as a step of its own: signing in prints tap "Sign In",
        // then open MainActivity with its texts.
        if (started != null && activities.peek() != top) {
            settle("open " + activities.peek().getClass().getSimpleName());
            return;
        }
        if (activities.isEmpty()) {
            System.out.println("the app is closed");
            return;
        }
        System.out.println(activities.peek().getClass().getSimpleName() + ": " + texts(activities.peek().getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void find(View view, String label, List<View> matches) {
        // Views that are not TextViews match by content description, so an icon can be tapped by
        // its description.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        // Hidden views never match, and case is ignored.
        if (view.isShown() && text != null && text.toString().equalsIgnoreCase(label)) {
            matches.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, so matches come in layout order and matches.get(0) is the first
                // view in that order.
                find(((ViewGroup) view).getChildAt(i), label, matches);
            }
        }
    }

    /** The view, or the first view inside it, that has a click listener. */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews with text, in depth-first order; empty ones are left out of the
        // printed list.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
