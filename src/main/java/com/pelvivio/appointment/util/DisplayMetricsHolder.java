package com.pelvivio.appointment.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the display metrics that PixelUtil converts with; MainApplication fills it at start.
 */
public class DisplayMetricsHolder {

    private static DisplayMetrics sWindowDisplayMetrics;

    public static void initDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics.setTo(context.getResources().getDisplayMetrics());
        sWindowDisplayMetrics = displayMetrics;
    }

    public static DisplayMetrics getWindowDisplayMetrics() {
        return sWindowDisplayMetrics;
    }
}
