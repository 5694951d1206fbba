/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not served here. Only the members
 * that this app calls; no ad network is reached.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad. The stand-in's ads need no targeting, so it carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
