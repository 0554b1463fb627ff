/*
 * Wraps one Google Play Billing client as a process-wide singleton. init stores the activity and
 * listener, builds the client with a purchase listener and starts connecting. Every later request
 * goes through executeServiceRequest, which runs it at once when connected, or only after a
 * successful setup. The product of each bought purchase is kept in mTokenSkus under the purchase
 * token, and the purchase is handed to SDKWrapper.consume. When consumeAsync finishes, that
 * token's entry is removed and its product goes to onConsumeFinished. init must run before any
 * request, since each request uses mBillingClient.
 */
package com.lanrevik.knight;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.orhanobut.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the Google Play Billing client. Codes given to onPurchasesUpdated: 1 purchased (each
 * purchase goes to SDKWrapper.consume), -2 cancelled by the user, -1 any other failure. Codes given
 * to onServiceConnect: 1 connected, -1 connecting failed.
 */
public class BillingManager {

    /**
     * volatile, so a thread that sees the instance non-null in getInstance's unlocked check also
     * sees it fully built.
     */
    private volatile static BillingManager mBillingManager = null;
    private BillingClient mBillingClient;
    private Activity mActivity;
    private BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Set only by the setup result, and cleared on disconnect or destroy. While it is false, each
     * request starts its own connection attempt.
     */
    private boolean mIsServiceConnected = false;
    /** Product of each purchase not yet consumed, by purchase token. */
    private final Map<String, String> mTokenSkus = new HashMap<>();

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        if (mBillingManager == null) {
            synchronized (BillingManager.class) {
                if (mBillingManager == null) {
                    mBillingManager = new BillingManager();
                }
            }
        }
        return mBillingManager;
    }

    public void init(Activity activity, BillingUpdatesListener billingUpdatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = billingUpdatesListener;
        // Cleared here so that requests made before the new client's setup finishes wait for a
        // connection instead of running at once.
        mIsServiceConnected = false;
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();
                        Logger.i("支付结果:%s", responseCode);
                        // An OK result with a null purchase list falls through to -1, like any
                        // other failure.
                        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                            for (Purchase purchase : purchases) {
                                // Recorded before the purchase is handed on, so the consume result
                                // can find the product by its token.
                                mTokenSkus.put(purchase.getPurchaseToken(), purchase.getSku());
                                SDKWrapper.getInstance().consume(purchase, null);
                            }
                            // One code 1 per batch: two purchases in one update give two consume
                            // hand-offs but a single onPurchasesUpdated(1).
                            mBillingUpdatesListener.onPurchasesUpdated(1);
                        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                            mBillingUpdatesListener.onPurchasesUpdated(-2);
                        } else {
                            mBillingUpdatesListener.onPurchasesUpdated(-1);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // Nothing waits on this first connection; it only sets mIsServiceConnected for later
        // requests.
        startServiceConnection(null, null);
    }

    public void querySkuDetailsAsync(final String sku, final SkuDetailsResponseListener listener,
                                     IsServiceConnection isServiceConnection) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(sku))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        }, isServiceConnection);
    }

    /**
     * userId and cpOrderId go with the purchase as its obfuscated account and profile ids.
     */
    public void initiatePurchaseFlow(final String userId, final String cpOrderId, final SkuDetails skuDetails,
                                     IsServiceConnection isServiceConnection) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(userId)
                        .setObfuscatedProfileId(cpOrderId)
                        .build();
                // Uses the activity stored by init. The outcome arrives in the
                // PurchasesUpdatedListener built in init, not here.
                mBillingClient.launchBillingFlow(mActivity, flowParams);
            }
        }, isServiceConnection);
    }

    /**
     * Consumes the purchase, then runs runnable (when given) and tells the listener "1" for a
     * consumed purchase or "-1".
     */
    public void consumeAsync(final String purchaseToken, final Runnable runnable) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        // runnable runs before the listener, whatever the response code.
                        if (runnable != null) {
                            runnable.run();
                        }
                        boolean consumed = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                        // remove both reports the product and forgets it. A token never recorded
                        // here, or one reported a second time, gives a null sku.
                        mBillingUpdatesListener.onConsumeFinished(token, mTokenSkus.remove(token), consumed ? "1" : "-1");
                    }
                });
            }
        }, null);
    }

    public void destroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            // After this, init must run again before any request, since each request uses
            // mBillingClient.
            mBillingClient = null;
        }
        mIsServiceConnected = false;
    }

    /**
     * Runs the request at once when connected, else after connecting.
     */
    private void executeServiceRequest(Runnable request, IsServiceConnection isServiceConnection) {
        // onServiceConnect(1) is called synchronously, before the request runs.
        if (mIsServiceConnected) {
            if (isServiceConnection != null) {
                isServiceConnection.onServiceConnect(1);
            }
            request.run();
        } else {
            // If setup fails, the request is dropped. Only isServiceConnection hears -1, and
            // consumeAsync, which passes null, gets no callback at all.
            startServiceConnection(request, isServiceConnection);
        }
    }

    private void startServiceConnection(final Runnable onConnected, final IsServiceConnection isServiceConnection) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any response code other than OK counts as not connected.
                mIsServiceConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                Logger.i("连接谷歌商店:%s", mIsServiceConnected);
                if (isServiceConnection != null) {
                    isServiceConnection.onServiceConnect(mIsServiceConnected ? 1 : -1);
                }
                if (mIsServiceConnected && onConnected != null) {
                    onConnected.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Cleared so the next request reconnects first; a request already started is not
                // run again.
                mIsServiceConnected = false;
            }
        });
    }

    public interface BillingUpdatesListener {
        void onPurchasesUpdated(int responseCode);

        /**
         * result is "1" when the purchase was consumed, else "-1"; sku is null when the token had
         * no recorded product.
         */
        void onConsumeFinished(String token, String sku, String result);
    }

    public interface IsServiceConnection {
        /**
         * 1 when connected, -1 when setup failed.
         */
        void onServiceConnect(int connectResponse);
    }
}
