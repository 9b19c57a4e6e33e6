package de.hr.appcommonslibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.hr.appcommonslibrary.networking.view.ActivityIndicator;

/**
 * Wraps a content view and can show an indeterminate spinner centered above it.
 */
public class ProgressBarView extends FrameLayout implements ActivityIndicator {

    private ProgressBar progressBar;

    public ProgressBarView(Context context) {
        super(context);
    }

    @Override
    public void showActivityIndicator() {
        if (progressBar != null) {
            return;
        }
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        // Added last, so it is drawn above the content.
        addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void dismissActivityIndicator() {
        if (progressBar != null) {
            removeView(progressBar);
            progressBar = null;
        }
    }

    @Override
    public boolean isActivityIndicatorVisible() {
        return progressBar != null;
    }
}
