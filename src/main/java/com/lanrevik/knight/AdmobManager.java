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
 * Keeps one loaded interstitial ad for the ad unit given to init; an ad shows once.
 */
public class AdmobManager {

    /** Passed to adShowCompleteCallBack when the ad was shown and closed. */
    private static final String AD_SHOW_SUCCESS = "1";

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

    private Activity mActivity;
    private String mAdId;
    private InterstitialAd mInterstitialAd;

    /**
     * Starts the ad SDK and loads an interstitial ad for adId, on the UI thread.
     */
    public void init(final Activity activity, final String adId) {
        mActivity = activity;
        mAdId = adId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(activity);
                loadInterstitialAd();
            }
        });
    }

    /**
     * Shows the loaded ad: adShowCompleteCallBack("1") when it is closed, adShowFailCallBack()
     * when no ad is loaded or the show fails. The next ad is loaded afterwards.
     */
    public void showInterstitialAd(final IAdmobShowCallBack callBack) {
        if (mInterstitialAd == null) {
            Logger.w("没有加载好的广告");
            callBack.adShowFailCallBack();
            return;
        }
        final InterstitialAd interstitialAd = mInterstitialAd;
        mInterstitialAd = null;
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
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
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd.show(mActivity);
            }
        });
    }

    private void loadInterstitialAd() {
        InterstitialAd.load(mActivity, mAdId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Logger.w("广告加载失败：%s", loadAdError);
            }
        });
    }
}
