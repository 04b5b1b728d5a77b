package ir.pelrefen.app;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

import org.json.JSONObject;

public class MainActivity extends BridgeActivity {

    // A text shared to GAM (ACTION_SEND) can arrive before the page has
    // loaded (cold start): hold it until the page has loaded, then deliver.
    // Shares arriving after the page has loaded are delivered immediately.
    private String pendingShare;
    private boolean pageLoaded;
    // Deep links from widgets — same lifecycle.
    private String pendingHash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(WidgetPlugin.class);
        registerPlugin(BazaarBillingPlugin.class);
        super.onCreate(savedInstanceState);
        getBridge().addWebViewListener(new WebViewListener() {
            @Override
            public void onPageLoaded(final WebView webView) {
                pageLoaded = true;
                if (pendingShare != null) {
                    deliver(pendingShare);
                    pendingShare = null;
                }
                if (pendingHash != null) {
                    go(pendingHash);
                    pendingHash = null;
                }
            }
        });
        takeShare(getIntent());
        takeHash(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        takeShare(intent);
        takeHash(intent);
    }

    private void takeShare(final Intent intent) {
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) {
            return;
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Mark the share as consumed so it is not delivered again.
        intent.setAction(Intent.ACTION_MAIN);
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        if (pageLoaded) {
            deliver(text);
        } else {
            pendingShare = text;
        }
    }

    private void takeHash(final Intent intent) {
        String target = intent == null ? null : intent.getStringExtra(WidgetLinks.EXTRA_HASH);
        if (target == null || !target.startsWith("#/")) {
            return;
        }
        // Consume like a share, so it does not navigate again.
        intent.removeExtra(WidgetLinks.EXTRA_HASH);
        if (pageLoaded) {
            go(target);
        } else {
            pendingHash = target;
        }
    }

    private void go(final String target) {
        String script = "location.hash=" + JSONObject.quote(target) + ";";
        getBridge().getWebView().post(() ->
            getBridge().getWebView().evaluateJavascript(script, null)
        );
    }

    private void deliver(final String text) {
        String script =
            "window.__gamShare=" +
            JSONObject.quote(text) +
            ";window.dispatchEvent(new Event('gam-share'));";
        getBridge().getWebView().post(() ->
            getBridge().getWebView().evaluateJavascript(script, null)
        );
    }
}
