/*
 * Renders the day widget from the "gam_widget" preferences: a title, up to three lines, a footer
 * and a progress bar of done out of total. onUpdate serves the system's ids, and refresh redraws
 * every placed instance from the same views() after app code stores new values. The whole card
 * links to #/ with request code 1.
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
 * Home-screen widget: a title, up to three lines, a footer and a done/total
 * progress bar, all read from SharedPreferences. Taps open the app at #/.
 */
public class TodayWidget extends AppWidgetProvider {

    static final String PREFS = "gam_widget";

    /**
     * Index i reads the key "line" + i, from line0 to line2; empty entries are hidden.
     */
    private static final int[] LINES = {
        R.id.widget_line1,
        R.id.widget_line2,
        R.id.widget_line3
    };

    @Override
    public void onUpdate(final Context context, final AppWidgetManager manager, final int[] ids) {
        for (int id : ids) {
            manager.updateAppWidget(id, views(context));
        }
    }

    static void refresh(final Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, TodayWidget.class));
        if (ids.length > 0) {
            // Skips the update when no day widget is placed.
            manager.updateAppWidget(ids, views(context));
        }
    }

    private static RemoteViews views(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_today);

        views.setTextViewText(
            R.id.widget_title,
            prefs.getString("title", context.getString(R.string.widget_empty_title))
        );

        for (int i = 0; i < LINES.length; i++) {
            String line = prefs.getString("line" + i, "");
            views.setTextViewText(LINES[i], line);
            views.setViewVisibility(LINES[i], line.isEmpty() ? View.GONE : View.VISIBLE);
        }

        // Unlike the habits widget, a missing footer falls back to a string resource rather than
        // an empty string.
        views.setTextViewText(
            R.id.widget_footer,
            prefs.getString("footer", context.getString(R.string.widget_empty_footer))
        );

        int done = prefs.getInt("done", 0);
        int total = prefs.getInt("total", 0);
        // The maximum is at least 1 so the bar never gets a zero range. For example done 3, total
        // 4 shows 3 of 4, while total 0 keeps maximum 1 and the next line hides the bar.
        views.setProgressBar(R.id.widget_progress, Math.max(1, total), done, false);
        views.setViewVisibility(R.id.widget_progress, total > 0 ? View.VISIBLE : View.GONE);

        // The whole card is one tap target that opens the day.
        views.setOnClickPendingIntent(
            R.id.widget_root,
            WidgetLinks.open(context, "#/", 1)
        );

        return views;
    }
}
