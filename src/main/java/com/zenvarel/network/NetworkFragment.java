package com.zenvarel.network;

import android.support.v4.app.Fragment;

/**
 * Group (network) screen. Its content lies outside this code: it opens and adds nothing.
 */
public class NetworkFragment extends Fragment {
}
