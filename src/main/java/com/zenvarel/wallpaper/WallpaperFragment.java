/*
 * A static field, so the parsed reply outlives any one fragment instance.
 */
package com.zenvarel.wallpaper;

import android.support.v4.app.Fragment;

/**
 * Wallpaper screen. MainActivity fills wallpaperItem from the API; nothing here shows it yet.
 */
public class WallpaperFragment extends Fragment {
    public static WallpaperItem wallpaperItem;
}
