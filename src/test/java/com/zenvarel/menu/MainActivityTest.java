package com.zenvarel.menu;

import android.widget.TextView;

import com.zenvarel.AppTest;
import com.zenvarel.R;
import com.zenvarel.task.Task;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithHomeSelected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Home", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof Task);
    }
}
