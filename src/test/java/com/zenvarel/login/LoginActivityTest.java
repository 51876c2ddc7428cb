/*
 * Covers both ways out of LoginActivity. An empty id keeps the form up with an error dialog and
 * starts nothing. A typed id is saved, reaches MainActivity's first task_data request as user_id,
 * and is read back by the next launch, which skips the form.
 */
package com.zenvarel.login;

import android.content.Intent;
import android.widget.EditText;

import com.zenvarel.AppTest;
import com.zenvarel.Constant;
import com.zenvarel.R;
import com.zenvarel.menu.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void emptyUserIdShowsErrorDialog() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btnSignIn).performClick();

        // This holds only while no id is stored, since a stored id skips the form and leaves no
        // btnSignIn to click.
        assertEquals("Please enter your user id", latestDialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInOpensMenuWithThatUserAndIsRestoredNextTime() throws Exception {
        Constant.userId = null;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtUserId)).setText("42");
        activity.findViewById(R.id.btnSignIn).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The recorded intent is built into MainActivity by hand because Robolectric doesn't
        // launch it.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // await idles the looper until the request arrives; its recorded body shows the typed id
        // was sent.
        await(() -> requestCount("task_data") == 1);
        assertTrue(requests.toString().contains("/task_data?user_id=42"));

        // The stored user is signed in again without the form.
        Constant.userId = null;
        // The preferences saved by the first launch persist within the test, so this launch takes
        // the stored-user path.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("42", Constant.userId);
    }
}
