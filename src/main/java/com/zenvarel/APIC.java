/*
 * Each endpoint URL is BASE_URL with a path appended, so changing the host or port there moves
 * every endpoint together.
 */
package com.zenvarel;

/**
 * The web API's addresses. All lie under one base URL, which points at this machine.
 */
public class APIC {
    public static final String BASE_URL = "http://localhost:8080/";

    public static final String API_TASK_DATA = BASE_URL + "task_data";
    public static final String API_WALLET = BASE_URL + "wallet";
    public static final String API_SHARE_MESSAGE = BASE_URL + "share_message";
    public static final String API_WALLPAPER = BASE_URL + "wallpaper";
}
