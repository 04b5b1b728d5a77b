/*
 * Each Page sets a WebView provider package before buildActivity, so it is in place when the
 * activity creates its WebView. setup() then takes MainActivity through create, start and resume.
 * The controller, the activity and the bridge's WebView are kept for tests. The page talks to
 * Capacitor by posting messages to the androidBridge JavaScript interface, then reads the script
 * the bridge evaluates as its answer. The main looper is idled before every script read, so work
 * posted there has run first.
 */
package ir.pelrefen.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The tests' host and page: MainActivity launched under Robolectric, with the WebView provider
 * parts that Robolectric lacks (robolectric.properties names the shadows), and the page's side of
 * Capacitor's bridge.
 */
final class Page {

    /** A WebView whose page, once finished, is wholly loaded. */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() {
            // Always reports full progress, so code that checks progress after onPageFinished sees
            // a complete page.
            return 100;
        }
    }

    /** The provider's service worker controller. */
    @Implements(ServiceWorkerController.class)
    public static class ServiceWorkers {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            // Settings come back null and a client passed in is ignored, so nothing here serves
            // service worker requests.
            return new ServiceWorkerController() {
                @Override
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                    return null;
                }

                @Override
                public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;
    private int calls;

    Page(final Intent intent) {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.google.android.webview";
        provider.versionName = "130.0.6723.0";
        ShadowWebView.setCurrentWebViewPackage(provider);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.getBridge().getWebView();
    }

    Page() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    /** The WebView finishes loading the page. */
    void loaded() {
        // Fires onPageFinished through the client the bridge installed, then idles the looper so
        // anything posted in response runs.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://localhost/");
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Capacitor.Plugins.[plugin].[method](options), as the page calls it: the answer's JSON. */
    JSONObject call(final String plugin, final String method, final String options) throws Exception {
        // The ids run cb1, cb2 and so on for each Page, so an answer can be matched to its own
        // call.
        String id = "cb" + (++calls);
        MessageHandler bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        // The fields mirror the message Capacitor's page side posts for a plugin call.
        bridge.postMessage(
            new JSONObject()
                .put("callbackId", id)
                .put("pluginId", plugin)
                .put("methodName", method)
                .put("options", new JSONObject(options))
                .put("type", "message")
                .toString()
        );
        // The plugin may answer from another thread, so this polls up to 1000 times at 10 ms,
        // about ten seconds. Each lastScript idles the main looper on the way.
        for (int i = 0; i < 1000; i++) {
            String js = lastScript();
            if (js != null && js.contains("\"callbackId\":\"" + id + "\"")) {
                // The answer script is a function call with the JSON as its argument, so the text
                // between the first '(' and the last ')' is parsed.
                return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to " + plugin + "." + method);
    }
}
