/*
 * Builds one TextView from the weather already held by the WeatherManager singleton: the city, the
 * condition's name and temperature, then a line per forecast day with its minimum and maximum;
 * nothing is fetched here.
 */
package app.theme.the.funny.cat.lovelikesshadow;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;

import util.WeatherManager;
import util.WeatherNames;
import util.WeatherSettings;

/** Opened by the widget's click: the weather the app holds, and the forecast days. */
public class WeatherActivity extends Activity {
    private String unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate; temp() depends on it being set before the text is built.
        unit = WeatherSettings.getTempUnit(getContentResolver());
        WeatherManager manager = WeatherManager.getInstance(this);
        CurrentWeather current = manager.getCurrentWeather();
        TextView view = new TextView(this);
        view.setText(current == null ? getString(R.string.weather_no_data_1) : current.weather.location.getCity() + "\n"
                + getString(WeatherNames.getNameRes(current.weather.currentCondition.getCondition(),
                current.weather.currentCondition.getWeatherId())) + " " + temp(current.weather.temperature.getTemp()));
        if (current != null && manager.getForecast() != null) {
            for (DayForecast day : manager.getForecast().getForecast()) {
                // The timestamp is multiplied by 1000 because DateFormat.format takes
                // milliseconds.
                view.append("\n" + DateFormat.format("EEE d MMM", day.timestamp * 1000) + ": "
                        + temp(day.forecastTemp.min) + " / " + temp(day.forecastTemp.max));
            }
        }
        setContentView(view);
    }

    private String temp(float value) {
        // The float is truncated before conversion: 51.8 with unit "C" becomes 51, then "11°C".
        return WeatherSettings.convertTemp((int) value, unit.equals("C")) + "°" + unit;
    }
}
