/*
 * Stand-in for the billing library's BillingClient (the store's billing service cannot be had
 * here). Only the members the app calls. It connects at once and owns no purchase: the app stays
 * unpaid. Only a test's own call may add to ownedPurchases.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** Purchases the stand-in store reports; empty unless a test adds one. */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();

    private boolean ready;

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        // The listener runs at once, inside this call and always with OK, whereas the library
        // reports setup later and may report failure.
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>());
            return;
        }
        // The params' product type is ignored here, and every owned purchase is returned.
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(ownedPurchases));
    }
}
