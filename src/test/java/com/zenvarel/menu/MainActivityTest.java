package com.zenvarel.menu;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zenvarel.AppTest;
import com.zenvarel.Constant;
import com.zenvarel.R;
import com.zenvarel.login.LoginActivity;
import com.zenvarel.task.Task;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithHomeSelected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Home", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof Task);
    }

    @Test
    public void signOutClearsUserAndOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSharedPreferences(Constant.PREF_USER, Context.MODE_PRIVATE).edit().putString(Constant.KEY_USER_ID, "7").commit();

        activity.findViewById(R.id.txtSignOut).performClick();

        assertNull(Constant.userId);
        assertNull(activity.getSharedPreferences(Constant.PREF_USER, Context.MODE_PRIVATE).getString(Constant.KEY_USER_ID, null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
