/*
 * One static slot, read and written directly; it stays null until assigned.
 */
package com.zenvarel;

import android.support.v4.widget.DrawerLayout;

/**
 * Holds the running activity's DrawerLayout; MainActivity sets it from activity_main's root.
 */
public class NavigationDrawer {
    public static DrawerLayout mDrawerLayout;
}
