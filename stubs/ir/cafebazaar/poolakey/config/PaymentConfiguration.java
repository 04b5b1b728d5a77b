// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey.config;

public class PaymentConfiguration {

    private final SecurityCheck securityCheck;

    public PaymentConfiguration(final SecurityCheck securityCheck) {
        this.securityCheck = securityCheck;
    }
}
