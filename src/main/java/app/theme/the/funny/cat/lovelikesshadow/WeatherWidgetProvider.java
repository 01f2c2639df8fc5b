/*
 * Draws a weather card into one shared bitmap and pushes it to every instance of this home-screen
 * widget. Rebuilds enter through refresh, refreshWidget or updateWidget, go through createViews
 * and buildViews, may start a weather load, and then render the bitmap on one reused canvas.
 * Static state records the load status and the last location seen, and it drives both the drawing
 * and whether a new load starts. Weather loads first push a loading view, then ask the client for
 * the city (when no location is set) or for current conditions and a forecast.
 */
package app.theme.the.funny.cat.lovelikesshadow;

import util.ClockFormat;
import util.ScreenUtils;
import util.FontUtils;
import util.WidgetClickIntent;
import util.WeatherManager;
import util.WeatherIcons;
import util.WeatherNames;
import util.WeatherSettings;
import util.CityLocationListener;
import util.CurrentWeatherListener;
import util.ForecastListener;
import util.RefreshScheduler;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

/**
 * All state and helpers are static, so every widget instance and every caller in the process
 * shares the same bitmap, canvas and load state.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * The bitmap and canvas are created lazily in renderBitmap and cleared together in
     * releaseResources, because the canvas draws into this bitmap.
     */
    private static Bitmap widgetBitmap;
    private static Canvas canvas;

    // 缓存点击事件
    private static PendingIntent clickIntent;

    // 添加初始化标志位
    private static boolean initialized = false;

    // 基础尺寸定义
    private final static float baseWidth = ScreenUtils.getScreenWidth() > 1000 ? 960 : 800;
    /**
     * Screens wider than 1000 px get a 960x720 base, others 800x600. Both have a ratio of 0.75.
     * These static finals are computed once, when the class loads.
     */
    private final static float baseHeight = ScreenUtils.getScreenWidth() > 1000 ? 720 : 600;

    private final static float aspectRatio =  baseHeight / baseWidth; // 计算宽高比
    /**
     * The scale maps the screen width onto the base width: 960/1080 ≈ 0.889 or 800/1080 ≈ 0.741.
     */
    private final static float scale = baseWidth / 1080;

    // 动态计算widget尺寸
    private static final int widgetWidth = Math.min((int)(ScreenUtils.getScreenWidth()*scale), (int)baseWidth);
    /**
     * On a 1080 px screen: 1080*0.889 = 960, min(960, 960) = 960 and the height is 720. On a 1440
     * px screen the width is capped at 960. On a 720 px screen: 720*0.741 ≈ 533 and 533*0.75 =
     * 399.75, truncated to 399.
     */
    private static final int widgetHeight = (int)(widgetWidth * aspectRatio);

    // 定义边距
    private static final int padding = ScreenUtils.dpToPx(8f);

    /**
     * Starts empty, so an empty configured location counts as unchanged and does not force a
     * reload on the first build.
     */
    private static String lastLocation="";

    private static String[] dayNames = {
            "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };

    private static String unitCelsius = "C";
    private static String unitFahrenheit = "F";

    /**
     * Shared load status. prepareAndLoad reads it to decide on a load, drawWidget reads it to
     * choose the placeholder text, and loadWeather, requestWeather and setState write it.
     */
    private static WeatherState state = WeatherState.UNKOWN;

    /**
     * Only stores the state and returns the argument. The widget is not redrawn until a caller
     * pushes new views.
     */
    public static WeatherState setState(WeatherState weatherState) {
        state = weatherState;
        return weatherState;
    }

    public static void updateWidget(Context context, RemoteViews widgetViews){
        pushUpdate(context, widgetViews);
    }

    public static void fetchWeather(Context context,String location)
    {
        requestWeather(context,location);
    }

    public static RemoteViews getViews(Context context ) {
        return createViews(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // System update broadcasts are delegated to WeatherUpdateService rather than drawn here.
        WeatherUpdateService.update(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first instance of the widget is placed. It starts both the service and
        // the refresh scheduler.
        WeatherUpdateService.start(context);
        RefreshScheduler.start(context);
    }

    @Override
    public void onDisabled(Context context) {
        // 释放资源
        releaseResources();
        // The state and lastLocation are not reset here, so a widget placed later starts from the
        // values left in this process.
        RefreshScheduler.stop(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    /**
     * Unlike refresh, the caller chooses forceReload directly. The location comparison is skipped
     * and lastLocation is left unchanged.
     */
    public static void refreshWidget(Context context, boolean forceReload) {
        RemoteViews views = buildViews(context,forceReload);
        pushUpdate(context, views);
    }
    public  static  void refresh(Context context){
        RemoteViews widgetViews = createViews(context);
        pushUpdate(context, widgetViews);
    }

    /**
     * Recycles only a live bitmap and drops the canvas bound to it, so the next renderBitmap
     * recreates both at full size.
     */
    private static void releaseResources() {
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
    }

    private static RemoteViews buildViews(Context context, boolean forceReload) {
        RemoteViews retViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_main_2);
        // Runs before rendering, so a load that starts here pushes its loading view before this
        // build is returned. That nested build sees state LOADDING and an unchanged lastLocation,
        // so it does not start another load.
        prepareAndLoad(context,forceReload);
        retViews.setImageViewBitmap(R.id.widget_2, renderBitmap(context));
        // 设置点击事件
        if (!initialized) {
            clickIntent = WidgetClickIntent.create(context);
            initialized = true;
        }
        // Each build attaches a fresh PendingIntent that opens WeatherActivity.
        retViews.setOnClickPendingIntent(R.id.widget_weather_2,createClickIntent(context));
        return retViews;
    }

    private static RemoteViews createViews(Context context) {
        RemoteViews widgetViews;
        String location = WeatherLocationPreference.getLocation(WeatherSettings.getLocationSetting(context.getContentResolver()));
        // The widget is built with forceReload true only when the configured location
        // differs from the last one seen. That case also records the new location, so a forced
        // reload happens once per change.
        if((TextUtils.isEmpty(location) && TextUtils.isEmpty(lastLocation)) || lastLocation.equals(location)) {
            widgetViews = buildViews(context, false);
        }else{
            lastLocation = location;
            widgetViews = buildViews(context, true);
        }
        return widgetViews;
    }

    private static void prepareAndLoad(Context context, boolean forceReload)
    {
        ClockFormat.getInstance().setTimeFormat("hh", "mm");
        ClockFormat.getInstance().setDateFormat("MMMM",
                "d","yyyy");
        ClockFormat.getInstance().update(context);

        ClockFormat.getInstance().setWeekFormat("EEEE");

        //若尚无天气数据且状态未知，或需要重新加载，则请求天气
        if((WeatherManager.getInstance(context).getCurrentWeather() == null && state == WeatherState.UNKOWN)  || forceReload)
        {
            // Reached on a first run with no cached weather and state UNKOWN, or on a forced
            // reload. The LOADDING check in loadWeather stops overlapping loads.
            loadWeather(context);
        }
    }

    private static Bitmap renderBitmap(Context context) {
        // 固定大小的Bitmap，不需要每次重新创建
        if (widgetBitmap == null) {
            // The bitmap adds padding on every side, for example 960 + 2*padding by 720 +
            // 2*padding.
            widgetBitmap = Bitmap.createBitmap(widgetWidth + padding * 2,
                    widgetHeight + padding * 2,
                    Bitmap.Config.ARGB_8888);
        }

        // 复用Canvas
        if (canvas == null) {
            canvas = new Canvas(widgetBitmap);
        }

        // The bitmap is reused, so it is cleared first. Otherwise text from the previous frame
        // would stay under the new drawing.
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawWidget(context);

        return widgetBitmap;
    }

    /**
     * Draws on the shared canvas, so renderBitmap must have created it first. The background is
     * drawn before the icon and text so they appear on top.
     */
    private static void drawWidget(Context context)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect textBounds = new Rect();

        // 绘制背景
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_2);
        Matrix m = new Matrix();
        float xzoom = 1f;
        float yzoom = 1f;
        m.postScale(xzoom, yzoom);
        bgBitmap = Bitmap.createBitmap(bgBitmap , 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), m, true);


        int bgWidth = bgBitmap.getWidth();
        int bgHeight = bgBitmap.getHeight();

        // 计算背景居中位置
        int bgX = padding + (widgetWidth - bgWidth) / 2;
        int bgY = padding + (widgetHeight - bgHeight) / 2;

        // 计算元素大小
        int tempBgWidth = widgetWidth / 2;
        int tempBgHeight = widgetHeight / 2;

        // 计算中心位置
        int bgTempX = padding +  tempBgWidth;
        int bgTempY = padding +  tempBgHeight;

        // 绘制背景
        canvas.drawBitmap(bgBitmap, bgX, bgY, paint);

        paint.setTypeface(FontUtils.getTypeface(context,context.getResources().getString(R.string.weather_font_type)));
        paint.setTextSize(context.getResources().getDimension(R.dimen.weather02_font_size));
        paint.setColor(context.getResources().getColor(R.color.time_font_color));

        CurrentWeather currentWeather = WeatherManager.getInstance(context).getCurrentWeather();
        // Everything is placed by percentages of the background size. For example, the icon is
        // anchored at 20% of its width and 40% of its height, and the texts at 75% of its width.
        if(currentWeather != null) {
            int resWeathIcon = WeatherIcons.getIconRes(currentWeather.weather.currentCondition.getCondition(), currentWeather.weather.currentCondition.getWeatherId());
            int resWeathName = WeatherNames.getNameRes(currentWeather.weather.currentCondition.getCondition(), currentWeather.weather.currentCondition.getWeatherId());
            //绘制天气状态图标
            Bitmap bitWeathIcon = BitmapFactory.decodeResource(context.getResources(), resWeathIcon);
            int bitWidth = bitWeathIcon.getWidth();
            int bitHeight = bitWeathIcon.getHeight();
            Matrix mWeathIcon = new Matrix();
            float xWeathIcon = 0.9f;
            float yWeathIcon = 0.9f;
            mWeathIcon.postScale(xWeathIcon, yWeathIcon);
            bitWeathIcon = Bitmap.createBitmap(bitWeathIcon, 0, 0, bitWidth, bitHeight, mWeathIcon, true);
            // The icon is rotated by -12 degrees about its top-left anchor, to match the tilt of
            // the text.
            drawRotatedBitmap(canvas, bitWeathIcon, (int)(bgWidth*20/100f)+bgX, (int)(bgHeight*40 / 100f)+bgY, paint, -12);
            //绘制天气名称
            String weatherName = context.getResources().getString(resWeathName);

            if(!TextUtils.isEmpty(weatherName)) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp03_font_size));
                paint.getTextBounds(weatherName, 0, weatherName.length(), textBounds); // 测量文本的宽度和高度
                int strWeatherHeight = textBounds.height();
                // drawText treats y as the baseline. Adding the measured text height pushes the
                // glyph tops down to about the 55% line, and CENTER alignment makes x the text
                // centre.
                int textY = strWeatherHeight + (int)(bgHeight*55 / 100f)+bgY;
                drawRotatedText(canvas, weatherName, (int)(bgWidth*75/100f)+bgX, textY, paint, -12);
            }

            //绘制温度
            String weatherTempUnit = WeatherSettings.getTempUnit(context.getContentResolver());
            // The temperature is truncated to an int before conversion. The flag passed is true
            // only when the unit setting equals "C". That unit letter is also appended after the
            // degree sign.
            String weatherTemp = WeatherSettings.convertTemp((int)currentWeather.weather.temperature.getTemp(),weatherTempUnit.equals(unitCelsius)) + "°"+weatherTempUnit;
            if(!TextUtils.isEmpty(weatherTemp)) {
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(context.getResources().getDimension(R.dimen.temp02_font_size));
                paint.getTextBounds(weatherTemp, 0, weatherTemp.length(), textBounds); // 测量文本的宽度和高度
                int strTempHeight = textBounds.height();
                int textY = strTempHeight + (int)(bgHeight*40 / 100f)+bgY;
                drawRotatedText(canvas, weatherTemp, (int)(bgWidth *75/ 100f)+bgX, textY, paint, -12);
            }

        }else {
            //绘制加载状态
            String info="";
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.loading_font_size));
            // FAILED and UNKOWN share the no-data message. SUCESSED with no cached weather leaves
            // info empty, so nothing visible is drawn.
            if(state == WeatherState.FAILED  || state == WeatherState.UNKOWN)
            {
                info = context.getResources().getString(R.string.weather_no_data_1);
            } else if(state == WeatherState.LOADDING)
            {
                info = context.getResources().getString(R.string.text_loading);
            }else if(state == WeatherState.NOPROVIDER)
            {
                info = context.getResources().getString(R.string.weather_no_location);
            }
            paint.getTextBounds(info, 0, info.length(), textBounds); // 测量文本的宽度和高度
            int textHeight = textBounds.height();
            int textY = textHeight + (int)(bgHeight*45 / 100f)+bgY;
            drawRotatedText(canvas,info,(int)(bgWidth*60/ 100f)+bgX,textY,paint,-12);


        }
    }

    /**
     * Entry point for a full load. It is skipped while a load is already running, it shows the
     * loading state at once, and then it asks for data either by device position or by the stored
     * location.
     */
    public static void loadWeather(Context context) {
        // 避免多次重复获取，如果正在请求那就返回
        if (state == WeatherState.LOADDING) {
            return;
        }
        state = WeatherState.LOADDING;

        // Pushed before any request is made, so the widget shows the loading text while the
        // results are awaited.
        pushUpdate(context, createViews(context));

        String loc = WeatherLocationPreference.getLocation(WeatherSettings.getLocationSetting(context.getContentResolver()));

        // With no stored location the city must be found first. The position search hands its
        // result to CityLocationListener.
        if (TextUtils.isEmpty(loc)) {
            String bestProvider = WeatherSettings.getBestProvider(context);
            if (bestProvider == null) {
                // No provider is available, so the widget shows the no-location message instead of
                // trying a search.
                state = WeatherState.NOPROVIDER;
                refresh(context);
            } else {
                WeatherClient client = WeatherManager.getInstance(context).getClient();
                if (client != null) {
                    try {
                        client.searchCityByLocation(WeatherClient.createDefaultCriteria(), new CityLocationListener(context));
                    } catch (LocationProviderNotFoundException | SecurityException e) {
                        state = WeatherState.FAILED;
                        pushUpdate(context, createViews(context));
                    }
                } else {
                    state = WeatherState.FAILED;
                    pushUpdate(context, createViews(context));
                }
            }
        } else {
            requestWeather(context, loc);
        }
    }

    /**
     * Also reached through the public fetchWeather. That path bypasses the LOADDING guard and
     * leaves the state unchanged unless the client is missing.
     */
    private static void requestWeather(Context context, String loc) {

        WeatherClient client = WeatherManager.getInstance(context).getClient();
        if (client == null) {
            state = WeatherState.FAILED;
            refresh(context);
            return;
        }
        // Changes the shared config object from WeatherManager and applies it to the client before
        // each request.
        WeatherConfig config = WeatherManager.getInstance(context).getConfig();
        config.ApiKey = "YOUR_API_KEY";
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;

        client.updateWeatherConfig(config);
        WeatherRequest weatherRequest = new WeatherRequest(loc);

        // Both calls use the same request, each with its own listener, and this method sets no
        // state for their results.
        client.getCurrentCondition(weatherRequest, new CurrentWeatherListener(context));
        client.getForecastWeather(weatherRequest, new ForecastListener(context));
    }

    /**
     * Updating by ComponentName replaces the views of every placed instance of this provider at
     * once.
     */
    private static void pushUpdate(Context context, RemoteViews widgetViews) {
        ComponentName componentName = new ComponentName(context, WeatherWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(componentName, widgetViews);
    }

    private static PendingIntent createClickIntent(Context context) {
        Intent clickIntent = new Intent(context, WeatherActivity.class);

        return PendingIntent.getActivity(context, 0, clickIntent, 0);
    }


    /**
     * The canvas is shared, so the rotation about (x, y) is undone after drawing. A leftover
     * rotation would tilt every later draw. An angle of 0 skips both rotate calls.
     */
    static void drawRotatedText(Canvas c, String text, float x, float y, Paint paint, float angle) {
        if (angle != 0)
            c.rotate(angle, x, y);
        c.drawText(text, x, y, paint);
        if (angle != 0)
            c.rotate(-angle, x, y);
    }

    static void drawRotatedBitmap(Canvas c, Bitmap bitmap, float x, float y, Paint paint, float angle) {
        if (angle != 0)
            c.rotate(angle, x, y);
        c.drawBitmap(bitmap, x, y, paint);
        if (angle != 0)
            c.rotate(-angle, x, y);
    }

    /**
     * The load states, spelled as in the code. Only SUCESSED is never assigned in this class.
     */
    public enum WeatherState {
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER
    }

}
