/*
 * Holds one process-wide WeatherManager: the weatherlib client, its config, and the last current
 * weather and forecast that the listeners store and that the activity, the listeners and tests
 * read.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

public class WeatherManager {
    private static WeatherManager instance;

    private final WeatherConfig config = new WeatherConfig();
    private WeatherClient client;
    private CurrentWeather currentWeather;
    private WeatherForecast forecast;

    /**
     * Lazily created under the class lock, so concurrent first calls build one instance; the tests
     * reset instance through reflection to start fresh.
     */
    public static synchronized WeatherManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherManager();
            try {
                // Built on the application context, so the client is tied to the app rather than
                // to whichever activity or service called first; it gets the same config object
                // that getConfig returns.
                instance.client = new WeatherClient.ClientBuilder().attach(context.getApplicationContext())
                        .httpClient(StandardHttpClient.class).provider(new OpenweathermapProviderType())
                        .config(instance.config).build();
            } catch (WeatherProviderInstantiationException e) {
                // client stays null, which loadWeather and requestWeather handle.
            }
        }
        return instance;
    }

    public WeatherConfig getConfig() {
        return config;
    }

    public WeatherClient getClient() {
        return client;
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    /**
     * Later calls overwrite the held weather; nothing clears it.
     */
    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    public void setForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }
}
