/*
 * Exposes Cafe Bazaar billing, through the Poolakey library, to the web layer. load builds the
 * single Payment object that every other method calls into. connect keeps a Connection in a shared
 * field, which failure, disconnect and destroy reset to null. Each query, purchase and consume
 * method hands Poolakey a callback builder: its success branch resolves the PluginCall and its
 * failure branch rejects it with the text from message. Single purchases go through toJson and
 * lists through toArray, so every returned purchase has the same six fields.
 */
package ir.pelrefen.app;

import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import ir.cafebazaar.poolakey.Connection;
import ir.cafebazaar.poolakey.ConnectionState;
import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.callback.PurchaseCallback;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.config.SecurityCheck;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Poolakey (Cafe Bazaar) ↔ JavaScript bridge. Poolakey's Kotlin-lambda
 * callbacks are translated into Capacitor PluginCall resolve/reject pairs.
 * Errors are reported as the exception's simple class name plus its message.
 */
@CapacitorPlugin(name = "BazaarBilling")
public class BazaarBillingPlugin extends Plugin {

  /**
   * Assigned only in load; any method that reached it before load would find null.
   */
  private Payment payment;
  /**
   * Null until connect runs, and null again after a failed connection, a disconnect or
   * handleOnDestroy; connect reads it to skip reconnecting.
   */
  private Connection connection;

  @Override
  public void load() {
    // An empty key turns purchase signature checking off, and any other value enables it with that
    // key; the cast lets both branches of the conditional share the SecurityCheck type.
    SecurityCheck securityCheck = BuildConfig.BAZAAR_RSA_KEY.isEmpty()
      ? (SecurityCheck) SecurityCheck.Disable.INSTANCE
      : new SecurityCheck.Enable(BuildConfig.BAZAAR_RSA_KEY);
    PaymentConfiguration config = new PaymentConfiguration(securityCheck);
    payment = new Payment(getContext(), config);
  }

  @Override
  protected void handleOnDestroy() {
    // Disconnecting and then clearing the field means a later connect call builds a fresh
    // connection instead of reusing a dead one.
    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
  }

  @PluginMethod
  public void connect(final PluginCall call) {
    // An already live connection resolves at once with connected true, so repeated calls from
    // JavaScript never open a second connection.
    if (connection != null && connection.getState() == ConnectionState.Connected.INSTANCE) {
      call.resolve(new JSObject().put("connected", true));
      return;
    }
    // The Kotlin callback lambdas must return kotlin.Unit explicitly.
    // The call is settled only once, by whichever of success/failure comes first.
    final boolean[] done = new boolean[] { false };
    // The Connection is stored as soon as payment.connect returns; the lambdas registered below
    // fire later, when Poolakey reports the outcome.
    connection = payment.connect(callbacks -> {
      callbacks.connectionSucceed(() -> {
        if (!done[0]) {
          done[0] = true;
          call.resolve(new JSObject().put("connected", true));
        }
        return Unit.INSTANCE;
      });
      callbacks.connectionFailed(throwable -> {
        // Clearing the field here makes the next connect call retry. A failure that arrives after
        // a success still clears it but leaves the already settled call alone.
        connection = null;
        if (!done[0]) {
          done[0] = true;
          call.reject(message(throwable));
        }
        return Unit.INSTANCE;
      });
      callbacks.disconnected(() -> {
        // A disconnect after a successful connect only clears the field, because the call was
        // resolved earlier; the next connect call then reconnects.
        connection = null;
        return Unit.INSTANCE;
      });
      return Unit.INSTANCE;
    });
  }

  @PluginMethod
  public void getSubscriptions(final PluginCall call) {
    // Success resolves { purchases: [...] }, with one toJson object per subscription in Poolakey's
    // order; an empty list gives an empty array.
    payment.getSubscribedProducts(callbacks -> {
      callbacks.querySucceed(purchases -> {
        call.resolve(new JSObject().put("purchases", toArray(purchases)));
        return Unit.INSTANCE;
      });
      callbacks.queryFailed(throwable -> {
        call.reject(message(throwable));
        return Unit.INSTANCE;
      });
      return Unit.INSTANCE;
    });
  }

  @PluginMethod
  public void getPurchases(final PluginCall call) {
    // Same shape and error path as getSubscriptions, but it queries purchased products instead.
    payment.getPurchasedProducts(callbacks -> {
      callbacks.querySucceed(purchases -> {
        call.resolve(new JSObject().put("purchases", toArray(purchases)));
        return Unit.INSTANCE;
      });
      callbacks.queryFailed(throwable -> {
        call.reject(message(throwable));
        return Unit.INSTANCE;
      });
      return Unit.INSTANCE;
    });
  }

