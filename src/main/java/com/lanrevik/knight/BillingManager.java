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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the Google Play Billing client. init builds and connects it; every later request connects
 * again first when the client is not connected.
 *
 * Codes given to BillingUpdatesListener.onPurchasesUpdated: 1 purchased (each purchase is handed
 * to SDKWrapper.consume), -2 cancelled by the user, -1 any other failure.
 * Codes given to IsServiceConnection.onServiceConnect: 1 connected, -1 connecting failed.
 */
public class BillingManager {

    /** onPurchasesUpdated: purchases arrived and were handed over for consuming. */
    public static final int PURCHASE_SUCCESS = 1;
    /** onPurchasesUpdated: the user cancelled the purchase flow. */
    public static final int PURCHASE_USER_CANCELED = -2;
    /** onPurchasesUpdated: any other failure. */
    public static final int PURCHASE_FAIL = -1;

    /** onServiceConnect: the billing client is connected. */
    public static final int SERVICE_CONNECTED = 1;
    /** onServiceConnect: connecting failed. */
    public static final int SERVICE_CONNECT_FAIL = -1;

    /** onConsumeFinished result strings. */
    public static final String CONSUME_SUCCESS = "1";
    public static final String CONSUME_FAIL = "-1";

    public interface BillingUpdatesListener {
        void onPurchasesUpdated(int responseCode);

        void onConsumeFinished(String token, String sku, String result);
    }

    public interface IsServiceConnection {
        void onServiceConnect(int connectResponse);
    }

    private volatile static BillingManager mBillingManager = null;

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

    private volatile BillingClient billingClient;
    private volatile Activity mActivity;
    private volatile BillingUpdatesListener billingUpdatesListener;
    private volatile boolean isServiceConnected = false;

    /** Requests waiting for the connection in progress. Guarded by itself, as is isConnecting. */
    private final List<PendingRequest> pendingRequests = new ArrayList<>();
    private boolean isConnecting = false;

    /** Product of each purchase not yet consumed, by purchase token, for onConsumeFinished. */
    private final Map<String, String> tokenSkuMap = new ConcurrentHashMap<>();

    /** A billing call, run once the client is connected. */
    private interface ServiceRequest {
        void run(BillingClient client);
    }

    private static class PendingRequest {
        final ServiceRequest request;
        final IsServiceConnection connection;

