/*
 * The button sets MainActivity's static isTaskCompleted as well as RESULT_OK, so the caller can
 * learn of completion through its activity result or by reading the flag. Leaving by back sets
 * neither, and the result stays RESULT_CANCELED.
 */
package com.zenvarel.task;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zenvarel.R;
import com.zenvarel.menu.MainActivity;

/**
 * Shows the task named in the "name" extra; its button completes the task and returns. Back
 * returns without completing it.
 */
public class TaskActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        ((TextView) findViewById(R.id.txtName)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.btnComplete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.isTaskCompleted = true;
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
