/*
 * Renders the habits widget from the "gam_widget_habits" preferences: a title, up to four lines
 * and a footer, with the whole card linking to #/habits. onUpdate covers the ids the system asks
 * for, and refresh redraws every placed instance from the same views() when app code has written
 * new values.
 */
package ir.pelrefen.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Home-screen widget: a title, up to four habit lines and a footer.
 * The whole card opens the habits screen.
 */
public class HabitsWidget extends AppWidgetProvider {

    static final String PREFS = "gam_widget_habits";

    /**
     * Index i reads the key "line" + i, from line0 to line3.
     */
    private static final int[] LINES = {
        R.id.habits_line1,
        R.id.habits_line2,
        R.id.habits_line3,
        R.id.habits_line4
    };

    @Override
    public void onUpdate(final Context context, final AppWidgetManager manager, final int[] ids) {
        for (int id : ids) {
            manager.updateAppWidget(id, views(context));
        }
    }

    static void refresh(final Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, HabitsWidget.class));
        // Returns without updating when the user has placed no habits widget.
        if (ids.length > 0) {
            manager.updateAppWidget(ids, views(context));
        }
    }

    private static RemoteViews views(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_habits);
        views.setTextViewText(
            R.id.habits_title,
            prefs.getString("title", context.getString(R.string.widget_habits_empty))
        );

        for (int i = 0; i < LINES.length; i++) {
            String line = prefs.getString("line" + i, "");
            views.setTextViewText(LINES[i], line);
            // An empty or missing line is removed with GONE, not left blank, so with two stored
            // lines the footer sits directly under them.
            views.setViewVisibility(LINES[i], line.isEmpty() ? View.GONE : View.VISIBLE);
        }

        views.setTextViewText(R.id.habits_footer, prefs.getString("footer", ""));

        // Request code 21 keeps this PendingIntent separate from the other widgets' links, so its
        // #/habits extra is not overwritten.
        views.setOnClickPendingIntent(
            R.id.habits_root,
            WidgetLinks.open(context, "#/habits", 21)
        );

        return views;
    }
}
