/*
 * Reads the window size from the activity's default display and system bar heights from the
 * application context's resources. It also switches the navigation bar between a white light style
 * and a black one. Height lookups fall back to system dimension resources, and to 0 when those are
 * missing.
 */
package de.hr.hrradio.commons.uicommons.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;

public class WindowUtil {

    public static Integer toolbarHeightPx;

    /**
     * pxToDp truncates to an int before the result is widened back to float.
     */
    public static float getWindowHeightInDp(Activity activity){
        float px = getWindowHeightInPx(activity);
        return DpPixelUtil.pxToDp(px);
    }

    public static float getWindowHeightInPx(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

    public static float getWindowWidthInPx(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    /**
     * 0.5625 is 9/16, so a width of 1080 px gives 607.5, which truncates to 607.
     */
    public static int calculate16to9HeightInPxByWidthMatch(Activity activity) {
        return (int) (getWindowWidthInPx(activity) * 0.5625);
    }

    /**
     * Prefers the theme's actionBarSize. If that does not resolve, is 0, or throws, it falls back
     * to the system navigation_bar_height dimension.
     */
    public static int getNavigationToolbarHeightInPx() {
        try {
            TypedValue tv = new TypedValue();
            Context context = MyApplication.getAppContext();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
                if(actionBarHeight > 0) {
                    return actionBarHeight;
                }
            }
        } catch (Exception e) {
            Log.e(WindowUtil.class.getName(), "Fehler beim Berechnen der NavigationBar-Höhe", e);
        }

        return getHeight("navigation_bar_height");
    }

    /**
     * getHeight already returns 0 for a missing resource; the catch covers exceptions thrown while
     * reading resources.
     */
    public static int getStatusBarHeight() {
        try {
            return getHeight("status_bar_height");
        } catch(Exception e) {
            Log.e(WindowUtil.class.getName(), "Fehler beim Berechnen der StatusBar-Höhe", e);
        }

        return 0;
    }

    /**
     * Looks up a dimension by name in the system "android" package. An id of 0 means it was not
     * found, and the result stays 0.
     */
    private static int getHeight(String identifier) {
        int result = 0;
        Resources resources = MyApplication.getAppContext().getResources();

        int resId = resources.getIdentifier(identifier, "dimen", "android");
        if (resId > 0) {
            result = resources.getDimensionPixelSize(resId);
        }
        return result;
    }

    public static int getNavigationToolbarAndStatusBarHeight() {
        return getStatusBarHeight() + getNavigationToolbarHeightInPx();
    }

    /**
     * Adds the light flag while keeping the other system UI flags, and sets a white bar so dark
     * icons stay readable.
     */
    public static void setLightNavigationBar(Activity activity) {

        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        activity.getWindow().setNavigationBarColor(Color.WHITE);
    }

    /**
     * Clears only the light flag and sets the bar back to the app's black colour.
     */
    public static void clearLightNavigationBar(Activity activity) {

        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();

        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;

        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.black));
    }

}
