/*
 * Static helpers shared by the Robolectric tests. They reach the app's "CropImage" preferences and
 * its "Crop Image" folder under Pictures, write small pictures that really decode, and replay the
 * activity-result round trips that Android runs between screens. pick must come before crop: crop
 * takes the next intent started for result, which is the crop request the main screen starts once
 * the pick is handed back. Each helper removes the intent it handles from the queue, so repeated
 * pick and crop pairs stay in step.
 */
package com.seltaza.cropimage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.seltaza.cropimage.Activities.MainActivity;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's preferences and crop folder, pictures to crop, and the steps that Android takes
 * between the main screen, the system picker and the crop screen.
 */
final class Fixtures {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The same file name and mode that SavedActivity writes, so tests read and set exactly
        // what the app stores.
        return app().getSharedPreferences("CropImage", Context.MODE_PRIVATE);
    }

    static File cropFolder() {
        // The folder the tests expect the main screen to create and to save crops into.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Crop Image");
    }

    static void grantStorage() {
        // Grants only READ_MEDIA_IMAGES; tests that skip this go down the permission request path.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * A small red PNG picture, whatever the name's extension.
     */
    static File picture(File folder, String name) throws IOException {
        // The result of mkdirs is ignored, so an existing folder is fine.
        folder.mkdirs();
        File file = new File(folder, name);
        // 8×6 pixels keeps the files tiny while BitmapFactory and the crop screen can still decode
        // them.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps Choose Image and picks the file in the system picker.
     */
    static void pick(MainActivity main, File file) {
        // A null View, since the click handler is called directly.
        main.chooseImage(null);
        // Taking the picker intent off the queue leaves the crop request as the next one for crop
        // to find.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // Hands back a file: Uri as the picked data with RESULT_OK, matched to the picker request.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Runs the crop screen that the main screen started and hands its result back to it.
     */
    static void crop(MainActivity main) {
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Only created, not resumed; whatever result code and intent the crop screen has set by
        // then are passed back as if it had finished.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).create().get();
        // receiveResult matches the request to the main screen's pending one and delivers the
        // result to its callback.
        shadowOf(main).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
