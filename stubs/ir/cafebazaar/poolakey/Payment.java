// Stand-in for Cafe Bazaar's Poolakey billing library, which no registry here serves (see README).
package ir.cafebazaar.poolakey;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultRegistry;

import ir.cafebazaar.poolakey.callback.ConnectionCallback;
import ir.cafebazaar.poolakey.callback.ConsumeCallback;
import ir.cafebazaar.poolakey.callback.PurchaseCallback;
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Answers unpaid: it connects only when the Bazaar app is installed, holds no purchase or
 * subscription but those that a test records, ends every purchase flow canceled, as nothing is
 * paid, and consumes only a recorded purchase token.
 */
public class Payment {

    static final String BAZAAR_PACKAGE = "com.farsitel.bazaar";

    // What the device's Bazaar app holds for each app: its purchases (0) and subscriptions (1).
    private static final Map<Context, List<List<PurchaseInfo>>> HELD = new WeakHashMap<>();

    private final Context context;
    private Connection connection;

    /**
     * The configuration is dropped here, while Poolakey's Payment takes its security-check
     * settings from it.
     */
    public Payment(final Context context, final PaymentConfiguration config) {
        this.context = context.getApplicationContext();
    }

    /** A test's own call: the Bazaar app now holds this purchase or subscription for the app. */
    public static synchronized void record(
        final Context context,
        final PurchaseInfo purchase,
        final boolean subscription
    ) {
        held(context.getApplicationContext()).get(subscription ? 1 : 0).add(purchase);
    }

    private static synchronized List<List<PurchaseInfo>> held(final Context app) {
        return HELD.computeIfAbsent(app, k -> List.of(new ArrayList<>(), new ArrayList<>()));
    }

    public Connection connect(final Function1<ConnectionCallback, Unit> callback) {
        ConnectionCallback callbacks = new ConnectionCallback();
        callback.invoke(callbacks);
        connection = new Connection();
        try {
            // Only the presence of Bazaar's package is checked, whereas Poolakey binds to Bazaar's
            // billing service.
            context.getPackageManager().getPackageInfo(BAZAAR_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callbacks.failed.invoke(new IllegalStateException("Bazaar app is not installed"));
            return connection;
        }
        connection.state = ConnectionState.Connected.INSTANCE;
        callbacks.succeed.invoke();
        return connection;
    }

    private IllegalStateException notConnected() {
        boolean connected = connection != null
            && connection.getState() == ConnectionState.Connected.INSTANCE;
        return connected ? null : new IllegalStateException("not connected to Bazaar");
    }

    public void getPurchasedProducts(final Function1<PurchaseQueryCallback, Unit> callback) {
        query(callback, 0);
    }

    public void getSubscribedProducts(final Function1<PurchaseQueryCallback, Unit> callback) {
        query(callback, 1);
    }

    private void query(final Function1<PurchaseQueryCallback, Unit> callback, final int kind) {
        PurchaseQueryCallback callbacks = new PurchaseQueryCallback();
        callback.invoke(callbacks);
        IllegalStateException notConnected = notConnected();
        if (notConnected != null) {
            callbacks.failed.invoke(notConnected);
            return;
        }
        List<PurchaseInfo> list;
        synchronized (Payment.class) {
            list = new ArrayList<>(held(context).get(kind));
        }
        callbacks.succeed.invoke(list);
    }

    public void purchaseProduct(
        final ActivityResultRegistry registry,
        final PurchaseRequest request,
        final Function1<PurchaseCallback, Unit> callback
    ) {
        flow(callback);
    }

    public void subscribeProduct(
        final ActivityResultRegistry registry,
        final PurchaseRequest request,
        final Function1<PurchaseCallback, Unit> callback
    ) {
        flow(callback);
    }

    /**
     * Bazaar's payment screen is never opened, unlike Poolakey, which launches it through the
     * registry. The registry and request are ignored, and a connected flow always ends canceled.
     */
    private void flow(final Function1<PurchaseCallback, Unit> callback) {
        PurchaseCallback callbacks = new PurchaseCallback();
        callback.invoke(callbacks);
        IllegalStateException notConnected = notConnected();
        if (notConnected != null) {
            callbacks.failedToBeginFlow.invoke(notConnected);
        } else {
            callbacks.canceled.invoke();
        }
    }

    public void consumeProduct(final String purchaseToken, final Function1<ConsumeCallback, Unit> callback) {
        ConsumeCallback callbacks = new ConsumeCallback();
        callback.invoke(callbacks);
        IllegalStateException notConnected = notConnected();
        if (notConnected != null) {
            callbacks.failed.invoke(notConnected);
            return;
        }
        boolean removed;
        synchronized (Payment.class) {
            removed = held(context).get(0).removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
        }
        if (removed) {
            callbacks.succeed.invoke();
        } else {
            callbacks.failed.invoke(new IllegalArgumentException("no purchase with token " + purchaseToken));
        }
    }
}
