/*
 * Tests the BazaarBilling plugin by calling it the way the web page does, through Page.call, and
 * checking the JSON each call answers with. JUnit builds a fresh instance for each test, so every
 * test gets its own launched Page, and the shadow package manager installs or removes the Bazaar
 * app. connect() installs Bazaar and opens a connection before any call that needs one. Purchases
 * are seeded with Payment.record under the application context, which is the context Payment's
 * queries read from. Each answer holds either a data object or an error whose message is compared
 * literally.
 */
package ir.pelrefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import ir.cafebazaar.poolakey.Connection;
import ir.cafebazaar.poolakey.ConnectionState;
import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.entity.PurchaseState;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BazaarBillingPluginTest {

    private static final String BAZAAR = "com.farsitel.bazaar";

    private final Page page = new Page();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager device = shadowOf(app.getPackageManager());

    /**
     * Reads the answer's "data" object. If the plugin rejected the call there is no such key, and
     * getJSONObject then throws a JSONException instead of failing an assertion.
     */
    private JSONObject data(final String method, final String options) throws Exception {
        return page.call("BazaarBilling", method, options).getJSONObject("data");
    }

    /**
     * Messages from a failing Payment call carry the exception's simple class name in front, such
     * as "IllegalStateException: ...". The plugin's own option checks give plain text such as "sku
     * is required".
     */
    private String rejection(final String method, final String options) throws Exception {
        return page.call("BazaarBilling", method, options).getJSONObject("error").getString("message");
    }

    /**
     * Payment only asks the package manager whether this package exists, so a PackageInfo holding
     * just the package name is enough.
     */
    private void connect() throws Exception {
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = BAZAAR;
        device.installPackage(bazaar);
        assertTrue(data("connect", "{}").getBoolean("connected"));
    }

    @Test
    public void connectNeedsTheBazaarAppAndThenStaysConnected() throws Exception {
        assertEquals("IllegalStateException: Bazaar app is not installed", rejection("connect", "{}"));
        connect();
        // After Bazaar is removed, connect still reports connected. Payment.connect would now fail
        // its package check, so this shows that a second connect answers from the connection that
        // is already open.
        device.deletePackage(BAZAAR);
        assertTrue(data("connect", "{}").getBoolean("connected"));
    }

    @Test
    public void purchasesAndSubscriptionsListWhatBazaarHolds() throws Exception {
        connect();
        // Nothing has been recorded yet, so the list is empty.
        assertEquals(0, data("getPurchases", "{}").getJSONArray("purchases").length());
        // One purchase goes to the purchases list (false) and one refunded subscription goes to
        // the subscriptions list (true). Only the purchase should appear in getPurchases.
        Payment.record(app, new PurchaseInfo("o1", "t1", "gold", "p1", 1700L, PurchaseState.PURCHASED), false);
        Payment.record(app, new PurchaseInfo("o2", "t2", "pro", "", 1800L, PurchaseState.REFUNDED), true);
        JSONArray purchases = data("getPurchases", "{}").getJSONArray("purchases");
        // The exact string pins down the field names, their order, purchaseTime as a number and
        // purchaseState as the enum's name.
        assertEquals(
            "[{\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"productId\":\"gold\",\"payload\":\"p1\","
                + "\"purchaseTime\":1700,\"purchaseState\":\"PURCHASED\"}]",
            purchases.toString()
        );
        // Subscriptions come back under the same "purchases" key as purchases.
        JSONArray subscriptions = data("getSubscriptions", "{}").getJSONArray("purchases");
        assertEquals("pro", subscriptions.getJSONObject(0).getString("productId"));
        assertEquals(1, subscriptions.length());
    }

    @Test
    public void buyingEndsCanceledAsNothingIsPaid() throws Exception {
        connect();
        // The options use single quotes and bare keys, which org.json's lenient parser accepts.
        // Payment ends every connected flow canceled, so "canceled" is the only result these calls
        // can reach.
        assertEquals("canceled", data("purchase", "{sku:'gold', payload:'x'}").getString("result"));
        assertEquals("canceled", data("subscribe", "{sku:'pro'}").getString("result"));
    }

    @Test
    public void consumeTakesARecordedPurchaseOnce() throws Exception {
        connect();
        Payment.record(app, new PurchaseInfo("o1", "t1", "gold", "", 1L, PurchaseState.PURCHASED), false);
        // The answer's own success flag is read here, not a field inside data.
        assertTrue(page.call("BazaarBilling", "consume", "{token:'t1'}").getBoolean("success"));
        assertEquals(0, data("getPurchases", "{}").getJSONArray("purchases").length());
        // The first consume removed the token, so a second one finds nothing to consume.
        assertEquals("IllegalArgumentException: no purchase with token t1", rejection("consume", "{token:'t1'}"));
    }

    @Test
    public void callsWithoutWhatTheyNeedAreRejected() throws Exception {
        // No connect has happened, yet these messages come from the plugin's own checks. Required
        // options are therefore checked before Payment is used, and an empty sku counts as
        // missing.
        assertEquals("sku is required", rejection("purchase", "{}"));
        assertEquals("sku is required", rejection("subscribe", "{sku:''}"));
        assertEquals("token is required", rejection("consume", "{}"));
        String notConnected = "IllegalStateException: not connected to Bazaar";
        assertEquals(notConnected, rejection("getPurchases", "{}"));
        assertEquals(notConnected, rejection("purchase", "{sku:'gold'}"));
        assertEquals(notConnected, rejection("consume", "{token:'t1'}"));
    }

    /** An app on the device whose activity views links of the scheme. */
    private void viewer(final String packageName, final String scheme) throws Exception {
        ComponentName activity = new ComponentName(packageName, packageName + ".View");
        device.addActivityIfNotPresent(activity);
        // Implicit intents sent with startActivity only match filters that list CATEGORY_DEFAULT,
        // so without it the viewer would never be chosen.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        device.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void storePageOpensInBazaarOrElseOnTheWeb() throws Exception {
        // With activity checking on, startActivity throws when nothing resolves the intent. This
        // makes the plugin's choice of link depend on what is installed.
        shadowOf(app).checkActivities(true);
        // Only a browser for https exists, so the plugin falls back to the store's web page.
        viewer("org.example.browser", "https");
        page.call("BazaarBilling", "openAppPage", "{}");
        assertEquals(Uri.parse("https://cafebazaar.ir/app/ir.pelrefen.app"), shadowOf(app).getNextStartedActivity().getData());

        // Once a Bazaar activity handles bazaar: links, the plugin switches to that scheme and
        // pins the intent to Bazaar's package.
        viewer(BAZAAR, "bazaar");
        page.call("BazaarBilling", "openAppPage", "{}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("bazaar://details?id=ir.pelrefen.app", opened.getDataString());
        assertEquals(BAZAAR, opened.getPackage());
    }

    @Test
    public void destroyDisconnects() throws Exception {
        connect();
        // The plugin keeps its Connection in a private field, so it is read by reflection. It is
        // read before destroy so the same object can be checked afterwards.
        Field field = BazaarBillingPlugin.class.getDeclaredField("connection");
        field.setAccessible(true);
        Connection connection = (Connection) field.get(page.activity.getBridge().getPlugin("BazaarBilling").getInstance());
        // Destroying the activity must leave the connection Disconnected, which in Payment only
        // disconnect() does after a successful connect.
        page.controller.destroy();
        assertEquals(ConnectionState.Disconnected.INSTANCE, connection.getState());
    }
}
