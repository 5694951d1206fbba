/*
 * Stand-in for the esafirm image picker library, which is not served here. Only the members that
 * this app calls; it picks through the system image picker.
 */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Opens the system image picker and hands the picked images to the callback. A cancelled pick
 * hands an empty list.
 */
public class ImagePickerLauncher {

    private final Function0<Context> context;
    private final ActivityResultLauncher<ImagePickerConfig> launcher;

    ImagePickerLauncher(ComponentActivity activity, Function0<Context> context, Function1<List<Image>, Unit> callback) {
        this.context = context;
        this.launcher = activity.registerForActivityResult(new PickImages(), uris -> callback.invoke(toImages(uris)));
    }

    public void launch(ImagePickerConfig config) {
        launcher.launch(config);
    }

    private List<Image> toImages(List<Uri> uris) {
        List<Image> images = new ArrayList<>();
        for (Uri uri : uris) {
            images.add(new Image(displayName(uri), uri));
        }
        return images;
    }

    /**
     * The name the providing app gives the image, or the Uri's last segment when it gives none.
     */
    private String displayName(Uri uri) {
        try (Cursor cursor = context.invoke().getContentResolver()
                .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    static class PickImages extends ActivityResultContract<ImagePickerConfig, List<Uri>> {

        @Override
        public Intent createIntent(Context context, ImagePickerConfig config) {
            // Opens the system picker rather than the library's own gallery screen.
            return new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.getLimit() > 1);
        }

        @Override
        public List<Uri> parseResult(int resultCode, Intent intent) {
            List<Uri> uris = new ArrayList<>();
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return uris;
            }
            ClipData clip = intent.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (intent.getData() != null) {
                uris.add(intent.getData());
            }
            return uris;
        }
    }
}
