// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ConnectionCallback {

    public Function0<Unit> succeed = () -> Unit.INSTANCE;
    public Function1<Throwable, Unit> failed = t -> Unit.INSTANCE;
    public Function0<Unit> disconnected = () -> Unit.INSTANCE;

    public void connectionSucceed(final Function0<Unit> block) {
        succeed = block;
    }

    public void connectionFailed(final Function1<Throwable, Unit> block) {
        failed = block;
    }

    public void disconnected(final Function0<Unit> block) {
        disconnected = block;
    }
}
