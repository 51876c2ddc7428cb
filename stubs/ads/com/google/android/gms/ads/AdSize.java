/*
 * Stand-in for Google's ads SDK: the banner size that the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Holds no dimensions here, whereas the SDK's BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
