// Stand-in for the in-app billing library's observer, which remembers whether transactions were
// restored.
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingObserver {

    /**
     * Kept in memory per instance; the library persists this flag in preferences.
     */
    private boolean transactionsRestored = false;

    public AbstractBillingObserver(Activity activity) {
    }

    public boolean isTransactionsRestored() {
        return transactionsRestored;
    }

    public void onTransactionsRestored() {
        transactionsRestored = true;
    }

    public abstract void onBillingChecked(boolean supported);

    public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

    public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

    public abstract void onSubscriptionChecked(boolean supported);
}
