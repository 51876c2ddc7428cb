/*
 * Field names must match the reply's JSON keys for Gson to fill them.
 */
package com.zenvarel.wallpaper;

import java.util.ArrayList;

/**
 * Reply shape parsed by Gson in MainActivity.
 */
public class WallpaperItem {

    public String status;
    public String message;
    public ArrayList<Object> content;
}
