/*
 * Runs the app as a launcher and the system would under Robolectric: install resets static state
 * and points HTTP at the local weather server, placeWidget creates a widget and runs the started
 * services, and widgetBitmap, click and text read back what was drawn or opened.
 */
package app.theme.the.funny.cat.lovelikesshadow;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.os.*;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.*;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import stub.*;
import util.WeatherManager;

/** The launcher's and the system's part, for the README's start command; the tests take its steps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetHost {
    @Test
    public void run() throws Exception {
        // location and unit pass through as given, null when absent; lon defaults to 0 and a
        // missing lat disables every location provider.
        Application app = install(System.getProperty("location"), System.getProperty("unit"));
        String lat = System.getProperty("lat");
        setDeviceLocation(lat == null ? null : Double.valueOf(lat), Double.parseDouble(System.getProperty("lon", "0")));
        int id = placeWidget(app);
        // Written relative to the working directory, whose target folder must already exist.
        widgetBitmap(app, id).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/widget.png"));
        CurrentWeather weather = WeatherManager.getInstance(app).getCurrentWeather();
        // INTERVAL_HOUR prints as 60 min; the temperature is the stored value, unconverted.
        System.out.println("refresh alarm: every " + shadowOf(app.getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm().getIntervalMs() / 60000 + " min\nstate: " + state() + "\nweather: " + (weather == null ? "none"
                : weather.weather.location.getCity() + ", " + weather.weather.temperature.getTemp() + " °F"));
        Activity activity = click(app, id);
        System.out.println("widget: target/widget.png\nclicked: " + activity.getClass().getSimpleName() + "\n" + text(activity));
    }

    /** A new process of the app, installed with its permissions granted. */
    static Application install(String location, String unit) throws Exception {
        // Starts the server only on the first call in a JVM.
        WeatherServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Settings.System.putString(app.getContentResolver(), "weather_location", location);
        Settings.System.putString(app.getContentResolver(), "weather_temp_unit", unit);
        // Static fields carry over between tests, so the singleton, the provider's last location
        // and its state are reset; a null instance makes the next getInstance build a new client.
        ReflectionHelpers.setStaticField(WeatherManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WeatherWidgetProvider.class, "lastLocation", "");
        WeatherWidgetProvider.setState(WeatherWidgetProvider.WeatherState.UNKOWN);
        return app;
    }

    /** With no latitude, the device has no enabled location provider. */
    static void setDeviceLocation(Double lat, double lon) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (String provider : manager.getAllProviders()) {
            // Providers are enabled only when a latitude is given, but each still gets a last
            // known location.
            shadowOf(manager).setProviderEnabled(provider, lat != null);
            Location location = new Location(provider);
            location.setLatitude(lat == null ? 0 : lat);
            location.setLongitude(lon);
            location.setTime(SystemClock.elapsedRealtime());
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    static int placeWidget(Application app) throws Exception {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidgetProvider.class, R.layout.widget_main_2);
        // Runs what the widget's creation started, so the weather is loaded before the id is
        // returned.
        runStartedServices(app);
        return id;
    }

    static void runStartedServices(Application app) throws Exception {
        // The queue is polled again after each service, so services started meanwhile also run;
        // each is created and given one start command.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
            // Idling every looper runs the IntentService's queued work on its handler thread and
            // callbacks posted to the main looper.
            ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
        }
    }

    static WeatherWidgetProvider.WeatherState state() {
        return ReflectionHelpers.getStaticField(WeatherWidgetProvider.class, "state");
    }

    static Bitmap widgetBitmap(Application app, int id) {
        ImageView image = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_2);
        // Any drawable other than a BitmapDrawable throws ClassCastException here.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    static Activity click(Application app, int id) throws Exception {
        // The click fires the PendingIntent on that view; setup then creates, starts and resumes
        // the started activity.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_weather_2).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static String text(Activity activity) {
        // The content frame's first child is the TextView WeatherActivity passed to
        // setContentView.
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
