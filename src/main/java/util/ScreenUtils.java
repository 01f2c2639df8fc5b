package util;

import android.content.res.Resources;

public class ScreenUtils {
    // Its callers are static initializers, which hold no Context.
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(float dp) {
        // For example, 16 dp at a density of 2.625 gives 42 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
