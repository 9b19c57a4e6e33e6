/*
 * Draws a vertical dotted line down the horizontal centre of the view. init builds a paint whose
 * path effect stamps a filled circle along any drawn line, spaced gap pixels apart. onDraw draws a
 * single line from size pixels below the top to the bottom edge.
 */
package de.hr.hrradio.commons.uicommons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;

public class DottedLine extends View {

    private Paint mPaint;
    /**
     * Dot radius in pixels, also used as the line's top offset: a circle of radius 2 centred at
     * y=2 spans 0 to 4, so the first dot is not cut off.
     */
    private float size = 2;
    /**
     * Spacing between dot centres; on a density of 3 this is 12px, leaving 8px of space between
     * 4px dots.
     */
    private float gap = DpPixelUtil.dpToPx(4);

    public DottedLine(Context context) {
        super(context);
        init();
    }

    public DottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DottedLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DottedLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        Resources res = getResources();
        mPaint = new Paint();
        mPaint.setColor(res.getColor(R.color.radioTimeline));
        mPaint.setStyle(Paint.Style.FILL);

        Path dottedShape = new Path();
        dottedShape.addCircle(0, 0, size, Path.Direction.CW);
        PathEffect dottedPathEffect = new PathDashPathEffect(dottedShape, gap, 0, PathDashPathEffect.Style.ROTATE);
        mPaint.setPathEffect(dottedPathEffect);

        // path effects need software rendering
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getWidth() / 2 is integer division, so on a 9px wide view the line sits at x=4.
        canvas.drawLine(getWidth() / 2, size, getWidth() / 2, getHeight(), mPaint);
    }
}
