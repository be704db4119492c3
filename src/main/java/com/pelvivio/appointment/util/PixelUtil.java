/*
 * All three conversions read the metrics stored by DisplayMetricsHolder, so they only work after
 * initDisplayMetrics has run.
 */
package com.pelvivio.appointment.util;

import android.util.TypedValue;

/**
 * Converts sizes between dp, sp and pixels with the metrics in DisplayMetricsHolder.
 */
public class PixelUtil {

    public static float toPixelFromDIP(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, DisplayMetricsHolder.getWindowDisplayMetrics());
    }

    public static float toDIPFromPixel(float value) {
        // Divides by density: at density 1.5, 150 px gives 100 dp.
        return value / DisplayMetricsHolder.getWindowDisplayMetrics().density;
    }

    public static float toPixelFromSP(float value) {
        // SP is scaled with the font-scale-aware scaledDensity, so the result also follows the
        // user's text size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, DisplayMetricsHolder.getWindowDisplayMetrics());
    }
}
