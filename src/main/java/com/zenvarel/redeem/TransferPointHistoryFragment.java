package com.zenvarel.redeem;

import android.support.v4.app.Fragment;

/**
 * Redeem history screen. Its content lies outside this code: it opens and adds nothing.
 */
public class TransferPointHistoryFragment extends Fragment {
}
