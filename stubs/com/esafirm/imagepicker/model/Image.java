/*
 * Stand-in for the esafirm image picker library, which is not served here. Only the members that
 * this app calls; it picks through the system image picker.
 */
package com.esafirm.imagepicker.model;

import android.net.Uri;

/**
 * A picked image: its display name and its Uri.
 */
public class Image {

    private final String name;
    private final Uri uri;

    public Image(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }
}
