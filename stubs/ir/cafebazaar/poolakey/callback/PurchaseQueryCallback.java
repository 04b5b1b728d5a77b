// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PurchaseQueryCallback {

    public Function1<List<PurchaseInfo>, Unit> succeed = p -> Unit.INSTANCE;
    public Function1<Throwable, Unit> failed = t -> Unit.INSTANCE;

    public void querySucceed(final Function1<List<PurchaseInfo>, Unit> block) {
        succeed = block;
    }

    public void queryFailed(final Function1<Throwable, Unit> block) {
        failed = block;
    }
}
