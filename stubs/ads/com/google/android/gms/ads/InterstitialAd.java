/*
 * Stand-in for Google's ads SDK: a full-screen ad that holds its unit id. loadAd asks no server
 * and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Fetches nothing here, whereas the SDK's loadAd requests an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
