// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey.entity;

public enum PurchaseState {
    PURCHASED,
    REFUNDED
}
