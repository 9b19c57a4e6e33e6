package de.hr.hrradio.commons.uicommons.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Returns the color with its alpha scaled by the factor, e.g. an opaque color and 0.8f give
     * alpha 204; the RGB part stays the same.
     */
    public static int adjustAlpha(int color, float factor) {
        // Alpha 255 with factor 0.5f gives 127.5, which rounds to 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
