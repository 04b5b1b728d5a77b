// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey.entity;

/**
 * Holds one purchase record: the constructor stores the six values once and each getter returns
 * its field unchanged.
 */
public class PurchaseInfo {

    private final String orderId;
    private final String purchaseToken;
    private final String productId;
    private final String payload;
    private final long purchaseTime;
    private final PurchaseState purchaseState;

    public PurchaseInfo(
        final String orderId,
        final String purchaseToken,
        final String productId,
        final String payload,
        final long purchaseTime,
        final PurchaseState purchaseState
    ) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.payload = payload;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPayload() {
        return payload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public PurchaseState getPurchaseState() {
        return purchaseState;
    }
}
