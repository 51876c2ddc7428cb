package com.zenvarel.redeem;

import android.support.v7.app.AppCompatActivity;

/**
 * Redeem request screen. Its content lies outside this code: it opens and adds nothing.
 */
public class TransferPointDetailActivity extends AppCompatActivity {
}