  @PluginMethod
  public void subscribe(final PluginCall call) {
    buy(call, true);
  }

  @PluginMethod
  public void purchase(final PluginCall call) {
    buy(call, false);
  }

  /**
   * The subscription flag only picks which Payment method starts the flow; validation, request
   * building and result handling are shared.
   */
  private void buy(final PluginCall call, final boolean subscription) {
    final String sku = call.getString("sku");
    // A missing or empty sku rejects before Poolakey is touched; the payload defaults to an empty
    // string when JavaScript omits it.
    if (sku == null || sku.isEmpty()) {
      call.reject("sku is required");
      return;
    }
    final PurchaseRequest request = new PurchaseRequest(sku, call.getString("payload", ""), null);
    // Capacitor runs plugin methods off the main thread, so the flow is posted to the UI thread
    // before it uses the activity and its ActivityResultRegistry.
    getActivity().runOnUiThread(() -> {
      Function1<PurchaseCallback, Unit> onResult = callbacks -> {
        callbacks.purchaseSucceed(purchase -> {
          call.resolve(
            new JSObject().put("result", "purchased").put("purchase", toJson(purchase))
          );
          return Unit.INSTANCE;
        });
        // A cancellation is not an error: it resolves as "canceled".
        callbacks.purchaseCanceled(() -> {
          call.resolve(new JSObject().put("result", "canceled"));
          return Unit.INSTANCE;
        });
        callbacks.purchaseFailed(throwable -> {
          call.reject(message(throwable));
          return Unit.INSTANCE;
        });
        // Failing to start the flow rejects in the same way as a failed purchase, so JavaScript
        // sees a single error path.
        callbacks.failedToBeginFlow(throwable -> {
          call.reject(message(throwable));
          return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
      };
      if (subscription) {
        payment.subscribeProduct(getActivity().getActivityResultRegistry(), request, onResult);
      } else {
        payment.purchaseProduct(getActivity().getActivityResultRegistry(), request, onResult);
      }
    });
  }

  @PluginMethod
  public void consume(final PluginCall call) {
    String token = call.getString("token");
    // Consuming needs the purchaseToken of an earlier purchase; a missing or empty token rejects
    // at once, and success resolves with no data.
    if (token == null || token.isEmpty()) {
      call.reject("token is required");
      return;
    }
    payment.consumeProduct(token, callbacks -> {
      callbacks.consumeSucceed(() -> {
        call.resolve();
        return Unit.INSTANCE;
      });
      callbacks.consumeFailed(throwable -> {
        call.reject(message(throwable));
        return Unit.INSTANCE;
      });
      return Unit.INSTANCE;
    });
  }

  @PluginMethod
  public void openAppPage(final PluginCall call) {
    // Opens the app's page in the Bazaar app; falls back to the web page if
    // the Bazaar app is missing.
    final String packageName = getContext().getPackageName();
    // setPackage limits the intent to the Bazaar app. When that app is absent, startActivity
    // throws and the catch opens the web page for the same package instead.
    Intent deepLink = new Intent(
      Intent.ACTION_VIEW,
      Uri.parse("bazaar://details?id=" + packageName)
    ).setPackage("com.farsitel.bazaar").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      getContext().startActivity(deepLink);
    } catch (final Exception noBazaarApp) {
      getContext().startActivity(
        new Intent(
          Intent.ACTION_VIEW,
          Uri.parse("https://cafebazaar.ir/app/" + packageName)
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      );
    }
    // The call resolves whichever page was opened, so JavaScript cannot tell the app page from the
    // web fallback.
    call.resolve();
  }

  /**
   * Example: an IllegalStateException with message "x" gives "IllegalStateException: x". A null
   * throwable gives "Error: ", and a null message leaves the text after the colon empty.
   */
  private static String message(final Throwable t) {
    String name = t == null ? "Error" : t.getClass().getSimpleName();
    String detail = t == null || t.getMessage() == null ? "" : t.getMessage();
    return name + ": " + detail;
  }

  private static JSArray toArray(final List<PurchaseInfo> purchases) {
    JSArray array = new JSArray();
    for (PurchaseInfo purchase : purchases) {
      array.put(toJson(purchase));
    }
    return array;
  }

  /**
   * purchaseState is sent as the enum constant's name, and purchaseTime as the raw number Poolakey
   * provides.
   */
  private static JSObject toJson(final PurchaseInfo purchase) {
    return new JSObject()
      .put("orderId", purchase.getOrderId())
      .put("purchaseToken", purchase.getPurchaseToken())
      .put("productId", purchase.getProductId())
      .put("payload", purchase.getPayload())
      .put("purchaseTime", purchase.getPurchaseTime())
      .put("purchaseState", purchase.getPurchaseState().name());
  }
}
