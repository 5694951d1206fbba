/*
 * Stand-in for the esafirm image picker library, which is not served here. Only the members that
 * this app calls; it picks through the system image picker.
 */
package com.esafirm.imagepicker.features;

import android.content.Context;

import androidx.activity.ComponentActivity;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ImagePickerLauncherKt {

    /**
     * Registers the picker with the activity's result registry, so it must be called before the
     * activity is created, as a field initializer does.
     */
    public static ImagePickerLauncher registerImagePicker(ComponentActivity activity, Function0<Context> context,
                                                          Function1<List<Image>, Unit> callback) {
        return new ImagePickerLauncher(activity, context, callback);
    }
}
