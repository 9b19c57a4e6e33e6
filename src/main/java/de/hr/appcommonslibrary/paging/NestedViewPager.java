/*
 * A ViewPager placed inside a DisableableViewPager that switches off the outer pager's paging for
 * the length of each touch gesture. The inner pager then gets the swipes. Touch-down disables the
 * parent and touch-up or cancel re-enables it, in both the intercept and the touch handler, before
 * the normal ViewPager handling runs. The parent must be set through setParentViewPager for this
 * to happen.
 */
package de.hr.appcommonslibrary.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NestedViewPager extends ViewPager {

    /**
     * Null until set; while null the pager behaves like a plain ViewPager.
     */
    private DisableableViewPager parentViewPager;

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(parentViewPager != null) {

            // Move events and any other action leave the parent's flag unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    parentViewPager.setPagingEnabled(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    parentViewPager.setPagingEnabled(true);
                    break;
                case MotionEvent.ACTION_UP:
                    parentViewPager.setPagingEnabled(true);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(parentViewPager != null) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    parentViewPager.setPagingEnabled(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    parentViewPager.setPagingEnabled(true);
                    break;
                case MotionEvent.ACTION_UP:
                    parentViewPager.setPagingEnabled(true);
                    break;
            }
        }
        // The toggling is repeated here because a child of this pager may consume the gesture, and
        // then this pager's onTouchEvent would not see the down event.
        return super.onInterceptTouchEvent(event);
    }

    public void setParentViewPager(DisableableViewPager viewPager) {
        parentViewPager = viewPager;
    }
}
