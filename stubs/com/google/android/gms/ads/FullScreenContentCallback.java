/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not served here. Only the members
 * that this app calls; no ad network is reached.
 */
package com.google.android.gms.ads;

/**
 * Events of a full-screen ad: shown, then dismissed, or failed to show.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
