/*
 * Robolectric tests of the main screen as a user drives it: launch, picking and cropping through
 * Fixtures, images shared or sent for editing by other apps, crop settings, the tip dialog, the
 * rating banner, the menu, billing, interstitial counting and PRO states. Robolectric gives each
 * test fresh preferences and files, so a test sets its starting state in the shared "CropImage"
 * preferences before launching. Screens started by the main screen are checked through the intents
 * it records rather than by running them, except the crop screen, which Fixtures.crop runs.
 */
package com.seltaza.cropimage;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import com.seltaza.cropimage.Activities.GalleryActivity;
import com.seltaza.cropimage.Activities.MainActivity;
import com.seltaza.cropimage.Activities.MyApplication;
import com.seltaza.cropimage.Activities.SavedActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import constants.Keys;

import static com.seltaza.cropimage.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The store page that both the rating banner and the menu must open; compared as a whole Uri.
     */
    private static final Uri STORE_PAGE = Uri.parse("market://details?id=com.example.cropper");

    @Test
    public void startFromLauncherShowsMainScreen() {
        // Stored before launch so the circle switch must come up checked; FreeStyleCrop is left
        // unset and must read as on.
        prefs().edit().putBoolean("CircleOverlay", true).apply();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(app() instanceof MyApplication);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The only permission asked for at start is READ_MEDIA_IMAGES.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The crop folder is made at start even though this test grants no permission.
        assertTrue(cropFolder().isDirectory());
        assertTrue(((Switch) main.findViewById(R.id.freeStyleCrop)).isChecked());
        assertTrue(((Switch) main.findViewById(R.id.circleOverlay)).isChecked());
        assertEquals(1, ((AdView) main.findViewById(R.id.adView)).getChildCount());
        // With no stored showRating the rating banner stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.rateLayout).getVisibility());
    }

    @Test
    public void pickedImageIsCroppedIntoFolderAndSaved() throws Exception {
        grantStorage();
        MainActivity main = launchMain();
        // A .png name over three bytes that are not a picture: the crop must fail and the main
        // screen must not open the saved screen.
        File notAnImage = new File(app().getCacheDir(), "notes.png");
        Files.write(notAnImage.toPath(), new byte[]{1, 2, 3});
        pick(main, notAnImage);
        crop(main);
        assertNotEquals(SavedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The same steps with a real picture must end on the saved screen.
        pick(main, picture(app().getCacheDir(), "photo.png"));
        crop(main);

        Intent saved = shadowOf(main).getNextStartedActivity();
        assertEquals(SavedActivity.class.getName(), saved.getComponent().getClassName());
        // The saved screen gets a plain file path, not a Uri, inside the crop folder.
        File output = new File(saved.getStringExtra("imageUri"));
        assertEquals(cropFolder(), output.getParentFile());
        // The name is crop_, digits, an underscore, then the picked name, so photo.png gives
        // crop_<digits>_photo.png.
        assertTrue(output.getName(), output.getName().matches("crop_\\d+_photo\\.png"));
        // Decoding proves a real picture was written, not an empty file.
        assertNotNull(BitmapFactory.decodeFile(output.getPath()));
    }

    @Test
    public void outputNameAndFormatFollowTheExtension() throws Exception {
        grantStorage();
        MainActivity main = launchMain();
        // Each row holds the picked name, the expected output name and the expected compression
        // format extra: a.webp becomes .png with PNG, b.jpeg stays .jpeg with JPEG, c.bmp becomes
        // .jpg with no format, and my photo.png keeps its whole name plus .jpg with no format.
        String[][] cases = {{"a.webp", "crop_\\d+_a\\.png", "PNG"}, {"b.jpeg", "crop_\\d+_b\\.jpeg", "JPEG"},
                {"c.bmp", "crop_\\d+_c\\.jpg", null}, {"my photo.png", "crop_\\d+_my photo\\.png\\.jpg", null}};
        for (String[] c : cases) {
            pick(main, picture(app().getCacheDir(), c[0]));
            // Takes the crop request that pick left queued before the next pick adds another.
            Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
            // UCrop.getOutput reads the destination Uri from the request; only its last segment is
            // compared.
            assertTrue(c[0], UCrop.getOutput(request).getLastPathSegment().matches(c[1]));
            // A null expectation means the request carries no format extra at all.
            assertEquals(c[0], c[2], request.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME));
        }
    }

    @Test
    public void withoutPermissionATapOnlyAsksForIt() {
        MainActivity main = launchMain();
        // Without the grant, the permission request is itself recorded as an activity started for
        // result, with request code 101.
        assertEquals(101, shadowOf(main).getNextStartedActivityForResult().requestCode);
        String[] read = {Manifest.permission.READ_MEDIA_IMAGES};
        // A denial shows a toast, and a later tap starts nothing.
        main.onRequestPermissionsResult(101, read, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Read storage permission needed", ShadowToast.getTextOfLatestToast());
        main.chooseImage(null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        grantStorage();
        // Once granted and reported, a tap opens the system picker with ACTION_GET_CONTENT.
        main.onRequestPermissionsResult(101, read, new int[]{PackageManager.PERMISSION_GRANTED});
        main.chooseImage(null);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void sharedOrEditedImageIsCroppedAndOtherTypesIgnored() throws Exception {
        grantStorage();
        Uri image = Uri.fromFile(picture(app().getCacheDir(), "shared.jpg"));
        // Two ways in from other apps: SEND with the image in EXTRA_STREAM, and EDIT with it as
        // the data.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(image, "image/jpeg");
        for (Intent intent : new Intent[]{send, edit}) {
            // The manifest's intent filters must route both to MainActivity.
            assertEquals(MainActivity.class.getName(),
                    app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            // The intent arrives as the launch intent, so the crop request is started at once with
            // no pick.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.setClass(app(), MainActivity.class)).setup().get();
            crop(main);
            File output = new File(shadowOf(main).getNextStartedActivity().getStringExtra("imageUri"));
            // The output keeps the shared file's base name and its jpg extension, and the file
            // exists.
            assertTrue(output.getName(), output.getName().matches("crop_\\d+_shared\\.jpg") && output.isFile());
        }

        // Drops the starts recorded by the loop so the check below sees only this launch.
        shadowOf(app()).clearNextStartedActivities();
        // A text/plain SEND carrying the same stream must be ignored, with no crop request.
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, image);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, text.setClass(app(), MainActivity.class)).setup().get();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void cropSettingsAreStoredAndReadByTheCrop() throws Exception {
        grantStorage();
        MainActivity main = launchMain();
        // Each click flips a switch and stores it at once.
        main.findViewById(R.id.freeStyleCrop).performClick();
        Switch circle = main.findViewById(R.id.circleOverlay);
        circle.performClick();
        assertFalse(prefs().getBoolean("FreeStyleCrop", true));
        assertTrue(prefs().getBoolean("CircleOverlay", false));
        // Turning the circle overlay on shows a warning dialog.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // Off, then on again, must not warn a second time, leaving one dialog in all.
        circle.performClick();
        circle.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        pick(main, picture(app().getCacheDir(), "p.png"));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The crop request carries the stored settings: free-style crop off, circle layer on.
        assertFalse(request.getBooleanExtra(UCrop.Options.EXTRA_FREE_STYLE_CROP, true));
        assertTrue(request.getBooleanExtra(UCrop.Options.EXTRA_CIRCLE_DIMMED_LAYER, false));
    }

    @Test
    public void tipShowsOnceThreeSecondsAfterStart() {
        // A main screen finished before three seconds pass must never show the tip.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().finish();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowDialog.getLatestDialog());

        // A live main screen shows nothing at first and the tip after three seconds.
        launchMain();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(R.id.rate_text)).getText().toString().startsWith("Click on same aspect ratio"));

        // A second launch waits the same three seconds, but the tip was already shown once, so the
        // count stays at one dialog.
        launchMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratingBannerFromFifthCropUntilRated() throws Exception {
        grantStorage();
        // Starts at 3; each completed crop adds one, so after one crop it is 4 and hidden, after
        // two it is 5 and the banner shows.
        prefs().edit().putInt("showRating", 3).apply();
        MainActivity main = launchMain();
        View banner = main.findViewById(R.id.rateLayout);
        File photo = picture(app().getCacheDir(), "p.png");
        pick(main, photo);
        crop(main);
        assertEquals(View.GONE, banner.getVisibility());
        pick(main, photo);
        crop(main);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The first yes only changes the banner text to rateText; the second opens the store page
        // and hides the banner.
        main.rateYes(null);
        assertEquals(main.getString(R.string.rateText), ((TextView) main.findViewById(R.id.rate_text2)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        main.rateYes(null);
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getData());
        assertEquals(View.GONE, banner.getVisibility());

        // After rating, showRating is -1 and a further crop leaves it there, so the banner stays
        // hidden.
        pick(main, photo);
        crop(main);
        assertEquals(-1, prefs().getInt("showRating", 0));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void ratingNoRestartsTheCount() {
        // 5 shows the banner at launch; a no hides it, shows a toast and restarts the count at 0.
        prefs().edit().putInt("showRating", 5).apply();
        MainActivity main = launchMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rateLayout).getVisibility());
        main.rateNo(null);
        assertEquals("Noted. We will make the app better in coming updates.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.rateLayout).getVisibility());
        assertEquals(0, prefs().getInt("showRating", -1));
    }

    @Test
    public void moreMenuRatesSharesAndBuys() {
        grantStorage();
        MainActivity main = launchMain();
        // showMenu opens a popup window whose content view holds the menu items.
        main.showMenu(main.findViewById(R.id.buyPro));
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();

        menu.findViewById(R.id.rate_us).performClick();
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getData());
        menu.findViewById(R.id.shareApp).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared text is plain text sent through a chooser.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("image cropping app"));
        // With no store on this device, billing answers unavailable and nothing opens.
        menu.findViewById(R.id.buy_pro).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void completedPurchaseMakesProUserAndPendingGrantsNothing() throws Exception {
        MainActivity main = launchMain();
        main.findViewById(R.id.buyPro).performClick();
        // The listener is a private field, read by reflection so the test can hand it store
        // answers directly.
        Field field = MainActivity.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        PurchasesUpdatedListener billing = (PurchasesUpdatedListener) field.get(main);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // State 4, pending, must grant nothing.
        billing.onPurchasesUpdated(ok, List.of(purchase(4)));
        assertFalse(prefs().getBoolean("ProUser", false));
        // State 0 makes the user PRO, hides the banner ad and shows a toast.
        billing.onPurchasesUpdated(ok, List.of(purchase(0)));
        assertTrue(prefs().getBoolean("ProUser", false));
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals("You are now a PRO user.", ShadowToast.getTextOfLatestToast());

        // A new launch reads ProUser and shows the PRO badge in place of the buy button.
        main = launchMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pro).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.buyPro).getVisibility());
    }

    /**
     * A purchase of the PRO product as the store reports it; state 0 is purchased, 4 pending.
     */
    private static Purchase purchase(int state) throws Exception {
        // Built from JSON as the billing library's Purchase constructor takes it; only
        // purchaseState differs between calls.
        return new Purchase("{\"productIds\":[\"pro_crop_image\"],\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":false}", "signature");
    }

    @Test
    public void interstitialShowsOnResumeAfterACrop() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idled so work the main screen posted at start has run before a crop is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Creating the saved screen is what counts the crop; the path "none" loads nothing but
        // still counts.
        Robolectric.buildActivity(SavedActivity.class, new Intent().putExtra("imageUri", "none")).setup();
        assertEquals(1, prefs().getInt("CroppedCount", 0));
        // The pause and resume run MainActivity.onResume, which uses up the count.
        main.pause().resume();
        assertEquals(0, prefs().getInt("CroppedCount", 0));
    }

    @Test
    public void proUserSeesNoAdsAndTimedProKeepsBuyButton() {
        // A PRO user with a crop waiting: resume must leave the count at 1, since no interstitial
        // is shown.
        prefs().edit().putBoolean("ProUser", true).putInt("CroppedCount", 1).apply();
        ActivityController<MainActivity> pro = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        pro.pause().resume();
        assertEquals(1, prefs().getInt("CroppedCount", 0));
        assertEquals(View.GONE, pro.get().findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, pro.get().findViewById(R.id.pro).getVisibility());

        // Timed PRO, valid for one more hour, hides ads but still shows the buy button and not the
        // PRO badge.
        prefs().edit().putBoolean("ProUser", false).putLong(Keys.TIMED_PRO_EXPIRY, System.currentTimeMillis() + 3_600_000).apply();
        MainActivity timed = launchMain();
        assertEquals(View.GONE, timed.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, timed.findViewById(R.id.buyPro).getVisibility());
        assertEquals(View.GONE, timed.findViewById(R.id.pro).getVisibility());

        // An expiry one millisecond in the past counts as expired, so the banner ad comes back.
        prefs().edit().putLong(Keys.TIMED_PRO_EXPIRY, System.currentTimeMillis() - 1).apply();
        assertEquals(View.VISIBLE, launchMain().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void savedScreenShowsTheCropAndOpensTheGallery() throws Exception {
        // Placed in the crop folder under a name of the crop pattern.
        File crop = picture(cropFolder(), "crop_7_photo.png");
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class,
                new Intent().putExtra("imageUri", crop.getPath())).setup().get();
        ImageView image = saved.findViewById(R.id.saved_image);
        // Glide decodes off the main thread, so this polls up to 100 × 20 ms, about two seconds,
        // idling the looper each time so the result is delivered.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());

        saved.openGallery(null);
        Intent gallery = shadowOf(saved).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets the same path the saved screen was opened with.
        assertEquals(crop.getPath(), gallery.getStringExtra("path"));
    }
}
