/*
 * Stores a received forecast in the WeatherManager singleton, where WeatherActivity reads it;
 * nothing is redrawn here.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

public class ForecastListener implements WeatherClient.ForecastWeatherEventListener {
    private final Context context;

    public ForecastListener(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(WeatherForecast forecast) {
        WeatherManager.getInstance(context).setForecast(forecast);
    }

    /**
     * Errors are dropped, so an earlier forecast stays stored and a failed first load leaves it
     * null.
     */
    @Override
    public void onWeatherError(WeatherLibException e) {
    }

    @Override
    public void onConnectionError(Throwable t) {
    }
}
