/*
 * Reads the weather settings from system settings and picks a location provider.
 */
package util;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

public class WeatherSettings {
    public static String getLocationSetting(ContentResolver resolver) {
        return Settings.System.getString(resolver, "weather_location");
    }

    public static String getTempUnit(ContentResolver resolver) {
        String unit = Settings.System.getString(resolver, "weather_temp_unit");
        // An unset unit gives "F", in which temperatures are shown as received.
        return unit == null ? "F" : unit;
    }

    /** The weather is asked for in imperial units, so temp is in °F. */
    public static int convertTemp(int temp, boolean toCelsius) {
        // Traced: 51 gives 19 times 5, 95, divided by 9 as a float, 10.56, rounded to 11; 23 gives
        // -5.
        return toCelsius ? Math.round((temp - 32) * 5 / 9f) : temp;
    }

    public static String getBestProvider(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers count, so null comes back when none matches.
        return manager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
    }
}
