// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey;

public class Connection {

    ConnectionState state = ConnectionState.Disconnected.INSTANCE;

    public ConnectionState getState() {
        return state;
    }

    public void disconnect() {
        state = ConnectionState.Disconnected.INSTANCE;
    }
}
