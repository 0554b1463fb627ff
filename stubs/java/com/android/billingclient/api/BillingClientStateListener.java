/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that is
 * not rebuilt here. Only the API shape the app calls is provided.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
