package com.seltaza.cropimage.Activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;

import config.Constants;

import java.util.Date;

/**
 * Shows an app open ad whenever the whole process comes to the foreground. It tracks the last
 * started activity to host the ad.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    public AppOpenAdManager appOpenAdManager;
    private Activity currentActivity;

    /**
     * Reads preferences through currentActivity, so it needs an activity to have started first.
     * Premium means the "ProUser" flag is set or the stored expiry is after now.
     */
    private Boolean isPremium(boolean checkTime) {
        Boolean purchased = false;
        if (checkTime) {
            Boolean user = currentActivity.getSharedPreferences("CropImage", Context.MODE_PRIVATE).getBoolean("ProUser", false);
            Long l = currentActivity.getSharedPreferences("CropImage", Context.MODE_PRIVATE).getLong(Constants.PRO_EXPIRY_KEY, 0L);
            Date d = new Date();
            Long c = d.getTime();
            if (l > c || user) {
                purchased = true;
            }
        } else {
            purchased = currentActivity.getSharedPreferences("CropImage", Context.MODE_PRIVATE).getBoolean("ProUser", false);
        }
        return purchased;
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    public class AppOpenAdManager {

        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;

        public boolean isShowing = false;
        private long loadTime = 0;

        public long lastShownTime = 0;

        private static void doNothing() {
        }

        /**
         * isLoading is cleared in both callbacks, so a later call can retry. A failed load is not
         * retried until the next showAd.
         */
        private void loadAd(Context context) {
            Boolean isUserPremium = isPremium(true);

            // Do not load ad if there is an unused ad, one is already loading, or user is premium
            if (isLoading || isAdAvailable() || isUserPremium)
                return;

            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(context, "ca-app-pub-0000000000000000/0000000000", request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {

                            isLoading = false;
                            Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                        }

                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoading = false;
                            // Starts the four-hour window that isAdAvailable checks.
                            loadTime = (new Date()).getTime();

                            Log.d("AppOpenAdManager", "onAdLoaded.");
                        }
                    });
        }

        /**
         * Worked example: loaded 3 hours ago with numHours 4 gives 10,800,000 < 14,400,000, so
         * true. With loadTime still 0, the difference is huge and the result is false.
         */
        private boolean wasLoadedWithinHours(long numHours) {
            long dateDifference = (new Date()).getTime() - loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        private boolean isAdAvailable() {
            // An ad counts as available only within four hours of loading.
            return appOpenAd != null && wasLoadedWithinHours(4);
        }

        private void showAdIfAvailable(final Activity activity) {
            showAd(activity, AppOpenAdManager::doNothing);
        }

        /**
         * Every path that does not return early calls callback.onFinished exactly once: when
         * unavailable, dismissed or failed to show.
         */
        private void showAd(final Activity activity, final Callback callback) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowing) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                callback.onFinished();

                loadAd(activity);
                return;
            }

            Log.d("AppOpenAdManager", "Will show ad.");
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;

                            Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                            callback.onFinished();
                            // Preload the next ad
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowing = false;

                            Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            callback.onFinished();

                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                        }
                    });
            // Set before show() so a repeat foreground event during display returns early. The
            // dismiss and failure callbacks clear it.
            isShowing = true;
            lastShownTime = (new Date().getTime());
            appOpenAd.show(activity);
        }
    }

    /**
     * Signals that the ad flow has ended, whether an ad was shown or not.
     */
    public interface Callback {
        void onFinished();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities started while the ad is showing are not recorded. currentActivity stays the
        // last one started before the ad.
        if (!appOpenAdManager.isShowing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is created last, but Application.onCreate finishes before any activity
        // starts. So onActivityStarted and onStart always find it.
        registerActivityLifecycleCallbacks(this);
        Log.d("MyApplication", "Google Mobile Ads SDK Version: " + MobileAds.getVersion());
        MobileAds.initialize(this, MyApplication::onAdsInitialized);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAdManager = new AppOpenAdManager();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        // Fires once per move of the whole app to the foreground, not on each activity switch.
        appOpenAdManager.showAdIfAvailable(currentActivity);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }
}
