/*
 * Robolectric tests of the widget path, each starting with WidgetHost.install so singletons are
 * reset and the local weather server answers; they check the stored weather, the provider's state,
 * the drawn bitmap, the refresh alarm and the clicked activity.
 */
package app.theme.the.funny.cat.lovelikesshadow;

import static app.theme.the.funny.cat.lovelikesshadow.WidgetHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import app.theme.the.funny.cat.lovelikesshadow.WeatherWidgetProvider.WeatherState;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlarmManager;

import stub.ShadowWidgetManager;
import util.*;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which the pixel check needs; the shadow
 * delivers provider-wide updates to each placed widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherWidgetProviderTest {
    private static final String LONDON = "2643743";

    private static CurrentWeather weather(Application app) {
        return WeatherManager.getInstance(app).getCurrentWeather();
    }

    @Test
    public void placingAWidgetDrawsTheSetLocationsWeather() throws Exception {
        Application app = install(LONDON, null);
        Bitmap bitmap = widgetBitmap(app, placeWidget(app));
        assertEquals(WeatherState.SUCESSED, state());
        assertEquals("London", weather(app).weather.location.getCity());
        assertEquals("the rain icon's middle", 0xFF2F80ED, bitmap.getPixel(85, 97));
    }

    @Test
    public void temperatureIsConvertedToRoundedCelsiusOnlyWhenAsked() {
        assertEquals(51, WeatherSettings.convertTemp(51, false));
        // One case rounds 10.56 up to 11; the other, -45 over 9, is exactly -5.
        assertEquals(11, WeatherSettings.convertTemp(51, true));
        assertEquals(-5, WeatherSettings.convertTemp(23, true));
    }

    @Test
    public void iconsFollowTheWeatherIdGroups() {
        // 302 falls in the 3xx group, which shares rain with 5xx; 804 is the last clouds id; 900
        // has no group.
        assertEquals(R.drawable.weather_rain, WeatherIcons.getIconRes("", 302));
        assertEquals(R.drawable.weather_clouds, WeatherIcons.getIconRes("", 804));
        assertEquals(R.drawable.weather_unknown, WeatherIcons.getIconRes("", 900));
    }

    @Test
    public void withoutLocationTheCityNearestTheDeviceIsShown() throws Exception {
        Application app = install(null, null);
        // The test expects Paris as the nearest listed city.
        setDeviceLocation(48.9, 2.4);
        placeWidget(app);
        assertEquals("Paris", weather(app).weather.location.getCity());
    }

    @Test
    public void withoutLocationOrProviderTheStateIsNoProvider() throws Exception {
        Application app = install(null, null);
        // A null latitude disables every provider, leaving no best provider.
        setDeviceLocation(null, 0);
        placeWidget(app);
        assertEquals(WeatherState.NOPROVIDER, state());
    }

    @Test
    public void anUnknownCityFails() throws Exception {
        // An id missing from the server's city list gets a 404, and FAILED with no stored weather
        // is expected.
        Application app = install("1", null);
        placeWidget(app);
        assertEquals(WeatherState.FAILED, state());
        assertNull(weather(app));
    }

    @Test
    public void aChangedLocationReloadsOnce() throws Exception {
        Application app = install(LONDON, null);
        placeWidget(app);
        // The new id must load Paris; a second update with the setting unchanged must keep the
        // very same weather object, so no second fetch.
        Settings.System.putString(app.getContentResolver(), "weather_location", "2988507");
        WeatherUpdateService.update(app);
        runStartedServices(app);
        CurrentWeather paris = weather(app);
        assertEquals("Paris", paris.weather.location.getCity());
        WeatherUpdateService.update(app);
        runStartedServices(app);
        assertSame(paris, weather(app));
    }

    @Test
    public void enablingStartsTheServiceAndAnHourlyReloadThatDisablingCancels() throws Exception {
        Application app = install(LONDON, null);
        // Placing the first widget is expected to start WeatherUpdateService and schedule the
        // hourly alarm.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidgetProvider.class, R.layout.widget_main_2);
        assertEquals(WeatherUpdateService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        runStartedServices(app);
        CurrentWeather before = weather(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.peekNextScheduledAlarm().getIntervalMs());
        // Firing the alarm's PendingIntent must fetch a new weather object even though the
        // location is unchanged.
        alarms.peekNextScheduledAlarm().operation.send();
        runStartedServices(app);
        assertNotSame(before, weather(app));
        // A disabled broadcast sent straight to a new provider instance must cancel the alarm.
        new WeatherWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void clickingOpensWeatherActivityWithTheForecastDays() throws Exception {
        Application app = install(LONDON, null);
        Activity activity = click(app, placeWidget(app));
        assertTrue(activity instanceof WeatherActivity);
        assertTrue(text(activity).startsWith("London\n"));
        // Two lines for city and condition, plus one per forecast day, three here.
        assertEquals(2 + 3, text(activity).split("\n").length);
    }
}
