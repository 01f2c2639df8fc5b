/*
 * Sets and clears an hourly, inexact alarm that starts WeatherUpdateService with its reload
 * action.
 */
package util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import app.theme.the.funny.cat.lovelikesshadow.WeatherUpdateService;

public class RefreshScheduler {
    public static void start(Context context) {
        // The first reload comes an hour after start; ELAPSED_REALTIME does not wake a sleeping
        // device.
        alarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, reloadIntent(context));
    }

    public static void stop(Context context) {
        // Cancelling works because an equal intent with the same request code yields a matching
        // PendingIntent.
        alarmManager(context).cancel(reloadIntent(context));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent reloadIntent(Context context) {
        return PendingIntent.getService(context, 0, WeatherUpdateService.reloadIntent(context), 0);
    }
}
