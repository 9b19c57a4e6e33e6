/*
 * Turns a tap on the pager into a click. A touch listener remembers whether any move happened
 * since the last touch-down and calls performClick on an up that had no move in between. Swiping
 * goes on as before.
 */
package de.hr.appcommonslibrary.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class OnClickViewPager extends ViewPager {

    public OnClickViewPager(Context context) {
        super(context);
        init();
    }

    public OnClickViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        /**
         * Als OnTouchListener implementiert; der Listener gibt immer false zurueck,
         * damit der ViewPager das Event weiter verarbeitet.
         */
        setOnTouchListener(new OnTouchListener() {
            // Reset on every touch-down and set by any move event, however small, so any movement
            // between down and up suppresses the click.
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moved = false;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moved = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!moved) {
                        // Runs the pager's regular click handling, such as a listener given to
                        // setOnClickListener.
                        v.performClick();
                    }
                }
                return false;
            }
        });
    }
}
