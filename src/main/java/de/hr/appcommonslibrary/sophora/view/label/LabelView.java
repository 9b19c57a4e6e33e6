/*
 * Text label whose background-color setter draws a rounded rectangle instead of a flat fill. The
 * setter reuses an existing GradientDrawable background or installs a new one. It then applies a
 * 5dp corner radius, converted to pixels through DpPixelUtil, and the given color. Each
 * constructor creates the DpPixelUtil that the override relies on.
 */
package de.hr.appcommonslibrary.sophora.view.label;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;

public class LabelView extends AppCompatTextView {

    private DpPixelUtil dpPixelUtil;

    public LabelView(Context context) {
        super(context);
        dpPixelUtil = new DpPixelUtil(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dpPixelUtil = new DpPixelUtil(context);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dpPixelUtil = new DpPixelUtil(context);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Replaces any other background, such as a plain color set in XML, so the cast below
        // holds.
        if (!(getBackground() instanceof GradientDrawable)) {
            setBackground(new GradientDrawable());
        }
        GradientDrawable background = (GradientDrawable) getBackground();
        background.setCornerRadius(dpPixelUtil.dpToPx(5));
        background.setColor(color);
        setBackground(background);
    }
}
