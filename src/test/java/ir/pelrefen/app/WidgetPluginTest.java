/*
 * Tests the GamWidget plugin together with the four home-screen widget providers. Widgets are
 * created through the shadow AppWidgetManager, and the page sends updates through Page.call. Each
 * test then reads the widget's views, or taps one and checks the hash extra on the intent that
 * starts MainActivity. Further tests cover pin requests to the launcher, and a launcher refresh
 * that rebuilds each widget from what its SharedPreferences hold.
 */
package ir.pelrefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetPluginTest {

    private final Page page = new Page();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager launcher = shadowOf(manager);

    /**
     * getViewFor gives the widget's views as last applied, so reads show the latest update.
     */
    private View view(final int widget, final int id) {
        return launcher.getViewFor(widget).findViewById(id);
    }

    private String text(final int widget, final int id) {
        return ((TextView) view(widget, id)).getText().toString();
    }

    private boolean shown(final int widget, final int id) {
        return view(widget, id).getVisibility() == View.VISIBLE;
    }

    /** Taps a widget's view: the hash that MainActivity is started with. */
    private String tap(final int widget, final int id) {
        // The click fires the view's pending intent, and Robolectric records the activity start.
        // If the view has no click intent, getNextStartedActivity gives null and the next line
        // throws.
        view(widget, id).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra(WidgetLinks.EXTRA_HASH);
    }

    @Test
    public void todayWidgetShowsWhatThePageSends() throws Exception {
        int w = launcher.createWidget(TodayWidget.class, R.layout.widget_today);
        // The empty second line is hidden rather than shown blank.
        page.call("GamWidget", "update", "{title:'Mon', footer:'2 left', done:1, total:3, lines:['a', '', 'c']}");
        assertEquals("Mon", text(w, R.id.widget_title));
        assertEquals("a", text(w, R.id.widget_line1));
        assertFalse(shown(w, R.id.widget_line2));
        assertEquals("c", text(w, R.id.widget_line3));
        assertEquals("2 left", text(w, R.id.widget_footer));
        ProgressBar bar = (ProgressBar) view(w, R.id.widget_progress);
        // total sets the bar's maximum and done its progress: 1 of 3 here.
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.getMax() == 3 && bar.getProgress() == 1);
        assertEquals("#/", tap(w, R.id.widget_root));

        // A shorter lines array clears the old lines; a total of 0 hides the bar.
        page.call("GamWidget", "update", "{lines:['x']}");
        // The update sent only lines. The title is not checked here, and the missing total counts
        // as 0, which hides the bar.
        assertEquals("x", text(w, R.id.widget_line1));
        assertFalse(shown(w, R.id.widget_line3));
        assertFalse(shown(w, R.id.widget_progress));
    }

    @Test
    public void lifeWidgetShowsTheWheelAndKeepsItForAnEmptyPng() throws Exception {
        int w = launcher.createWidget(LifeWidget.class, R.layout.widget_life);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG is encoded with NO_WRAP so the base64 has no line breaks and can be compared
        // as a string.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        page.call("GamWidget", "updateLife",
            "{png:'" + base64 + "', title:'Life', score:'72', weak1:'Body', hash:'#/life'}");
        File file = new File(app.getFilesDir(), LifeWidget.PNG);
        // Re-encoding the saved file gives the same base64, so the plugin wrote the decoded bytes
        // unchanged.
        assertEquals(base64, Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
        assertNotNull(((ImageView) view(w, R.id.life_wheel)).getDrawable());
        assertEquals("Life", text(w, R.id.life_title));
        assertEquals("72", text(w, R.id.life_score));
        // Fields that were not sent, here delta and weak2, are hidden.
        assertFalse(shown(w, R.id.life_delta));
        assertEquals("Body", text(w, R.id.life_weak1));
        assertFalse(shown(w, R.id.life_weak2));
        assertEquals("#/life", tap(w, R.id.life_root));

        // An empty png leaves the saved file and the wheel image in place. The delta and weak2
        // sent this time now show.
        page.call("GamWidget", "updateLife", "{png:'', delta:'+3', weak2:'Mind'}");
        assertTrue(file.exists());
        assertNotNull(((ImageView) view(w, R.id.life_wheel)).getDrawable());
        assertEquals("+3", text(w, R.id.life_delta));
        assertEquals("Mind", text(w, R.id.life_weak2));
    }

    @Test
    public void habitsWidgetShowsUpToFourLines() throws Exception {
        int w = launcher.createWidget(HabitsWidget.class, R.layout.widget_habits);
        // Five lines are sent, but the widget shows only four, so line4 is "d" and "e" is dropped.
        page.call("GamWidget", "updateHabits", "{title:'Habits', footer:'3/5', lines:['a', 'b', 'c', 'd', 'e']}");
        assertEquals("Habits", text(w, R.id.habits_title));
        assertEquals("d", text(w, R.id.habits_line4));
        assertEquals("3/5", text(w, R.id.habits_footer));
        assertEquals("#/habits", tap(w, R.id.habits_root));
    }

    @Test
    public void focusChipsShowOnOrOffAndOpenTheirArea() throws Exception {
        int w = launcher.createWidget(FocusWidget.class, R.layout.widget_focus);
        // Missing or non-boolean on entries are off.
        page.call("GamWidget", "updateFocus",
            "{title:'Focus', line:'This week', labels:['Body', 'Mind', 'Work'], areas:['body', 'mind', 'work'], on:[true, 'yes']}");
        assertEquals("Focus", text(w, R.id.focus_title));
        assertEquals("This week", text(w, R.id.focus_line));
        int[] chips = {R.id.focus_b1, R.id.focus_b2, R.id.focus_b3};
        // On chips start with ✓ and off chips with +. 'yes' is not a boolean and Work has no
        // entry, so both are off.
        String[] labels = {"✓ Body", "+ Mind", "+ Work"};
        for (int i = 0; i < 3; i++) {
            TextView chip = (TextView) view(w, chips[i]);
            assertEquals(labels[i], chip.getText().toString());
            // On chips use white text and off chips use 0xFF0B3A44.
            assertEquals(i == 0 ? 0xFFFFFFFF : 0xFF0B3A44, chip.getCurrentTextColor());
            int background = i == 0 ? R.drawable.widget_chip_on : R.drawable.widget_chip_off;
            // getCreatedFromResId gives the drawable resource the chip's background was built
            // from.
            assertEquals(background, shadowOf(chip.getBackground()).getCreatedFromResId());
        }
        // A chip opens the hash for its own area, taken from areas at the same index: Mind gives
        // "#/?life=mind".
        assertEquals("#/?life=mind", tap(w, R.id.focus_b2));
        assertEquals("#/", tap(w, R.id.focus_root));
    }

    @Test
    public void pinAsksTheLauncherForTheKindAndLifeForAnUnknownOne() throws Exception {
        launcher.setRequestPinAppWidgetSupported(true);
        // With pinning supported, the request makes the shadow manager create a widget of the
        // requested kind.
        assertTrue(page.call("GamWidget", "pin", "{kind:'habits'}").getJSONObject("data").getBoolean("ok"));
        assertEquals(1, manager.getAppWidgetIds(new ComponentName(app, HabitsWidget.class)).length);
        // "clock" is not a known kind, so the plugin pins a Life widget instead.
        page.call("GamWidget", "pin", "{kind:'clock'}");
        assertEquals(1, manager.getAppWidgetIds(new ComponentName(app, LifeWidget.class)).length);

        launcher.setRequestPinAppWidgetSupported(false);
        // When the launcher cannot pin, the plugin answers ok false.
        assertFalse(page.call("GamWidget", "pin", "{kind:'today'}").getJSONObject("data").getBoolean("ok"));
    }

    @Test
    public void launcherRefreshShowsWhatWasStoredOrTheEmptyState() throws Exception {
        // These arrays run in parallel, indexed by each provider's position in kinds.
        List<Class<?>> kinds = List.of(TodayWidget.class, LifeWidget.class, HabitsWidget.class, FocusWidget.class);
        int[] infos = {
            R.xml.widget_today_info, R.xml.widget_life_info, R.xml.widget_habits_info, R.xml.widget_focus_info
        };
        int[] layouts = {R.layout.widget_today, R.layout.widget_life, R.layout.widget_habits, R.layout.widget_focus};
        int[] titles = {R.id.widget_title, R.id.life_title, R.id.habits_title, R.id.focus_title};
        int[] empty = {
            R.string.widget_empty_title, R.string.widget_life_empty,
            R.string.widget_habits_empty, R.string.widget_focus_empty
        };
        String[] prefs = {TodayWidget.PREFS, LifeWidget.PREFS, HabitsWidget.PREFS, FocusWidget.PREFS};
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        // Reads the manifest's receivers for APPWIDGET_UPDATE in this package, together with their
        // meta-data. The count must be four, one per provider.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA);
        assertEquals(kinds.size(), receivers.size());
        for (ResolveInfo receiver : receivers) {
            Class<?> kind = Class.forName(receiver.activityInfo.name);
            int i = kinds.indexOf(kind);
            // Each receiver's meta-data must point at its own widget info XML.
            assertEquals(infos[i], receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            int w = launcher.createWidget(kind.asSubclass(AppWidgetProvider.class), layouts[i]);
            // A widget created before anything is stored shows the provider's empty-state text.
            assertEquals(app.getString(empty[i]), text(w, titles[i]));
            // commit writes synchronously, so the stored title is in place before the broadcast.
            // onReceive hands ACTION_APPWIDGET_UPDATE with these ids to onUpdate, which must then
            // show the stored title.
            app.getSharedPreferences(prefs[i], 0).edit().putString("title", "Stored " + i).commit();
            ((AppWidgetProvider) kind.getDeclaredConstructor().newInstance())
                .onReceive(app, new Intent(update).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {w}));
            assertEquals("Stored " + i, text(w, titles[i]));
        }
    }
}
