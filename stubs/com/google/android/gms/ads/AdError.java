/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not served here. Only the members
 * that this app calls; no ad network is reached.
 */
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
