package app.theme.weather.pref;

public class WeatherLocationPreference {
    /** The city id held in the location setting, "" when none is set. */
    public static String getLocation(String setting) {
        // Trims surrounding spaces, so " 2643743 " gives "2643743".
        return setting == null ? "" : setting.trim();
    }
}
