// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ConsumeCallback {

    public Function0<Unit> succeed = () -> Unit.INSTANCE;
    public Function1<Throwable, Unit> failed = t -> Unit.INSTANCE;

    public void consumeSucceed(final Function0<Unit> block) {
        succeed = block;
    }

    public void consumeFailed(final Function1<Throwable, Unit> block) {
        failed = block;
    }
}
