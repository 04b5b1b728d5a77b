/*
 * Tests MainActivity as the host of the web app: which plugins it registers, what URL it loads,
 * and how outside input becomes JavaScript run in the page. That input is text shared to the app
 * with ACTION_SEND and the widget link extra gamHash. Input that arrives on the launching intent
 * is held until Page.loaded reports the page finished, then run once. Intents that reach the
 * running activity through newIntent are run at once. Each check reads the last script the shadow
 * WebView evaluated.
 */
package ir.pelrefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheWebApp() throws Exception {
        Page page = new Page();
        assertNotNull(page.activity.getBridge().getPlugin("GamWidget"));
        assertNotNull(page.activity.getBridge().getPlugin("BazaarBilling"));
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertEquals("https://localhost", url);
        // What the bridge serves at that address: the web app's page from assets/public.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
            getClass().getClassLoader(),
            new Class<?>[] {WebResourceRequest.class},
            (proxy, m, args) -> {
                // The proxy answers only what the local server needs to read. Every other method
                // answers true, which covers the request's boolean methods.
                switch (m.getName()) {
                    // The trailing slash makes the path "/", which the bridge serves as the app's
                    // index page.
                    case "getUrl": return Uri.parse(url + "/");
                    case "getMethod": return "GET";
                    case "getRequestHeaders": return Map.of();
                    default: return true;
                }
            }
        );
        InputStream in = page.activity.getBridge().getLocalServer().shouldInterceptRequest(request).getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        String html = out.toString("UTF-8");
        // Prints the tail of the page from its first </script>. substring would throw if the page
        // had none.
        System.out.println("Bridge loaded " + url + " with plugins GamWidget and BazaarBilling; its page ends:\n"
            + html.substring(html.indexOf("</script>")));
        assertTrue(html.contains("GAM"));
    }

    private static Intent share(final String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private static String shareScript(final String quoted) {
        // Expected delivery of shared text: it is stored in window.__gamShare, then a 'gam-share'
        // event is fired for the page to pick it up.
        return "window.__gamShare=" + quoted + ";window.dispatchEvent(new Event('gam-share'));";
    }

    @Test
    public void sharedTextReachesThePageOnceLoaded() {
        Page page = new Page(share("buy \"milk\""));
        // Before the page has loaded, no script has run.
        assertNull(page.lastScript());
        page.loaded();
        // The text is passed as a quoted JavaScript string: buy "milk" arrives as "buy \"milk\"".
        assertEquals(shareScript("\"buy \\\"milk\\\"\""), page.lastScript());
    }

    @Test
    public void widgetLinkNavigatesThePageOnceLoaded() {
        Page page = new Page(new Intent(Intent.ACTION_MAIN).putExtra("gamHash", "#/habits"));
        assertNull(page.lastScript());
        page.loaded();
        // Inside the quoted hash, / appears escaped as \/.
        assertEquals("location.hash=\"#\\/habits\";", page.lastScript());
    }

    @Test
    public void heldInputIsDeliveredOnlyOnceAndLaterInputAtOnce() throws Exception {
        Page page = new Page(share("first").putExtra("gamHash", "#/"));
        // Both extras arrive on one intent. Only the last script can be seen, and it is the hash.
        page.loaded();
        assertEquals("location.hash=\"#\\/\";", page.lastScript());
        // A marker script is run, so that a second load which re-ran held input would replace it.
        page.webView.evaluateJavascript("mark", null);
        page.loaded();
        assertEquals("mark", page.lastScript());

        // The running app: the launcher keeps one instance, which gets later shares and taps.
        PackageManager pm = page.activity.getPackageManager();
        ComponentName main = new ComponentName(page.activity, MainActivity.class);
        // singleTask keeps one instance, so later intents arrive through onNewIntent instead of
        // starting a new activity.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, pm.getActivityInfo(main, 0).launchMode);
        // Plain-text shares resolve to this activity.
        assertEquals(main.getClassName(), pm.resolveActivity(share("x"), 0).activityInfo.name);
        page.controller.newIntent(share("second"));
        assertEquals(shareScript("\"second\""), page.lastScript());
        // An intent with no action but a gamHash still navigates the page.
        page.controller.newIntent(new Intent().putExtra("gamHash", "#/?life=body"));
        assertEquals("location.hash=\"#\\/?life=body\";", page.lastScript());
    }

    @Test
    public void blankTextAndHashesOutsideTheAppAreIgnored() {
        // Whitespace-only text, a full URL and a bare word without "#/" all produce no script,
        // whether they arrive at launch or later.
        Page page = new Page(share(" \n").putExtra("gamHash", "https://example.org/#/"));
        page.loaded();
        page.controller.newIntent(share("").putExtra("gamHash", "habits"));
        assertNull(page.lastScript());
    }
}
