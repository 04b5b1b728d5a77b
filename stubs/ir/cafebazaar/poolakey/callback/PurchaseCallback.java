// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class PurchaseCallback {

    public Function1<PurchaseInfo, Unit> succeed = p -> Unit.INSTANCE;
    public Function0<Unit> canceled = () -> Unit.INSTANCE;
    public Function1<Throwable, Unit> failed = t -> Unit.INSTANCE;
    public Function1<Throwable, Unit> failedToBeginFlow = t -> Unit.INSTANCE;

    public void purchaseSucceed(final Function1<PurchaseInfo, Unit> block) {
        succeed = block;
    }

    public void purchaseCanceled(final Function0<Unit> block) {
        canceled = block;
    }

    public void purchaseFailed(final Function1<Throwable, Unit> block) {
        failed = block;
    }

    public void failedToBeginFlow(final Function1<Throwable, Unit> block) {
        failedToBeginFlow = block;
    }
}
