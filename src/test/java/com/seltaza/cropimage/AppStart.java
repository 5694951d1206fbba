/*
 * Boots the app under Robolectric without naming its entry activity: it asks the package manager
 * for the launch intent, so the class comes from the manifest's MAIN/LAUNCHER filter. It starts
 * androidx.startup's provider first, drives the activity to resumed and drains the main looper.
 * Then it draws the window's decor view into a bitmap and writes it as a PNG.
 */
package com.seltaza.cropimage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, with Robolectric as the host: the manifest's application and
 * providers, then the activity of its MAIN/LAUNCHER filter, taken to resumed. Writes a picture of
 * the screen to target/start.png. A launcher, not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The authority is the package name plus ".androidx-startup", as in
        // InitializationProvider's manifest entry, so startup initializers run before the activity
        // exists.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent carries the class only as a name; asSubclass throws at once if the
        // manifest's launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs callbacks posted during startup so that the picture includes what they draw.
        shadowOf(activity.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; the w360dp-h640dp-xhdpi qualifiers give 360×640 dp
        // at twice density, about 720×1280 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create folders, so target/ must already exist under the
        // working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + app.getClass().getName() + " and " + launcher.getName() + "; screen in target/start.png");
    }
}
