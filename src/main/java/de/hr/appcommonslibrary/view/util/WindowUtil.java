/*
 * Reads window size and system bar heights in pixels for a stored Activity. Sizes come from a
 * fresh DisplayMetrics of the default display on each call. Bar heights come from the theme's
 * actionBarSize or from platform dimen resources looked up by name, with 0 when none is found.
 */
package de.hr.appcommonslibrary.view.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;

public class WindowUtil
{
	public static Integer toolbarHeightPx = null;
	private Activity context;
	private final DpPixelUtil dpPixelUtil;

	public WindowUtil(final Activity context)
	{
		this.context = context;
		dpPixelUtil = new DpPixelUtil(context);
	}

	public float getWindowHeightInDp()
	{
		final float windowHeightInPx = getWindowHeightInPx();
		// pxToDp truncates, e.g. 2340 px at density 3.0 gives 780.
		return dpPixelUtil.pxToDp(windowHeightInPx);
	}

    public float getWindowHeightInPx()
	{
		final Display display = context.getWindowManager().getDefaultDisplay();
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	public float getWindowWidthInPx()
	{
		final Display display = context.getWindowManager().getDefaultDisplay();
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	public int calculate16to9HeightInPxByWidthMatch()
	{
		// 16:9
		final float screenWidth = getWindowWidthInPx();
		// 0.5625 is 9/16, e.g. width 1080 gives 607.5, truncated to 607.
		return (int) (screenWidth * 0.5625);
	}

	public int getNavigationToolbarHeightInPx() {
		try {
			final TypedValue typedValue = new TypedValue();
			// resolveAttribute follows references to the final value and returns false when the
			// theme lacks the attribute.
			if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
				final int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
				if (actionBarHeight > 0) {
					return actionBarHeight;
				}
			}
		} catch (Exception exception) {
			Log.e(WindowUtil.class.getName(), "Fehler beim Berechnen der NavigationBar-H\u00f6he", exception);
		}

		// Reached when the theme gives no positive action bar size; the height is then read from
		// the platform dimen resource.
		return getHeight("navigation_bar_height");
	}

	public int getStatusBarHeight()
	{
		try {
			return getHeight("status_bar_height");
		} catch (Exception exception) {
			Log.e(WindowUtil.class.getName(), "Fehler beim Berechnen der StatusBar-H\u00f6he", exception);
			return 0;
		}
	}

	private int getHeight(final String heightName)
	{
		final Resources resources = context.getResources();
		final int resourceId = resources.getIdentifier(heightName, "dimen", "android");
		// getIdentifier returns 0 for an unknown name, which yields 0 here.
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
	    return 0;
	}

	public int getNavigationToolbarAndStatusBarHeight()
	{
		// Sum of both lookups, each possibly 0, e.g. 63 + 147 gives 210.
		return getStatusBarHeight() + getNavigationToolbarHeightInPx();
	}
}
