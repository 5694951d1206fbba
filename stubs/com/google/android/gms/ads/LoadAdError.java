/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not served here. Only the members
 * that this app calls; no ad network is reached.
 */
package com.google.android.gms.ads;

/**
 * Why a load failed. The stand-in's loads always fill, so none is made.
 */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
