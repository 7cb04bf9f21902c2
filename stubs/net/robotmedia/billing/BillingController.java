// Stand-in for the in-app billing library: no store behind it, so it answers unpaid. A purchase
// request is answered as cancelled; only onPurchaseStateChanged, the store's notice, which only a
// test calls, records a transaction.
package net.robotmedia.billing;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class BillingController {

    private static final String TAG = "BillingController";
    private static final Set<AbstractBillingObserver> observers = new CopyOnWriteArraySet<AbstractBillingObserver>();
    private static final List<Transaction> transactions = new ArrayList<Transaction>();

    public static void registerObserver(AbstractBillingObserver observer) {
        Log.d(TAG, "registerObserver " + observer);
        observers.add(observer);
    }

    public static void unregisterObserver(AbstractBillingObserver observer) {
        Log.d(TAG, "unregisterObserver " + observer);
        observers.remove(observer);
    }

    public static void checkBillingSupported(Context context) {
        Log.d(TAG, "checkBillingSupported " + context);
        // Observers hear that billing is supported synchronously, inside this call, and nothing is
        // returned; the real library asks the store, notifies later, and returns a status.
        for (AbstractBillingObserver o : observers) {
            o.onBillingChecked(true);
        }
    }

    public static void checkSubscriptionSupported(Context context) {
        Log.d(TAG, "checkSubscriptionSupported " + context);
        for (AbstractBillingObserver o : observers) {
            o.onSubscriptionChecked(true);
        }
    }

    public static void restoreTransactions(Context context) {
        Log.d(TAG, "restoreTransactions " + context);
        // Every held transaction, cancelled ones included, is replayed at once rather than fetched
        // from a store.
        for (AbstractBillingObserver o : observers) {
            for (Transaction t : transactions) {
                o.onPurchaseStateChanged(t.productId, t.purchaseState);
            }
            o.onTransactionsRestored();
        }
    }

    public static void requestPurchase(Context context, String itemId, boolean confirm, String developerPayload) {
        Log.d(TAG, "requestPurchase " + itemId);
        for (AbstractBillingObserver o : observers) {
            o.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
        }
    }

    /** The held transactions themselves, so a test can clear them. */
    public static List<Transaction> getTransactions(Context context) {
        return transactions;
    }

    /** The store's notice of a purchase's state: held, then told to the observers. */
    public static void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
        Log.d(TAG, "onPurchaseStateChanged " + itemId + " " + state);
        transactions.add(new Transaction(itemId, state));
        for (AbstractBillingObserver o : observers) {
            o.onPurchaseStateChanged(itemId, state);
        }
    }
}
