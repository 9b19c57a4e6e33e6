/*
 * FrameLayout that clips all of its drawing to a rounded rectangle whose corner radius is half its
 * width. An inner full-size FrameLayout is the first child and takes setBackgroundColor, so the
 * background is clipped along with every other child. onSizeChanged rebuilds the clip path for
 * each new size, and dispatchDraw applies it before the children draw.
 */
package de.hr.hrradio.commons.uicommons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundedCornerView extends FrameLayout {

    private FrameLayout backgroundArea;
    private Path path;

    public RoundedCornerView(@NonNull Context context) {
        super(context);

        init();
    }

    public RoundedCornerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RoundedCornerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public RoundedCornerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        backgroundArea = new FrameLayout(getContext());
        // Added first so it lies beneath any children added later, acting as the clipped
        // background.
        addView(backgroundArea, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        backgroundArea.setBackgroundColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float canvasWidth = w;
        // Radius is half the width: a 40x40 view becomes a circle, and a 40x100 view a pill with
        // round top and bottom.
        float radius = canvasWidth / 2.0f;

        path = new Path();
        RectF rectF = new RectF(0, 0, w, h);

        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Before the first size change no path exists, so children draw unclipped.
        if (path != null) {
            canvas.clipPath(path);
        }
        super.dispatchDraw(canvas);
    }
}
