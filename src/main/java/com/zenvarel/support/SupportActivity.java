package com.zenvarel.support;

import android.support.v7.app.AppCompatActivity;

/**
 * Support screen. Its content lies outside this code: it opens and adds nothing.
 */
public class SupportActivity extends AppCompatActivity {
}
