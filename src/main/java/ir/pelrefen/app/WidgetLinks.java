package ir.pelrefen.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** One way every widget deep-links into the app:
 * open MainActivity (single top, so a running instance receives it via
 * onNewIntent) with the hash to navigate to. Cold start navigates once the
 * page has loaded. */
final class WidgetLinks {

    static final String EXTRA_HASH = "gamHash";

    private WidgetLinks() {}

    static PendingIntent open(final Context context, final String hash, final int requestCode) {
        Intent intent = new Intent(context, MainActivity.class)
            .setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
            )
            .putExtra(EXTRA_HASH, hash == null ? "#/" : hash);
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }
}
