/*
 * Maps an OpenWeatherMap weather id to one of seven drawable icons through group, which
 * WeatherNames shares.
 */
package util;

import app.theme.the.funny.cat.lovelikesshadow.R;

public class WeatherIcons {
    private static final int[] ICONS = {R.drawable.weather_storm, R.drawable.weather_rain, R.drawable.weather_snow,
            R.drawable.weather_fog, R.drawable.weather_clear, R.drawable.weather_clouds, R.drawable.weather_unknown};

    public static int getIconRes(String condition, int weatherId) {
        return ICONS[group(weatherId)];
    }

    /** The group of an OpenWeatherMap weather id, in the order of ICONS. */
    static int group(int weatherId) {
        switch (weatherId / 100) {
            case 2: return 0;
            case 3: case 5: return 1;
            case 6: return 2;
            case 7: return 3;
            // Traced: 302 gives 3, rain; 800 is clear; 804 is clouds; 805 to 899, and 900 whose
            // hundreds is 9, are unknown.
            case 8: return weatherId == 800 ? 4 : weatherId <= 804 ? 5 : 6;
            default: return 6;
        }
    }
}
