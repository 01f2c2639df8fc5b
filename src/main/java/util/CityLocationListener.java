/*
 * Receives the city list weatherlib finds and hands the first entry's id to
 * WeatherWidgetProvider.fetchWeather; an empty list, a weather error and a connection error all go
 * to CurrentWeatherListener.failed, which sets the FAILED state and redraws.
 */
package util;

import android.content.Context;

import app.theme.the.funny.cat.lovelikesshadow.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

public class CityLocationListener implements WeatherClient.CityEventListener {
    private final Context context;

    public CityLocationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        if (cities.isEmpty()) {
            CurrentWeatherListener.failed(context);
        } else {
            // Only the first city is used; the rest of the list is ignored.
            WeatherWidgetProvider.fetchWeather(context, cities.get(0).getId());
        }
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        CurrentWeatherListener.failed(context);
    }

    @Override
    public void onConnectionError(Throwable t) {
        CurrentWeatherListener.failed(context);
    }
}
