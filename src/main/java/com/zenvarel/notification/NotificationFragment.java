package com.zenvarel.notification;

import android.support.v4.app.Fragment;

/**
 * Notification screen. Its content lies outside this code: it opens and adds nothing.
 */
public class NotificationFragment extends Fragment {
}
