/*
 * Capacitor plugin "GamWidget" that takes data from the web layer and stores it where the
 * home-screen widgets read it. Each update method writes the call's fields into that widget's
 * private SharedPreferences file, applies the edit, then calls the widget's static refresh. The
 * life widget also gets a PNG written from Base64. pin asks the launcher to add a chosen widget.
 */
package ir.pelrefen.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

@CapacitorPlugin(name = "GamWidget")
public class WidgetPlugin extends Plugin {

    /**
     * Returns an editor on a private preferences file; nothing is stored until the caller applies
     * it.
     */
    private SharedPreferences.Editor prefs(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    /**
     * Writes exactly n keys, prefix0 to prefix(n-1), so slots left over from a longer earlier
     * update are overwritten. A missing element, or one getString rejects, becomes "": lines ["a"]
     * with n=3 gives line0="a", line1="", line2="".
     */
    private static void strings(SharedPreferences.Editor e, PluginCall call, String key, String prefix, int n) {
        JSArray arr = call.getArray(key, new JSArray());
        for (int i = 0; i < n; i++) {
            String v = "";
            try { if (i < arr.length()) v = arr.getString(i); } catch (JSONException ignored) {}
            e.putString(prefix + i, v);
        }
    }

    @PluginMethod
    public void update(PluginCall call) {
        SharedPreferences.Editor e = prefs(TodayWidget.PREFS);
        e.putString("title", call.getString("title", ""));
        e.putString("footer", call.getString("footer", ""));
        e.putInt("done", call.getInt("done", 0));
        e.putInt("total", call.getInt("total", 0));
        strings(e, call, "lines", "line", 3);
        // apply updates the in-memory preferences at once, so refresh sees the new values before
        // the disk write completes.
        e.apply();
        TodayWidget.refresh(getContext());
        call.resolve();
    }

    @PluginMethod
    public void updateLife(PluginCall call) {
        String png = call.getString("png", "");
        // An empty png keeps the existing image file. A decode or write failure is swallowed, and
        // the text fields below are still saved.
        if (!png.isEmpty()) {
            File file = new File(getContext().getFilesDir(), LifeWidget.PNG);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(png, Base64.DEFAULT));
            } catch (IOException | IllegalArgumentException ignored) {}
        }
        SharedPreferences.Editor e = prefs(LifeWidget.PREFS);
        // Each key is rewritten, with "" when the call omits it.
        for (String k : new String[]{"title", "score", "delta", "weak1", "weak2", "hash"}) {
            e.putString(k, call.getString(k, ""));
        }
        e.apply();
        LifeWidget.refresh(getContext());
        call.resolve();
    }

    @PluginMethod
    public void updateHabits(PluginCall call) {
        SharedPreferences.Editor e = prefs(HabitsWidget.PREFS);
        e.putString("title", call.getString("title", ""));
        e.putString("footer", call.getString("footer", ""));
        // The habits widget has four line slots; the today widget has three.
        strings(e, call, "lines", "line", 4);
        e.apply();
        HabitsWidget.refresh(getContext());
        call.resolve();
    }

    @PluginMethod
    public void updateFocus(PluginCall call) {
        SharedPreferences.Editor e = prefs(FocusWidget.PREFS);
        e.putString("title", call.getString("title", ""));
        e.putString("line", call.getString("line", ""));
        strings(e, call, "labels", "label", 3);
        strings(e, call, "areas", "area", 3);
        // Same fixed-slot rule as strings, with booleans defaulting to false.
        JSArray on = call.getArray("on", new JSArray());
        for (int i = 0; i < 3; i++) {
            boolean v = false;
            try { if (i < on.length()) v = on.getBoolean(i); } catch (JSONException ignored) {}
            e.putBoolean("on" + i, v);
        }
        e.apply();
        FocusWidget.refresh(getContext());
        call.resolve();
    }

    @PluginMethod
    public void pin(PluginCall call) {
        // A missing or unrecognised kind falls back to the life widget.
        String kind = call.getString("kind", "life");
        Class<?> cls;
        switch (kind) {
            case "habits": cls = HabitsWidget.class; break;
            case "focus": cls = FocusWidget.class; break;
            case "today": cls = TodayWidget.class; break;
            default: cls = LifeWidget.class;
        }
        boolean ok = false;
        // Pin requests need API 26 or later. Older devices, or launchers without support, resolve
        // with ok=false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager manager = getContext().getSystemService(AppWidgetManager.class);
            if (manager != null && manager.isRequestPinAppWidgetSupported()) {
                ok = manager.requestPinAppWidget(new ComponentName(getContext(), cls), null, null);
            }
        }
        JSObject ret = new JSObject();
        ret.put("ok", ok);
        // Always resolves and never rejects, so callers must check ok.
        call.resolve(ret);
    }
}
