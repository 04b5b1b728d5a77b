// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey.request;

public class PurchaseRequest {

    private final String productId;
    private final String payload;
    private final String dynamicPriceToken;

    public PurchaseRequest(final String productId, final String payload, final String dynamicPriceToken) {
        this.productId = productId;
        this.payload = payload;
        this.dynamicPriceToken = dynamicPriceToken;
    }
}
