/*
 * Loads the saved crop from the path in the "imageUri" extra, adds one to the crop count in the
 * shared "CropImage" preferences, and passes the same path on to the gallery when its button is
 * tapped.
 */
package com.seltaza.cropimage.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.seltaza.cropimage.R;

/**
 * Shows a crop just saved, whose file path comes in the "imageUri" extra, and opens the gallery
 * on it.
 */
public class SavedActivity extends AppCompatActivity {

    /**
     * Kept from onCreate so openGallery can hand it on as the gallery's "path" extra.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);

        imagePath = getIntent().getStringExtra("imageUri");
        Glide.with(this).load(imagePath).into((ImageView) findViewById(R.id.saved_image));

        // One more crop since the last interstitial. MainActivity.onResume shows the ad when this
        // is at least 1 and resets it.
        if (savedInstanceState == null) {
            // Only on a fresh start; a recreate, such as after rotation, brings a non-null
            // savedInstanceState and would count the same crop twice.
            SharedPreferences sp = getSharedPreferences("CropImage", Context.MODE_PRIVATE);
            // A missing key reads as 0, so the first crop stores 1, which is enough for the next
            // resume of the main screen to show the ad.
            sp.edit().putInt("CroppedCount", sp.getInt("CroppedCount", 0) + 1).apply();
        }
    }

    public void openGallery(View view) {
        // The gallery uses "path" to open the detail straight on this file.
        startActivity(new Intent(this, GalleryActivity.class).putExtra("path", imagePath));
    }
}
