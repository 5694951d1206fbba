/*
 * Main screen of the cropping app. It takes one image, either picked in the app or received
 * through a share or edit intent, and sends it to UCrop with options read from the "CropImage"
 * preferences. After a successful crop it opens SavedActivity and counts the crop toward a rating
 * banner. Pro status lives in the same preferences, as the "ProUser" flag plus a timed expiry:
 * billing restores or revokes it when the client connects, and purchase callbacks set it and hide
 * ads. onCreate wires up billing, ads and switches, onStart handles incoming intents and schedules
 * a one-time tip, and onResume may show a loaded interstitial.
 */
package com.seltaza.cropimage.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.common.collect.ImmutableList;
import com.seltaza.cropimage.R;
import com.yalantis.ucrop.UCrop;

import constants.Keys;

import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerLauncher;
import com.esafirm.imagepicker.features.ImagePickerLauncherKt;
import com.esafirm.imagepicker.model.Image;

import kotlin.Unit;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Entry screen that also implements PurchasesUpdatedListener, although the billing client built in
 * onCreate is given the purchasesUpdatedListener field instead.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Rating banner. It is hidden in onCreate until enough crops are counted, shown from
     * onActivityResult, and hidden again by the rate handlers.
     */
    private ConstraintLayout rateLayout;
    /**
     * Registered as a field initializer, so it exists before the activity starts. The picker hands
     * the chosen images to cropPickedImage, and the context supplier returns this activity.
     */
    ImagePickerLauncher imagePicker = ImagePickerLauncherKt.registerImagePicker(this, () -> getContext(), images -> cropPickedImage(images));
    private BillingClient billingClient;
    /**
     * Cached PRO product details. Only handleProductDetails fills this, from the query made in
     * onCreate for non-pro users, and launchProPurchase uses it only when its id matches
     * "pro_crop_image".
     */
    private ProductDetails productDetails;
    private Button buyProButton;
    /**
     * Purchase updates from the billing client built in onCreate arrive here and are sent to
     * handlePurchaseResult, which unlocks pro and shows a toast.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> handlePurchaseResult(billingResult, list);
    /**
     * Whether the picker may be launched. It is set from checkStoragePermission in onCreate or
     * from a granted permission result. It is never reset to false.
     */
    private boolean storageGranted = false;
    /**
     * Kept only in memory, so a recreated activity starts the two-step rating flow over. The first
     * tap on yes sets it and the second opens the store.
     */
    Boolean rated = false;
    TextView rateTextView, galleryButton;
    private String savedImageKey = "imageSaved";
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Callback for acknowledgePurchase. It logs whatever the result code is, so a failed
     * acknowledgement is not reported here.
     */
    private static void onAcknowledged(BillingResult ignored) {
        // Purchase acknowledged
        Log.i("ACK", "acknowledged");
    }

    private Context getContext() {
        return MainActivity.this;
    }

    /**
     * Returns Unit (null here) because the picker callback is a Kotlin function. With an empty or
     * null list nothing happens. The picker limit of 1 set in chooseImage means only the first
     * image is used. The output goes into a "Crop Image" folder under external storage.
     */
    private Unit cropPickedImage(@NonNull List<? extends Image> images) {
        if (images != null && images.size() > 0) {
            File path;
            // From Android Q onward the folder sits under the public Pictures directory. On older
            // versions it sits at the root of external storage.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + "/Crop Image");
            } else {
                path = new File(Environment.getExternalStorageDirectory() + "/Crop Image");
            }
            if (!path.exists()) {
                // mkdirs result is ignored. If the folder cannot be created, UCrop's write to the
                // destination is what fails.
                path.mkdirs();
            }
            String type = MimeTypeMap.getFileExtensionFromUrl(images.get(0).getName());
            // The random prefix from 1 to 10000 keeps repeated crops of the same source apart. Two
            // crops can still collide when they draw the same number.
            String destinationFileName = "crop_" + (new Random().nextInt(10000) + 1) + "_" + images.get(0).getName();
            switch (type) {
                case "webp":
                    // WebP sources are written as PNG, matching the compression format chosen
                    // below. For example, "cat.webp" becomes "crop_N_cat.png".
                    destinationFileName = "crop_" + (new Random().nextInt(10000) + 1) + "_" + images.get(0).getName().replaceAll(".webp", ".png");
                    break;
                case "jpg":
                case "png":
                case "jpeg":
                    break;
                default:
                    // Any other extension is renamed to .jpg. For example, "scan.bmp" becomes
                    // "crop_N_scan.jpg", and a name without a readable extension gets ".jpg" added.
                    destinationFileName = "crop_" + (new Random().nextInt(10000) + 1) + "_" + images.get(0).getName().replaceAll("\\." + Pattern.quote(type) + "$", "") + ".jpg";
            }

            // A file URI for the destination. UCrop writes the cropped output here, and
            // UCrop.getOutput returns it in onActivityResult.
            Uri uri = Uri.fromFile(new File(path, destinationFileName));

            /*
             * Extra Options in UCrop
             */
            UCrop.Options options = new UCrop.Options();
            // Both overlay settings come from the switches saved in onCreate. Free-style crop
            // defaults to on and the circle overlay defaults to off when never set.
            options.setFreeStyleCropEnabled(getSharedPreferences("CropImage", Context.MODE_PRIVATE)
                   .getBoolean("FreeStyleCrop", true));
            options.setCircleDimmedLayer(getSharedPreferences("CropImage", Context.MODE_PRIVATE)
                    .getBoolean("CircleOverlay", false));
            options.setStatusBarColor(Color.parseColor("#0d1e31"));
            options.setToolbarColor(Color.parseColor("#122842"));
            options.setToolbarTitle("Crop Image");
            options.setActiveControlsWidgetColor(Color.parseColor("#ff5e5b")); // Controls color
            // Quality 100 is the highest JPEG quality. PNG output is lossless regardless.
            options.setCompressionQuality(100); // High quality
            /*
             * Output format follows the picked file's extension; other types keep UCrop's default
             */
            switch (type) {
                case "webp":
                case "png":
                    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                    break;
                case "jpg":
                case "jpeg":
                    options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                    break;
                default:
                    break;
            }

            // Open activity with specific preferences
            UCrop.of(images.get(0).getUri(), uri).withOptions(options)
                    .start(MainActivity.this);
        }
        return null;
    }

    /**
     * Handle purchase result and update UI/entitlements
     */
    private void handlePurchaseResult(BillingResult billingResult, List<Purchase> purchases) {
        // Only the first purchase that is PURCHASED and contains "pro_crop_image" is handled, and
        // the break stops the loop. Pending purchases are skipped, so they unlock nothing until a
        // later update or the restore query in onCreate.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (!isCompletedProPurchase(purchase)) {
                    continue;
                }
                // The flag is stored right after the acknowledgement is requested, without waiting
                // for it to succeed. The restore query on a later connect acknowledges again if
                // still needed.
                acknowledgeIfNeeded(purchase); // acknowledge and store entitlement
                SharedPreferences.Editor sp = getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit();
                sp.putBoolean("ProUser", true);
                sp.apply();
                hideAds();
                // The flag and ad hiding are already applied, so an activity that is finishing
                // only skips the toast.
                if (isFinishing()) return;
                Toast.makeText(this, "You are now a PRO user.", Toast.LENGTH_SHORT).show();
                break;
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user canceled
        } else {
            // Reached for any code other than OK or USER_CANCELED, and also for OK with a null
            // purchase list.
            Toast.makeText(this, "Some error occured. Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle query result of product details and store object
     */
    private void handleProductDetails(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // Only the first returned product is cached. An OK result with an empty list leaves
        // productDetails unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && productDetailsList.size() > 0) {
            productDetails = productDetailsList.get(0);
            // productDetails ready to use in launchBillingFlow
        }
    }

    /**
     * Launch billing flow for product details (async)
     */
    private void launchBillingForProduct(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // Used only by the uncached path in launchProPurchase. The details found here launch the
        // flow directly and are not stored in productDetails.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && productDetailsList.size() > 0) {
            ProductDetails details = productDetailsList.get(0);
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details)
                                    .build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParams)
                    .build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        }
    }

    /**
     * A member method to launch the PRO purchase flow.
     */
    public void launchProPurchase() {
        // Fast path: use the details prefetched in onCreate. Pro users never run that prefetch, so
        // for them this always takes the query branch.
        if (productDetails != null && productDetails.getProductId().equals("pro_crop_image")) {
            // productDetails cached - launch directly
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParams)
                    .build();

            billingClient.launchBillingFlow(this, billingFlowParams);
        } else {
            // query product details then launch
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("pro_crop_image")
                                                    .setProductType("inapp")
                                                    .build()))
                            .build();

            // The launch happens later, in the query callback. If the query fails or returns
            // nothing, the tap has no visible effect.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (b, p) -> launchBillingForProduct(b, p));
        }
    }

    /**
     * Saves the new switch state, whether on or off, and shows the explanation dialog only the
     * first time. The "showCircleWarning" flag is set before the dialog opens, so it never appears
     * again.
     */
    private void onCircleOverlayChanged(CompoundButton compoundButton, boolean b) {
        getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit().putBoolean("CircleOverlay", b).apply();
        if (!getSharedPreferences("CropImage", Context.MODE_PRIVATE).getBoolean("showCircleWarning", false)){
            getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit().putBoolean("showCircleWarning", true).apply();
            showCircleWarningDialog();
        }
    }

    private void openGallery(View view) {
        startActivity(new Intent(MainActivity.this, GalleryActivity.class));
    }

    private void openMarketPage(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.cropper")));
    }

    /**
     * Sends a plain-text share through a chooser. Any failure while building or starting it is
     * printed and otherwise ignored.
     */
    private void shareApp(View view) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Crop Image");
            String shareText = "\nAn easy image cropping app. Try it.\n\n";
            shareText = shareText + "https://play.google.com/store/apps/details?id=com.example.cropper\n";
            i.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(i, "Choose"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMenuBuyProClicked(View view) {
        launchProPurchase();
    }

    /**
     * The "showTip" flag is written before the dialog is built, so the tip appears at most once
     * per install even if showing fails. It reuses the rating dialog layout with the second button
     * hidden.
     */
    private void showTipDialog() {
        SharedPreferences sp = getSharedPreferences("CropImage", Context.MODE_PRIVATE);
        boolean showDialog = sp.getBoolean("showTip", false);
        if (!showDialog) {
            sp.edit().putBoolean("showTip", true).apply();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button yesBtn = dialog.findViewById(R.id.rate_yes);
            Button noBtn = dialog.findViewById(R.id.rate_no);
            TextView dialogText = dialog.findViewById(R.id.rate_text);
            dialogText.setText("Click on same aspect ratio again to reverse it.\n\n Eg: click on '16:9' again to reverse it into '9:16'.");
            yesBtn.setText("OK!");
            noBtn.setVisibility(View.GONE);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs on every onStart. It handles ACTION_SEND, where the image is in EXTRA_STREAM, and
     * ACTION_EDIT, where the image is the intent data, for image MIME types. Each branch removes
     * the image from the intent after launching UCrop, so a later onStart does not open the
     * cropper again for the same image.
     */
    private void handleIncomingIntent() {
        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // An intent without a MIME type, such as the normal launcher start, does nothing.
        if (type == null) {
        } else if (action != null && action.equals(Intent.ACTION_SEND)) {
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    File path;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        path = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES) + "/Crop Image");
                    } else {
                        path = new File(Environment.getExternalStorageDirectory() + "/Crop Image");
                    }
                    if (!path.exists()) {
                        path.mkdirs();
                    }

                    // The last path segment is decoded and may still contain slashes. For example,
                    // "primary:Pictures/a.jpg" is cut to "a.jpg" so the name can be used inside
                    // the crop folder.
                    String fullImageName = imageUri.getLastPathSegment();
                    int lastSlashIndex = fullImageName.lastIndexOf('/');
                    if (lastSlashIndex != -1) {
                        fullImageName = fullImageName.substring(lastSlashIndex + 1);
                    }
                    // Unlike the picker path, the shared image keeps its original name and
                    // extension, and no compression format is set.
                    String destinationFileName = "crop_" + (new Random().nextInt(10000) + 1) + "_" + fullImageName;

                    Uri uri = Uri.fromFile(new File(path, destinationFileName));

                    /*
                     * Extra Options in UCrop
                     */
                    UCrop.Options options = new UCrop.Options();
                    options.setFreeStyleCropEnabled(getSharedPreferences("CropImage", Context.MODE_PRIVATE)
                            .getBoolean("FreeStyleCrop", true));
                    options.setCircleDimmedLayer(getSharedPreferences("CropImage", Context.MODE_PRIVATE)
                            .getBoolean("CircleOverlay", false));
                    options.setStatusBarColor(Color.parseColor("#0d1e31"));
                    options.setToolbarColor(Color.parseColor("#122842"));
                    options.setToolbarTitle("Crop Image");
                    options.setActiveControlsWidgetColor(Color.parseColor("#ff5e5b")); // Controls color
                    options.setCompressionQuality(100); // High quality

                    // Open activity with specific preferences
                    UCrop.of(imageUri, uri).withOptions(options)
                            .start(MainActivity.this);

                    // Removing the stream extra is what stops the next onStart from cropping the
                    // same shared image again.
                    getIntent().removeExtra(Intent.EXTRA_STREAM);
                }
            }
        } else if (action != null && action.equals(Intent.ACTION_EDIT)) {
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getData();
                if (imageUri != null) {
                    File path;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        path = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES) + "/Crop Image");
                    } else {
                        path = new File(Environment.getExternalStorageDirectory() + "/Crop Image");
                    }

                    if (!path.exists()) {
                        path.mkdirs();
                    }

                    String fullImageName = imageUri.getLastPathSegment();
                    int lastSlashIndex = fullImageName.lastIndexOf('/');
                    if (lastSlashIndex != -1) {
                        fullImageName = fullImageName.substring(lastSlashIndex + 1);
                    }
                    Log.e("name edit", fullImageName);
                    String destinationFileName = "crop_" + (new Random().nextInt(10000) + 1) + "_" + fullImageName;
                    Uri uri = Uri.fromFile(new File(path, destinationFileName));

                    /*
                     * Extra Options in UCrop
                     */
                    UCrop.Options options = new UCrop.Options();
                    options.setFreeStyleCropEnabled(getSharedPreferences("CropImage", Context.MODE_PRIVATE)
                            .getBoolean("FreeStyleCrop", true));
                    options.setCircleDimmedLayer(getSharedPreferences("CropImage", Context.MODE_PRIVATE)
                            .getBoolean("CircleOverlay", false));
                    options.setStatusBarColor(Color.parseColor("#0d1e31"));
                    options.setToolbarColor(Color.parseColor("#122842"));
                    options.setToolbarTitle("Crop Image");
                    // Controls color
                    options.setActiveControlsWidgetColor(Color.parseColor("#ff5e5b"));
                    // High quality
                    options.setCompressionQuality(100);

                    // Open activity with specific preferences
                    UCrop.of(imageUri, uri).withOptions(options)
                            .start(MainActivity.this);
                    // Clearing the data is what stops the next onStart from reopening the edited
                    // image.
                    getIntent().setData(null);
                }
            }
        }

    }

    /**
     * adView is assigned only in onCreate's non-pro branch. When it is set the banner is hidden
     * and destroyed. Otherwise the banner view is hidden by id so pro users never see it.
     */
    private void hideAds() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.destroy();
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }

    private void scheduleTipDialog() {
        // This is scheduled on every onStart and shows after 3 s, unless the screen has closed by
        // then, but the "showTip" flag limits it to one appearance.
        new Handler().postDelayed(() -> {
            // Skipped when the screen is closing, because showing a Dialog on a finished activity
            // would fail.
            if (!isFinishing() && !isDestroyed()) showTipDialog();
        }, 3000);
    }

    /**
     * Shown on the first change of the circle overlay switch. It explains that the option only
     * draws a circle overlay and does not crop to a circle.
     */
    private void showCircleWarningDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        Button yesBtn = dialog.findViewById(R.id.rate_yes);
        Button noBtn = dialog.findViewById(R.id.rate_no);
        TextView dialogText = dialog.findViewById(R.id.rate_text);
        dialogText.setText("This option donot crop image in circle, but shows circle overlay. So you will know how the image will appear in circular view.");
        yesBtn.setText("OK");
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        noBtn.setVisibility(View.GONE);
        dialog.show();

    }

    /**
     * helper function to check whether user is pro
     * @param timedAccessAllow - whether a still valid timed unlock also counts as pro
     * @return if user is pro based on provided inputs
     */
    private Boolean isProUser(boolean timedAccessAllow) {
        // The timed expiry is read as epoch milliseconds. The default of 0 means no timed access.
        // For example, an expiry one hour ahead counts as pro until then. With false, only the
        // permanent purchase flag counts.
        if (timedAccessAllow) {
            boolean isPro = getSharedPreferences("CropImage", Context.MODE_PRIVATE).getBoolean("ProUser", false);
            boolean isTimedPro = getSharedPreferences("CropImage", Context.MODE_PRIVATE).getLong(Keys.TIMED_PRO_EXPIRY, 0) > new Date().getTime();
            return isPro || isTimedPro;
        } else {
            return getSharedPreferences("CropImage", Context.MODE_PRIVATE).getBoolean("ProUser", false);
        }
    }

    /**
     * helper function to check whether a purchase is a completed PRO purchase
     */
    private boolean isCompletedProPurchase(Purchase purchase) {
        // Pending or unspecified purchases fail this check. So do purchases whose product list
        // does not include the PRO product.
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getProducts().contains("pro_crop_image");
    }

    /**
     * Purchase acknowledge helper function
     */
    void acknowledgeIfNeeded(Purchase purchase) {
        AcknowledgePurchaseResponseListener ackListener = billingResult -> onAcknowledged(billingResult);
        // Only purchased, unacknowledged purchases are sent. Play Billing expects every purchase
        // to be acknowledged. Calling this again for an acknowledged purchase sends nothing.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackListener);
        }
    }

    /**
     * Purchases listener handler
     *
     * @param billingResult - Billing error result
     * @param list          - List of purchases (in case of pro, we will get data of first object. Rest is not required)
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> list) {
        // Same rules as handlePurchaseResult: the first completed PRO purchase sets the flag and
        // hides ads, with no toast. Non-OK results are read but not acted on.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                if (!isCompletedProPurchase(purchase)) {
                    continue;
                }
                acknowledgeIfNeeded(purchase);
                SharedPreferences.Editor sp = getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit();
                sp.putBoolean("ProUser", true);
                sp.apply();
                hideAds();
                return;
            }
        } else {
            int responseCode = billingResult.getResponseCode();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop returns early, so the crop count and rating banner are not touched.
        if (resultCode == RESULT_CANCELED) return;
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri imageUri = UCrop.getOutput(data);
            if (imageUri != null) {
                // Each successful crop adds one to "showRating". The banner appears once the count
                // including this crop reaches 5. For example, a stored 4 shows it now and then
                // stores 5. A stored -1 (rated) skips the check and stays.
                int showRating = getSharedPreferences("CropImage", Context.MODE_PRIVATE).getInt("showRating", 0);
                // Hidden banners are revealed here, but the banner itself is never hidden in this
                // method.
                if (showRating != -1 && showRating + 1 >= 5) {
                    rateLayout.setVisibility(View.VISIBLE);
                }

                // Registers the new file with the media scanner so gallery apps can list it.
                MediaScannerConnection.scanFile(this, new String[]{imageUri.getPath()}, null, null);
                if (showRating != -1) {
                    getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit().putInt("showRating", showRating + 1).apply();
                }
                // SavedActivity receives the file path as a string extra, not the URI.
                startActivity(new Intent(MainActivity.this, SavedActivity.class).putExtra("imageUri", imageUri.getPath()));
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            try {
                Log.e("error", UCrop.getError(data).toString());
                // Rethrowing the UCrop error into the local catch only prints its stack trace. No
                // message is shown to the user.
                throw UCrop.getError(data);
            } catch (Throwable eUcrop) {
                eUcrop.printStackTrace();
            }
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Checking here may immediately show the permission prompt on first launch. The result
        // arrives in onRequestPermissionsResult.
        if (checkStoragePermission()) {
            storageGranted = true;
        }

        /*
         * Setup & Ads
         */
        MobileAds.initialize(this);
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());


        // find reference to Buy PRO button
        buyProButton = findViewById(R.id.buyPro);

        // Build billing client and set listener (PurchasesUpdatedListener)

        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Start connection and query existing purchases when ready
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Query purchases to restore entitlements (one-time product -> INAPP)
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                    // Restoring purchases runs only after the connection succeeds. If the
                    // connection fails or drops, the stored "ProUser" flag stays as it was.
                    billingClient.queryPurchasesAsync(params, (result, list) -> checkExistingPurchases(result, list));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }

            // Declared in the anonymous listener, so the helpers it calls belong to the activity.
            // Only an OK result rewrites "ProUser": true if a completed PRO purchase exists,
            // otherwise false. This also revokes a stored flag when the store no longer reports
            // the purchase.
            private void checkExistingPurchases(BillingResult billingResult, List<Purchase> purchases) {
                boolean hasPro = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase p : purchases) {
                        if (isCompletedProPurchase(p)) {
                            acknowledgeIfNeeded(p);
                            hasPro = true;
                            break;
                        }
                    }

                    if (hasPro) {
                        // unlock pro in SharedPreferences
                        SharedPreferences.Editor sp = getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit();
                        sp.putBoolean("ProUser", true);
                        sp.apply();
                        // Runs from the billing callback, after the onCreate checks below have
                        // already used the stored flag, so a restored pro status updates the UI
                        // here.
                        buyProButton.setVisibility(View.GONE);
                        findViewById(R.id.pro).setVisibility(View.VISIBLE);

                        hideAds();
                    } else {
                        // ensure pro is false
                        SharedPreferences.Editor sp = getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit();
                        sp.putBoolean("ProUser", false);
                        sp.apply();
                    }
                }
            }
        });


        /*
         * Update BuyPro button to pro
         */
        if (isProUser(true)) {
            hideAds();
            if (isProUser(false)) {
                buyProButton.setVisibility(View.GONE);
                findViewById(R.id.pro).setVisibility(View.VISIBLE);
            }
        } else {
            /*
             * Increment save ad counter
             */
            SharedPreferences sharedPreferences = getSharedPreferences("CropImage", Context.MODE_PRIVATE);
            int saveAdCount = sharedPreferences.getInt("save_ad_count", 0);
            // Counts launches for non-pro users from 0 to 8, then wraps. For example, 7 becomes 8,
            // and 8 becomes 0. A stored -1 is left unchanged.
            if (saveAdCount > 7) {
                sharedPreferences.edit().putInt("save_ad_count", 0).apply();
            } else {
                if (saveAdCount != -1) {
                    sharedPreferences.edit().putInt("save_ad_count", saveAdCount + 1).apply();
                }
            }

            /*
             * ADS
             */
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The interstitial is loaded once per onCreate. onResume shows it only if it has
            // loaded.
            InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error.
                            Log.i("ADS", loadAdError.getMessage());
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            MainActivity.this.interstitialAd = interstitialAd;
                            Log.i("ADS", "onAdLoaded");
                            MainActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d("TAG", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d("TAG", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    MainActivity.this.interstitialAd = null;
                                    Log.d("TAG", "The ad was shown.");
                                }
                            });
                        }
                    });



            /*
             * Fetch product details (cache result)
             */
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("pro_crop_image")
                                                    .setProductType("inapp")
                                                    .build()))
                            .build();

            // Prefetches the PRO product so a Buy Pro tap can launch billing without waiting for a
            // query.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (b, p) -> handleProductDetails(b, p));

        }

        buyProButton.setOnClickListener(view -> onBuyProClicked(view));


        /*
         * Update switches
         */
        Switch freeStyleCrop = findViewById(R.id.freeStyleCrop);
        // States are restored before the listeners are attached, so restoring them does not save
        // preferences or trigger the circle warning.
        freeStyleCrop.setChecked(getSharedPreferences("CropImage", Context.MODE_PRIVATE).getBoolean("FreeStyleCrop", true));
        Switch circleOverlay = findViewById(R.id.circleOverlay);
        circleOverlay.setChecked( getSharedPreferences("CropImage", Context.MODE_PRIVATE).getBoolean("CircleOverlay", false));

        freeStyleCrop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit().putBoolean("FreeStyleCrop", b).apply();
            }
        });
        circleOverlay.setOnCheckedChangeListener((compoundButton, b) -> onCircleOverlayChanged(compoundButton, b));

        File path;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + "/Crop Image");

        } else {
            path = new File(Environment.getExternalStorageDirectory() + "/Crop Image");
        }
        // Creates the output folder that the crop paths use. This also depends on the storage
        // permission on older versions.
        if (!path.exists()) {
            path.mkdirs();
        }




        /*
         * Init RatingView
         */
        rateLayout = findViewById(R.id.rateLayout);
        rateTextView = findViewById(R.id.rate_text2);


        /*
         * openGallery button
         */
        galleryButton = findViewById(R.id.galleryBtn);
        galleryButton.setOnClickListener(view -> openGallery(view));

        // A stored -1 (already rated) is also below 5, so the banner stays hidden for users who
        // have rated.
        int showRating = getSharedPreferences("CropImage", Context.MODE_PRIVATE).getInt("showRating", 0);
        if (showRating < 5) {
            rateLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the request code used in checkStoragePermission. Only the first permission and
        // its result decide: a denial shows a toast, and anything else marks storage as granted.
        if (requestCode == 101) {
            if (permissions.length > 0) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (Objects.equals(permissions[0], android.Manifest.permission.READ_MEDIA_IMAGES) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, "Read storage permission needed", Toast.LENGTH_SHORT).show();
                    } else {
                        storageGranted = true;
                    }
                } else {
                    if (Objects.equals(permissions[0], android.Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, "Read storage permission needed", Toast.LENGTH_SHORT).show();
                    } else {
                        storageGranted = true;
                    }
                }


            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        buyProButton.setText("Buy Pro");
        // Shows the loaded interstitial once at least one crop has been counted under
        // "CroppedCount", then resets that count to 0. Pro users, including timed ones, skip this.
        if (!isProUser(true)) {
            int cropCount = getSharedPreferences("CropImage", Context.MODE_PRIVATE).getInt("CroppedCount", 0)  ;
            if (cropCount >= 1 && interstitialAd != null) {
                interstitialAd.show(this);
                getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit().putInt("CroppedCount", 0).apply();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // get uri of image opened with app
        handleIncomingIntent();

        // Schedule tip dialog
        scheduleTipDialog();
    }

    /**
     * Rate Handlers
     */
    public void rateNo(View view) {
        // Choosing no resets the crop counter to 0. The banner then returns after five more
        // successful crops: the fifth one, which finds a stored 4, shows it.
        String message = "Noted. We will make the app better in coming updates.";
        if (rated) {
            message = "You can rate us anytime from the options.";
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        rateLayout.setVisibility(View.GONE);
        getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit().putInt("showRating", 0).apply();
    }


    public void rateYes(View view) {

        // Two steps: the first yes only swaps the banner text. A second yes opens the store and
        // stores -1, which stops the crop counter and keeps the banner hidden.
        if (rated) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.cropper")));
            rateLayout.setVisibility(View.GONE);
            getSharedPreferences("CropImage", Context.MODE_PRIVATE).edit().putInt("showRating", -1).apply();
        } else {
            rated = true;
            rateTextView.setText(R.string.rateText);
        }
    }

    /**
     * Buy PRO callback handler.
     * @param view - Button
     */
    private void onBuyProClicked(View view) {
        // Resets the button label and starts the same purchase flow as the menu's Buy Pro item.
        buyProButton.setText("Buy Pro");
        buyProPack(view);
    }

    /**
     * Popup menu onclicks
     */
    public void showMenu(View view) {
        try {
            // Get the LayoutInflater
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(
                    LAYOUT_INFLATER_SERVICE);

            // Inflate the XML file
            View popupView = layoutInflater.inflate(R.layout.more_menu, findViewById(R.id.options));

            // Create the PopupWindow object
            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);


            // Get the location of the anchor button
            int[] anchorLocation = new int[2];
            view.getLocationInWindow(anchorLocation);

            // Calculate the desired position for the popup menu
            int x = anchorLocation[0];
            // The popup's top-left corner goes at the anchor's left edge and its bottom edge, both
            // in window coordinates.
            int y = anchorLocation[1] + view.getHeight();
            // Set the background drawable for the popup menu
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Set focusable and outside touchable to dismiss when clicking outside
            popupWindow.setOutsideTouchable(true);
            // Focusable plus outside-touchable lets a tap outside the popup, or back, dismiss it.
            popupWindow.setFocusable(true);

            // Show the popup menu at the desired position
            popupWindow.showAtLocation(popupView, Gravity.TOP | Gravity.START, x, y);
        /*
           1. Rate us
         */
            TextView rateUsTextView = popupView.findViewById(R.id.rate_us);
            rateUsTextView.setOnClickListener(view2 -> openMarketPage(view2));
            /*
            2. Share app
            */
            TextView shareTextView = popupView.findViewById(R.id.shareApp);
            shareTextView.setOnClickListener(view2 -> shareApp(view2));

            /*
            3. Buy PRO
             */
            popupView.findViewById(R.id.buy_pro).setOnClickListener(view2 -> onMenuBuyProClicked(view2));
        } catch (Exception e) {

        }

    }

    public void buyProPack(View view) {
        launchProPurchase();
    }

    /*
     * open choose image activity
     * */
    public void chooseImage(View view) {
        // Without permission, a tap only starts the permission request. The user must tap again
        // after granting it to open the picker.
        if (storageGranted) {
            ImagePickerConfig config = new ImagePickerConfig();
            config.setFolderMode(true);
            config.setFolderTitle("Select one Image");
            // The limit of 1 means cropPickedImage only ever receives one image.
            config.setLimit(1);
            config.setShowCamera(true);

            imagePicker.launch(config);
        } else {
            checkStoragePermission();
        }
    }


    /**
     * Returns true only when the permission is already held. On Android 13 and later it asks for
     * READ_MEDIA_IMAGES; before that it asks for read and write external storage. When it returns
     * false, a request with code 101 has been started.
     */
    public boolean checkStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 101);
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return false;
            }
        }
        return true;
    }


}
