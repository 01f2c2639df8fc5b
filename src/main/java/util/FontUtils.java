/*
 * Caches one Typeface per asset path, loading it from the assets on first request; synchronized
 * because the HashMap is shared.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        return typefaces.computeIfAbsent(assetPath, path -> Typeface.createFromAsset(context.getAssets(), path));
    }
}
