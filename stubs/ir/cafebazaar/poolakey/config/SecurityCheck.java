// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey.config;

public abstract class SecurityCheck {

    public static final class Disable extends SecurityCheck {
        public static final Disable INSTANCE = new Disable();
    }

    public static final class Enable extends SecurityCheck {
        private final String rsaPublicKey;

        public Enable(final String rsaPublicKey) {
            this.rsaPublicKey = rsaPublicKey;
        }
    }
}
