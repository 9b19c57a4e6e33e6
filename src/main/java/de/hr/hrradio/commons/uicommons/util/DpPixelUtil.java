/*
 * Converts between dp and px using the display density, taken from the given resources or from the
 * application context. Results truncate toward zero: 75 dp at density 2.625 gives 196 px.
 */
package de.hr.hrradio.commons.uicommons.util;

import android.content.res.Resources;

import de.hr.hrradio.MyApplication;

public class DpPixelUtil {

    public static int dpToPx(Resources resources, int dp){
        final float scale = resources.getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    public static int dpToPx(int dp){
        final float scale = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    public static int pxToDp(float px){
        final float scale = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (px / scale);
    }
}
