/*
 * A ViewPager whose swiping can be switched off at runtime, and which lets embedded WebContentView
 * children decide whether a horizontal drag scrolls them instead of the pager. While paging is
 * disabled, both touch handlers return false without running the ViewPager logic, so events go on
 * to the children. An IllegalArgumentException thrown inside the ViewPager touch handling is
 * logged and reported as an unhandled event.
 */
package de.hr.appcommonslibrary.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.WebContentView;

public class DisableableViewPager extends ViewPager {

    private static String TAG = DisableableViewPager.class.getName();
    /**
     * Starts as true, so a new pager pages normally until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public DisableableViewPager(Context context) {
        super(context);
    }

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try{
            // The && short-circuits, so while paging is disabled super is never called and no drag
            // can begin.
            return pagingEnabled && super.onTouchEvent(event);
        }catch(IllegalArgumentException exception){
            Log.e(TAG, "IllegalArgumentException DisableableViewPager#onTouchEvent", exception);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try{
            return pagingEnabled && super.onInterceptTouchEvent(event);
        }catch(IllegalArgumentException exception){
            Log.e(TAG, "IllegalArgumentException DisableableViewPager#onInterceptTouchEvent", exception);
        }
        return false;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    protected boolean canScroll(View v, boolean dragScrollable, int dx, int x, int y) {
        // For a WebContentView the answer comes only from its own scrollability flag;
        // dragScrollable, dx and the coordinates are not consulted for it.
        if(v instanceof WebContentView){
            return ((WebContentView)v).isWebContentScrollable();
        }else {
            return super.canScroll(v, dragScrollable, dx, x, y);
        }
    }
}
