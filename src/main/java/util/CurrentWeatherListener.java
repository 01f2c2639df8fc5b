/*
 * Receives weatherlib's current-weather answer: a success stores it in the WeatherManager
 * singleton, marks the widget state SUCESSED and redraws; either error goes to failed, which
 * CityLocationListener also calls.
 */
package util;

import android.content.Context;

import app.theme.the.funny.cat.lovelikesshadow.WeatherWidgetProvider;
import app.theme.the.funny.cat.lovelikesshadow.WeatherWidgetProvider.WeatherState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public class CurrentWeatherListener implements WeatherClient.WeatherEventListener {
    private final Context context;

    public CurrentWeatherListener(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        // Stored before refresh so the redraw sees the new weather.
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        WeatherWidgetProvider.setState(WeatherState.SUCESSED);
        WeatherWidgetProvider.refresh(context);
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        failed(context);
    }

    @Override
    public void onConnectionError(Throwable t) {
        failed(context);
    }

    /**
     * The state changes to FAILED but the stored weather is left as it was, so an earlier success
     * stays in WeatherManager.
     */
    static void failed(Context context) {
        WeatherWidgetProvider.setState(WeatherState.FAILED);
        WeatherWidgetProvider.refresh(context);
    }
}
