/*
 * Renders the life widget from the "gam_widget_life" preferences plus a PNG in the app's files
 * directory: a title, a score, an optional change and up to two weak areas. onUpdate serves the
 * ids the system asks for, and refresh redraws all placed instances. App code must write the image
 * to getFilesDir()/life_wheel.png before it calls refresh for a new wheel to appear.
 */
package ir.pelrefen.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;

/**
 * Home-screen widget: the life wheel image (life_wheel.png in the app's files
 * directory), a score, its change and up to two weak areas.
 */
public class LifeWidget extends AppWidgetProvider {

    static final String PREFS = "gam_widget_life";
    /**
     * The file name, relative to getFilesDir(), that whatever draws the wheel must write to.
     */
    static final String PNG = "life_wheel.png";

    @Override
    public void onUpdate(final Context context, final AppWidgetManager manager, final int[] ids) {
        for (int id : ids) {
            manager.updateAppWidget(id, views(context));
        }
    }

    static void refresh(final Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, LifeWidget.class));
        if (ids.length > 0) {
            manager.updateAppWidget(ids, views(context));
        }
    }

    private static RemoteViews views(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_life);
        views.setTextViewText(
            R.id.life_title,
            prefs.getString("title", context.getString(R.string.widget_life_empty))
        );

        // Without a stored score the widget shows a dash rather than an empty field.
        views.setTextViewText(R.id.life_score, prefs.getString("score", "—"));
        String delta = prefs.getString("delta", "");
        views.setTextViewText(R.id.life_delta, delta);
        // The change is hidden when empty, while weak1 is always visible, even empty; only weak2
        // collapses with GONE.
        views.setViewVisibility(R.id.life_delta, delta.isEmpty() ? View.GONE : View.VISIBLE);

        views.setTextViewText(R.id.life_weak1, prefs.getString("weak1", ""));
        String weak2 = prefs.getString("weak2", "");
        views.setTextViewText(R.id.life_weak2, weak2);
        views.setViewVisibility(R.id.life_weak2, weak2.isEmpty() ? View.GONE : View.VISIBLE);

        File png = new File(context.getFilesDir(), PNG);
        // A missing file or one BitmapFactory cannot decode leaves the image the layout already
        // has, with no error.
        Bitmap bitmap = png.exists() ? BitmapFactory.decodeFile(png.getAbsolutePath()) : null;
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.life_wheel, bitmap);
        }

        // The whole card opens the stored hash, or #/ if none is stored.
        views.setOnClickPendingIntent(
            R.id.life_root,
            WidgetLinks.open(context, prefs.getString("hash", "#/"), 11)
        );

        return views;
    }
}
