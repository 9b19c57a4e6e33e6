/*
 * A RecyclerView that can switch off the paging of an enclosing DisableableViewPager while a touch
 * gesture runs inside the list. This keeps list scrolling from being read as a page swipe. When a
 * parent has been set, each touch-down disables the parent's paging and each touch-up or cancel
 * enables it again. Both the intercept and the touch handler apply the same toggling before the
 * event goes to RecyclerView. Nothing happens until setParentViewPager has been called.
 */
package de.hr.appcommonslibrary.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class NestedRecyclerView extends RecyclerView {

    /**
     * Stays null until set; while null both handlers only delegate to RecyclerView.
     */
    private DisableableViewPager parentViewPager;

    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParentViewPager(DisableableViewPager viewPager) {
        parentViewPager = viewPager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (parentViewPager != null) {

            // Only down, cancel and up change the flag; move and every other action leave it as it
            // is.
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
        // The flag is changed before delegating, so the parent pager already sees paging disabled
        // for the later events of this gesture.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (parentViewPager != null) {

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
        // The intercept path toggles too, because on a touch-down a ViewGroup's
        // onInterceptTouchEvent runs even when a child goes on to consume the gesture and this
        // view's onTouchEvent is never reached.
        return super.onInterceptTouchEvent(event);
    }
}
