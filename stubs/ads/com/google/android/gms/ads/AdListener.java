/*
 * Stand-in for Google's ads SDK: the callbacks the app overrides. The stand-in never opens an ad,
 * so it never calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
