/*
 * Gives the condition's display name; it indexes NAMES with WeatherIcons.group, so NAMES must keep
 * ICONS' order, storm through unknown.
 */
package util;

import app.theme.the.funny.cat.lovelikesshadow.R;

public class WeatherNames {
    private static final int[] NAMES = {R.string.weather_name_storm, R.string.weather_name_rain, R.string.weather_name_snow,
            R.string.weather_name_fog, R.string.weather_name_clear, R.string.weather_name_clouds, R.string.weather_name_unknown};

    public static int getNameRes(String condition, int weatherId) {
        return NAMES[WeatherIcons.group(weatherId)];
    }
}
