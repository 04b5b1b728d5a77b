/*
 * Renders the focus widget from the "gam_widget_focus" preferences: a title, a line and three
 * chips, where chip i reads the keys on{i}, label{i} and area{i}. onUpdate serves the ids the
 * system asks for, and refresh pushes the same views() result to every placed instance when app
 * code changes the stored values. The card opens #/ and each chip opens #/?life= followed by its
 * area.
 */
package ir.pelrefen.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

/**
 * Home-screen widget: a focus title and line plus three life-area buttons,
 * each shown on or off. Each button deep-links #/?life=<area>; the card
 * itself opens #/.
 */
public class FocusWidget extends AppWidgetProvider {

    /**
     * Package-visible so app code can write to this same file; views() reads the keys title, line
     * and on/label/area with the suffix 0 to 2.
     */
    static final String PREFS = "gam_widget_focus";

    /**
     * Array position i is the preference key suffix and sets request code 31 + i, so the order
     * must match the stored data.
     */
    private static final int[] BUTTONS = {
        R.id.focus_b1,
        R.id.focus_b2,
        R.id.focus_b3
    };

    @Override
    public void onUpdate(final Context context, final AppWidgetManager manager, final int[] ids) {
        for (int id : ids) {
            manager.updateAppWidget(id, views(context));
        }
    }

    /**
     * Does nothing when no instance is placed, so app code can call it every time data changes.
     */
    static void refresh(final Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, FocusWidget.class));
        if (ids.length > 0) {
            manager.updateAppWidget(ids, views(context));
        }
    }

    private static RemoteViews views(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_focus);
        views.setTextViewText(
            R.id.focus_title,
            prefs.getString("title", context.getString(R.string.widget_focus_empty))
        );
        views.setTextViewText(R.id.focus_line, prefs.getString("line", ""));

        for (int i = 0; i < BUTTONS.length; i++) {
            // An unset flag counts as off. "On" gives a "✓ " prefix, the on chip and white text;
            // "off" gives "+ ", the off chip and dark text.
            boolean lit = prefs.getBoolean("on" + i, false);
            views.setTextViewText(
                BUTTONS[i],
                (lit ? "✓ " : "+ ") + prefs.getString("label" + i, "")
            );
            views.setInt(
                BUTTONS[i],
                "setBackgroundResource",
                lit ? R.drawable.widget_chip_on : R.drawable.widget_chip_off
            );
            views.setTextColor(BUTTONS[i], lit ? 0xFFFFFFFF : 0xFF0B3A44);
            String area = prefs.getString("area" + i, "");
            // Request codes 31 to 33 keep the three PendingIntents distinct; with one shared code,
            // FLAG_UPDATE_CURRENT would give every chip the last area. An empty area opens
            // "#/?life=".
            views.setOnClickPendingIntent(
                BUTTONS[i],
                WidgetLinks.open(context, "#/?life=" + area, 31 + i)
            );
        }

        // Code 30 differs from the chip codes and from the 1, 11 and 21 used by the other widgets.
        views.setOnClickPendingIntent(
            R.id.focus_root,
            WidgetLinks.open(context, "#/", 30)
        );
        return views;
    }
}