        PendingRequest(ServiceRequest request, IsServiceConnection connection) {
            this.request = request;
            this.connection = connection;
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            Logger.i("onPurchasesUpdated responseCode:%s", responseCode);
            int result;
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    final String token = purchase.getPurchaseToken();
                    tokenSkuMap.put(token, purchase.getSku());
                    SDKWrapper.getInstance().consume(purchase, new Runnable() {
                        @Override
                        public void run() {
                            Logger.i("消耗购买完成 token:%s", token);
                        }
                    });
                }
                result = PURCHASE_SUCCESS;
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                result = PURCHASE_USER_CANCELED;
            } else {
                Logger.w("支付失败 responseCode:%s msg:%s", responseCode, billingResult.getDebugMessage());
                result = PURCHASE_FAIL;
            }
            notifyPurchasesUpdated(result);
        }
    };

    /**
     * Builds the billing client for this activity and connects it. Calling it again replaces the
     * previous client.
     */
    public void init(Activity activity, BillingUpdatesListener listener) {
        BillingClient oldClient = billingClient;
        if (oldClient != null) {
            oldClient.endConnection();
        }
        mActivity = activity;
        billingUpdatesListener = listener;
        isServiceConnected = false;
        BillingClient client = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        List<PendingRequest> dropped;
        synchronized (pendingRequests) {
            dropped = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
            billingClient = client;
            isConnecting = true;
        }
        // Requests still waiting on the previous client will never be answered by it.
        for (PendingRequest pending : dropped) {
            if (pending.connection != null) {
                pending.connection.onServiceConnect(SERVICE_CONNECT_FAIL);
            }
        }
        startServiceConnection(client);
    }

    /**
     * Asks for one in-app product. The answer goes to listener; a failed connection goes to
     * isServiceConnection instead.
     */
    public void querySkuDetailsAsync(final String sku, final SkuDetailsResponseListener listener,
                                     IsServiceConnection isServiceConnection) {
        executeServiceRequest(new ServiceRequest() {
            @Override
            public void run(BillingClient client) {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(sku))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                client.querySkuDetailsAsync(params, listener);
            }
        }, isServiceConnection);
    }

    /**
     * Launches the purchase flow for skuDetails on the init activity. userId and cpOrderId go with
     * it as the obfuscated account id and profile id. The outcome arrives in onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(final String userId, final String cpOrderId, final SkuDetails skuDetails,
                                     IsServiceConnection isServiceConnection) {
        executeServiceRequest(new ServiceRequest() {
            @Override
            public void run(final BillingClient client) {
                final Activity activity = mActivity;
                if (activity == null) {
                    Logger.w("BillingManager没有activity，无法发起支付");
                    notifyPurchasesUpdated(PURCHASE_FAIL);
                    return;
                }
                // The purchase flow has to be launched from the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .setObfuscatedAccountId(userId)
                                .setObfuscatedProfileId(cpOrderId)
                                .build();
                        BillingResult billingResult = client.launchBillingFlow(activity, flowParams);
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // The flow never started, so no onPurchasesUpdated will follow: report
                            // the failure here.
                            Logger.w("launchBillingFlow失败 responseCode:%s msg:%s",
                                    billingResult.getResponseCode(), billingResult.getDebugMessage());
                            notifyPurchasesUpdated(PURCHASE_FAIL);
                        }
                    }
                });
            }
        }, isServiceConnection);
    }

    /**
     * Consumes the purchase with this token. When the billing client answers, runnable (if not
     * null) runs, then the listener gets onConsumeFinished with "1" for success or "-1".
     */
    public void consumeAsync(final String purchaseToken, final Runnable runnable) {
        executeServiceRequest(new ServiceRequest() {
            @Override
            public void run(BillingClient client) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                client.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        boolean isSuccess = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                        Logger.i("onConsumeResponse token:%s responseCode:%s", token, billingResult.getResponseCode());
                        // The sku is kept until the purchase is really consumed, so a retry can
                        // still report it.
                        String sku = isSuccess ? tokenSkuMap.remove(purchaseToken) : tokenSkuMap.get(purchaseToken);
                        if (runnable != null) {
                            runnable.run();
                        }
                        notifyConsumeFinished(purchaseToken, sku, isSuccess ? CONSUME_SUCCESS : CONSUME_FAIL);
                    }
                });
            }
        }, new IsServiceConnection() {
            @Override
            public void onServiceConnect(int connectResponse) {
                if (connectResponse != SERVICE_CONNECTED) {
                    notifyConsumeFinished(purchaseToken, tokenSkuMap.get(purchaseToken), CONSUME_FAIL);
                }
            }
        });
    }

    /**
     * Ends the connection. init has to run again before billing can be used.
     */
    public void destroy() {
        BillingClient client;
        synchronized (pendingRequests) {
            client = billingClient;
            billingClient = null;
            pendingRequests.clear();
            isConnecting = false;
        }
        isServiceConnected = false;
        if (client != null) {
            client.endConnection();
        }
        mActivity = null;
    }

    private void notifyPurchasesUpdated(int responseCode) {
        BillingUpdatesListener listener = billingUpdatesListener;
        if (listener != null) {
            listener.onPurchasesUpdated(responseCode);
        }
    }

    private void notifyConsumeFinished(String token, String sku, String result) {
        BillingUpdatesListener listener = billingUpdatesListener;
        if (listener != null) {
            listener.onConsumeFinished(token, sku, result);
        }
    }

    /**
     * Runs request straight away when connected (telling isServiceConnection 1); otherwise queues
     * it and connects, and it runs once the connection is made. isServiceConnection may be null.
     */
    private void executeServiceRequest(ServiceRequest request, IsServiceConnection isServiceConnection) {
        BillingClient client;
        boolean startConnection = false;
        synchronized (pendingRequests) {
            client = billingClient;
            if (client != null && !(isServiceConnected && client.isReady())) {
                pendingRequests.add(new PendingRequest(request, isServiceConnection));
                if (!isConnecting) {
                    isConnecting = true;
                    startConnection = true;
                }
            }
        }
        if (client == null) {
            Logger.w("BillingManager未初始化");
            if (isServiceConnection != null) {
                isServiceConnection.onServiceConnect(SERVICE_CONNECT_FAIL);
            }
            return;
        }
        if (startConnection) {
            startServiceConnection(client);
        } else if (isServiceConnected && client.isReady()) {
            if (isServiceConnection != null) {
                isServiceConnection.onServiceConnect(SERVICE_CONNECTED);
            }
            request.run(client);
        }
        // Otherwise a connection is already in progress and will run the queued request.
    }

    private void startServiceConnection(final BillingClient client) {
        client.startConnection(new BillingClientStateListener() {
            // Set once this connection attempt has been answered, so a later disconnect does not
            // answer the queued requests a second time.
            private boolean answered = false;

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                boolean isSuccess = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                Logger.i("onBillingSetupFinished responseCode:%s", billingResult.getResponseCode());
                finishConnection(isSuccess);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.w("onBillingServiceDisconnected");
                if (client == billingClient) {
                    isServiceConnected = false;
                }
                finishConnection(false);
            }

            private void finishConnection(boolean isSuccess) {
                List<PendingRequest> requests;
                synchronized (pendingRequests) {
                    // An answer for a client that init or destroy has since replaced is ignored.
                    if (answered || client != billingClient) {
                        return;
                    }
                    answered = true;
                    isServiceConnected = isSuccess;
                    isConnecting = false;
                    requests = new ArrayList<>(pendingRequests);
                    pendingRequests.clear();
                }
                for (PendingRequest pending : requests) {
                    if (pending.connection != null) {
                        pending.connection.onServiceConnect(isSuccess ? SERVICE_CONNECTED : SERVICE_CONNECT_FAIL);
                    }
                    if (isSuccess) {
                        pending.request.run(client);
                    }
                }
            }
        });
    }
}
