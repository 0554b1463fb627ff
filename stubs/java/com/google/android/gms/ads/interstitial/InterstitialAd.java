/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), an ad service
 * that is not rebuilt here. Only the API shape the app calls is provided.
 *
 * The stand-in serves no ads: every load fails with a no-fill error (code 3), unless a test has
 * called supplyAdForTest(adUnitId), which makes the next load for that ad unit succeed (one load
 * per call). A loaded ad has no UI: show(Activity) reports it shown and then dismissed. All
 * callbacks are posted to the main thread.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAd {

    private static final String DOMAIN = "com.google.android.gms.ads";
    /** AdRequest.ERROR_CODE_NO_FILL in the real SDK. */
    private static final int ERROR_CODE_NO_FILL = 3;
    /** AdError code used by the real SDK when an ad object is shown a second time. */
    private static final int ERROR_CODE_AD_REUSED = 1;

    /** Ads supplied by tests and not yet loaded, counted per ad unit. */
    private static final Map<String, Integer> suppliedAds = new HashMap<>();

    /**
     * Test hook: the next load for adUnitId succeeds. Each call supplies one ad.
     */
    public static void supplyAdForTest(String adUnitId) {
        synchronized (suppliedAds) {
            Integer count = suppliedAds.get(adUnitId);
            suppliedAds.put(adUnitId, count == null ? 1 : count + 1);
        }
    }

    private static boolean takeSuppliedAd(String adUnitId) {
        synchronized (suppliedAds) {
            Integer count = suppliedAds.get(adUnitId);
            if (count == null) {
                return false;
            }
            if (count <= 1) {
                suppliedAds.remove(adUnitId);
            } else {
                suppliedAds.put(adUnitId, count - 1);
            }
            return true;
        }
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        final boolean filled = adUnitId != null && takeSuppliedAd(adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    loadCallback.onAdLoaded(new InterstitialAd());
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", DOMAIN));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Reports onAdShowedFullScreenContent then onAdDismissedFullScreenContent. An ad shows once;
     * showing it again reports onAdFailedToShowFullScreenContent.
     */
    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        final boolean alreadyShown = shown;
        shown = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (alreadyShown) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown.", DOMAIN));
                    return;
                }
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
