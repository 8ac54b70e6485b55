/*
 * Gives the full physical screen size in pixels from the display's real metrics, which include
 * system bars. It also returns fixed fractions of that size for layout. On a 1080-pixel-wide
 * screen, the 85%, 68% and half widths are 918, 734.4 and 540.
 */
package com.allelin.hiarengine.health.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getDefaultMarginPx(Context context) {
        // Converts a fixed 98 dp margin to pixels through RawResourceReader.dpToPx, so the result
        // depends on screen density.
        return RawResourceReader.dpToPx(context, 98.0f);
    }

    public static float get85PercentWidth(Context context) {
        return getScreenWidth(context) * 0.85f;
    }

    public static float get68PercentWidth(Context context) {
        return getScreenWidth(context) * 0.68f;
    }

    public static float getHalfWidth(Context context) {
        return getScreenWidth(context) * 0.5f;
    }

    public static float get35PercentHeight(Context context) {
        // On a 2400-pixel-tall screen this gives about 840 pixels.
        return getScreenHeight(context) * 0.35000002f;
    }
}
