/*
 * Single-line text view whose text scrolls as a marquee without holding real focus. isFocused
 * reports true whenever ellipsize is MARQUEE, so the view counts as focused in marquee mode.
 * stopMarquee switches to END ellipsis, and startMarquee restores MARQUEE after a delay.
 */
package de.hr.hrradio.commons.uicommons;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TickerTextView extends AppCompatTextView {

    public TickerTextView(Context context) {
        super(context);
        init();
    }

    public TickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus reaches TextView; losing focus is dropped.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Likewise, only gaining window focus is passed on.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public boolean isFocused() {
        return getEllipsize() == TextUtils.TruncateAt.MARQUEE;
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSingleLine(true);
    }

    public void startMarquee(int delay) {
        // delay is in milliseconds; the runnable runs on the UI thread through the view's handler.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
        }, delay);
    }

    @Override
    public void stopMarquee() {
        // With END ellipsis, isFocused also returns false.
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
