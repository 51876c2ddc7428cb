/*
 * The stored id in SharedPreferences picks the path. When it is present, onCreate copies it into
 * Constant.userId and hands off to MainActivity without ever setting a layout. When it is absent,
 * the form's button checks the typed id, saves it and takes the same hand-off. The screen size is
 * recorded first, so both paths set it.
 */
package com.zenvarel.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.zenvarel.Constant;
import com.zenvarel.R;
import com.zenvarel.menu.MainActivity;

/**
 * The launcher. Sets the screen size, restores the stored user and opens the menu; with no
 * stored user it asks for the user id first.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Constant.screenWidth = displayMetrics.widthPixels;
        Constant.screenHeight = displayMetrics.heightPixels;

        final SharedPreferences preferences = getSharedPreferences(Constant.PREF_USER, Context.MODE_PRIVATE);
        Constant.userId = preferences.getString(Constant.KEY_USER_ID, null);
        if (Constant.userId != null) {
            // Returning right after openMenu keeps setContentView from running on an activity that
            // is already finishing.
            openMenu();
            return;
        }

        setContentView(R.layout.activity_login);
        final EditText edtUserId = (EditText) findViewById(R.id.edtUserId);
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed, so an id made only of spaces counts as empty and is never stored.
                String userId = edtUserId.getText().toString().trim();
                if (userId.isEmpty()) {
                    Constant.showErrorDialog(LoginActivity.this, getString(R.string.app_name), "Please enter your user id");
                    return;
                }
                // Saved before openMenu so the next launch takes the stored-user path above.
                preferences.edit().putString(Constant.KEY_USER_ID, userId).apply();
                Constant.userId = userId;
                openMenu();
            }
        });
    }

    private void openMenu() {
        startActivity(new Intent(this, MainActivity.class));
        // finish drops the login screen from the back stack, so back from the menu doesn't return
        // to the form.
        finish();
    }
}
