// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey;

public abstract class ConnectionState {

    public static final class Connected extends ConnectionState {
        public static final Connected INSTANCE = new Connected();
    }

    public static final class Disconnected extends ConnectionState {
        public static final Disconnected INSTANCE = new Disconnected();
    }
}
