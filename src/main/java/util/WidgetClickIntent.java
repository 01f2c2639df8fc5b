/*
 * Builds the PendingIntent that opens WeatherActivity, request code 0, so every call yields an
 * equivalent one.
 */
package util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.theme.the.funny.cat.lovelikesshadow.WeatherActivity;

public class WidgetClickIntent {
    public static PendingIntent create(Context context) {
        return PendingIntent.getActivity(context, 0, new Intent(context, WeatherActivity.class), 0);
    }
}
