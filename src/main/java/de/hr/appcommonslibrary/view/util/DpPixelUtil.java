/*
 * Converts between dp and pixels with the display density of the stored Context, or of passed
 * Resources in one overload; int results truncate toward zero, e.g. 10 dp at density 2.75 gives
 * 27.
 */
package de.hr.appcommonslibrary.view.util;

import android.content.Context;
import android.content.res.Resources;

public class DpPixelUtil
{
	private final Context context;

	public DpPixelUtil(final Context context)
	{
		this.context = context;
	}

	public int dpToPx(final Resources resources, final int dp)
	{
		final float scale = resources.getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	public int dpToPx(final int dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	public float dpToPxF(final int dp)
	{
		return dp * context.getResources().getDisplayMetrics().density;
	}

    public int pxToDp(float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }
}
