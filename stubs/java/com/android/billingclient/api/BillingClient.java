/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that is
 * not rebuilt here. Only the API shape the app calls is provided.
 *
 * The stand-in never takes payment. It connects, and it lists any product it is asked for, but a
 * purchase flow ends as the user's cancel (USER_CANCELED, null purchases) unless a test has called
 * approveNextPurchaseForTest() first. That lets exactly one later purchase flow go through, which
 * then reports a Purchase of that product with a new unique token (OK). Nothing else (no start,
 * setting, system property or environment variable) makes it pay.
 *
 * Every asynchronous callback is posted to the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BillingClient {

    /** Response codes, as in Play Billing. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;

        private BillingResponseCode() {
        }
    }

    /** Product types, as in Play Billing. */
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /** Set only by approveNextPurchaseForTest(); cleared by the one purchase flow it lets through. */
    private static final AtomicBoolean approveNextPurchase = new AtomicBoolean(false);

    /**
     * Test hook: the next purchase flow goes through and reports a Purchase with OK. Only one
     * purchase; after it the stand-in is back to answering the user's cancel.
     */
    public static void approveNextPurchaseForTest() {
        approveNextPurchase.set(true);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Connects and answers onBillingSetupFinished(OK) on the main thread.
     */
    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * Lists every product asked for (each known only by its id), OK, on the main thread.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            skuDetailsList.add(new SkuDetails(sku));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    /**
     * Returns OK when the flow is launched. Its outcome goes to the purchases listener on the main
     * thread: USER_CANCELED with null purchases, or, once after approveNextPurchaseForTest(), OK
     * with one Purchase of the product and a new UUID token.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSkuDetails().getSku();
        final boolean approved = approveNextPurchase.getAndSet(false);
        post(new Runnable() {
            @Override
            public void run() {
                if (approved) {
                    Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK),
                            Collections.singletonList(purchase));
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * Answers OK with the token on the main thread.
     */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String purchaseToken = params.getPurchaseToken();
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(code), purchaseToken);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }
}
