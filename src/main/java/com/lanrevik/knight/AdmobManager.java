package com.lanrevik.knight;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.orhanobut.logger.Logger;

/**
 * Keeps at most one loaded interstitial ad for the ad unit given to init. An ad shows once: after
 * it is closed (or fails to show) the next one is loaded.
 */
public class AdmobManager {

    /** Passed to adShowCompleteCallBack when the ad was shown and closed. */
    public static final String AD_SHOW_SUCCESS = "1";

    private volatile static AdmobManager mAdmobManager = null;

    private AdmobManager() {
    }

    public static AdmobManager getInstance() {
        if (mAdmobManager == null) {
            synchronized (AdmobManager.class) {
                if (mAdmobManager == null) {
                    mAdmobManager = new AdmobManager();
                }
            }
        }
        return mAdmobManager;
    }

    private volatile Activity mActivity;
    private volatile String adUnitId;
    // Touched on the main thread only (load callbacks and the runOnUiThread blocks below).
    private InterstitialAd mInterstitialAd;
    private boolean isLoading = false;

    /**
     * Starts the ad SDK and loads an interstitial ad for adId. Any call may come from a non-UI
     * thread; the work is moved to the UI thread.
     */
    public void init(final Activity activity, final String adId) {
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adId == null || !adId.equals(adUnitId)) {
                    // A different ad unit: the ad loaded for the old one is dropped.
                    mInterstitialAd = null;
                }
                adUnitId = adId;
                MobileAds.initialize(activity);
                loadInterstitialAd();
            }
        });
    }

    /**
     * Shows the loaded ad. callBack.adShowCompleteCallBack("1") runs when it is closed;
     * callBack.adShowFailCallBack() runs when no ad is loaded or the show fails. Both run on the
     * UI thread.
     */
    public void showInterstitialAd(final IAdmobShowCallBack callBack) {
        final Activity activity = mActivity;
        if (activity == null) {
            Logger.w("showInterstitialAd: AdmobManager未初始化");
            callBack.adShowFailCallBack();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialAd interstitialAd = mInterstitialAd;
                if (interstitialAd == null) {
                    Logger.w("showInterstitialAd: 没有加载好的广告");
                    callBack.adShowFailCallBack();
                    // Try again so that a later call may have an ad.
                    loadInterstitialAd();
                    return;
                }
                // An ad object shows only once.
                mInterstitialAd = null;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Logger.i("广告展示");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Logger.i("广告关闭");
                        callBack.adShowCompleteCallBack(AD_SHOW_SUCCESS);
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Logger.w("广告展示失败：%s", adError);
                        callBack.adShowFailCallBack();
                        loadInterstitialAd();
                    }
                });
                interstitialAd.show(activity);
            }
        });
    }

    /**
     * Loads the next ad unless one is loaded or loading. Runs on the UI thread.
     */
    private void loadInterstitialAd() {
        final Activity activity = mActivity;
        final String unitId = adUnitId;
        if (activity == null || unitId == null || isLoading || mInterstitialAd != null) {
            return;
        }
        isLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, unitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                isLoading = false;
                // An ad for an ad unit that init has since replaced is dropped.
                if (unitId.equals(adUnitId)) {
                    Logger.i("广告加载成功：%s", unitId);
                    mInterstitialAd = interstitialAd;
                } else {
                    loadInterstitialAd();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                isLoading = false;
                Logger.w("广告加载失败：%s", loadAdError);
                if (!unitId.equals(adUnitId)) {
                    loadInterstitialAd();
                }
            }
        });
    }
}
