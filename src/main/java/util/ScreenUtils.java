package util;

import android.content.res.Resources;

public class ScreenUtils {
    // The widget's sizes are computed in static initializers that hold no Context, so the
    // system's display metrics are used.
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
