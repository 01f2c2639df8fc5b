/*
 * An IntentService whose onHandleIntent runs on its worker thread: intents carrying the reload
 * action, which the hourly alarm sends, go to refreshWidget with true, and all others, started by
 * start or update, go to refresh.
 */
package app.theme.the.funny.cat.lovelikesshadow;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Redraws the widgets, or reloads the weather for the refresh alarm, off the main thread. */
public class WeatherUpdateService extends IntentService {
    private static final String ACTION_RELOAD = "app.theme.the.funny.cat.lovelikesshadow.RELOAD";

    public WeatherUpdateService() {
        super("WeatherUpdateService");
    }

    /**
     * Same as update: both start the service with no action.
     */
    public static void start(Context context) {
        update(context);
    }

    public static void update(Context context) {
        context.startService(new Intent(context, WeatherUpdateService.class));
    }

    public static Intent reloadIntent(Context context) {
        return new Intent(context, WeatherUpdateService.class).setAction(ACTION_RELOAD);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_RELOAD.equals(intent.getAction())) {
            WeatherWidgetProvider.refreshWidget(this, true);
        } else {
            WeatherWidgetProvider.refresh(this);
        }
    }
}
