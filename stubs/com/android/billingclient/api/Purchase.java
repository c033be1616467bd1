/* Stand-in for the billing library's Purchase: a product and its state. */
package com.android.billingclient.api;

public final class Purchase {
    private final int purchaseState;

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /**
     * The library's constructor takes the purchase JSON and a signature instead.
     */
    public Purchase(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
