// Stand-in for the in-app billing library's transaction.
package net.robotmedia.billing.model;

/**
 * Holds only a product id and purchase state, unlike the library's transaction, which carries more
 * fields.
 */
public class Transaction {

    public enum PurchaseState {
        PURCHASED, CANCELLED
    }

    public String productId;
    public PurchaseState purchaseState;

    public Transaction(String productId, PurchaseState purchaseState) {
        this.productId = productId;
        this.purchaseState = purchaseState;
    }
}
