/*
 * SwipeRefreshLayout that doubles as an ActivityIndicator, so loading code can drive and query its
 * refresh spinner. Showing is posted to the view's queue while dismissing happens immediately, and
 * a dismiss cancels a show that is still pending.
 */
package de.hr.appcommonslibrary.networking.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ExtendedSwipeRefreshLayout extends SwipeRefreshLayout implements ActivityIndicator {

    private final Runnable showRefreshing = new Runnable() {
        @Override
        public void run() {
            setRefreshing(true);
        }
    };

    public ExtendedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ExtendedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showActivityIndicator() {
        // Because the show is posted rather than applied directly, isActivityIndicatorVisible
        // stays false until the posted runnable has run.
        post(showRefreshing);

    }

    @Override
    public void dismissActivityIndicator() {
        // A show that is still posted would otherwise turn the spinner on after this.
        removeCallbacks(showRefreshing);
        setRefreshing(false);
    }

    @Override
    public boolean isActivityIndicatorVisible() {
        return isRefreshing();
    }
}
