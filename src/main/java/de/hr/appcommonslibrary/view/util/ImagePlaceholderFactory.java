/*
 * Creates a fresh ImageView that fills its parent, crops images centred and shows a gray
 * background while empty or behind transparent parts.
 */
package de.hr.appcommonslibrary.view.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.hr.appcommonslibrary.R;

public class ImagePlaceholderFactory
{
    public static ImageView createImagePlaceholder(final Context context)
    {
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        // CENTER_CROP scales uniformly until both sides cover the view, trimming the overflow
        // instead of leaving bars.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.gray4));
        return imageView;
    }
}
