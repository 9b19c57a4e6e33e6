package de.hr.appcommonslibrary.networking.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ExtendedSwipeRefreshLayout extends SwipeRefreshLayout implements ActivityIndicator {

    public ExtendedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ExtendedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showActivityIndicator() {
        // Posted so it still takes effect when called before the layout is attached or measured.
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });

    }

    @Override
    public void dismissActivityIndicator() {
        setRefreshing(false);
    }

    @Override
    public boolean isActivityIndicatorVisible() {
        return isRefreshing();
    }
}
