/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), an ad service
 * that is not rebuilt here. Only the API shape the app calls is provided.
 *
 * The stand-in serves no ads: every load fails with a no-fill error (code 3), unless a test has
 * called supplyAdForTest(adUnitId), which makes the next load for that ad unit succeed. A loaded ad has no UI: show(Activity) reports it dismissed. All
 * callbacks are posted to the main thread.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class InterstitialAd {

    /** Ad units a test has supplied an ad for, not yet loaded. */
    private static final Set<String> suppliedAds = Collections.synchronizedSet(new HashSet<String>());
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * Test hook: the next load for adUnitId succeeds.
     */
    public static void supplyAdForTest(String adUnitId) {
        suppliedAds.add(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        final boolean filled = suppliedAds.remove(adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    loadCallback.onAdLoaded(new InterstitialAd());
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Reports the ad closed.
     */
    public void show(Activity activity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
