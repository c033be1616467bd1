/*
 * Runs once the billing client connects: it queries in-app purchases through
 * MainActivity.billingClient and tells MainActivity.applyPremiumState whether any purchase is in
 * the PURCHASED state. A failed setup or a failed query returns early and leaves the payment state
 * as it was. A disconnect does nothing, so this listener never reconnects.
 */
package unnamed;

import android.content.Context;

import com.abc.alarma.MainActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * Once the billing client is connected, asks for the purchases and applies the payment state.
 */
public class BillingStateListener implements BillingClientStateListener {
    /**
     * Passed on to applyPremiumState.
     */
    public final Context context;

    public BillingStateListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
            return;
        MainActivity.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> {
            // una consulta fallida no cambia el estado de pago
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
                return;
            // Starts false, so an empty purchase list counts as unpaid. The |= makes one PURCHASED
            // item enough; items in any other state, such as pending, do not count.
            boolean paid = false;
            for (Purchase purchase : purchases)
                paid |= purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            MainActivity.applyPremiumState(context, paid);
        });
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }
}
