/*
 * Adds an ErrorView on top of a root FrameLayout and removes it again, keeping at most one
 * injected view per instance. The root is chosen on each call from a view id in the activity, an
 * InjectableView's content view, or the activity's content view, checked in that order.
 * DataLoadingManager drives it through showErrorView and dismissErrorView.
 */
package de.hr.appcommonslibrary.networking.view;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * Injected eine ErrorView
 */
public class ErrorViewInjector {

    private Context context;
    private Integer rootViewId;
    private InjectableView injectableView;

    private ErrorView.OnErrorRetryListener onErrorRetryListener;
    /**
     * View currently added by this injector, or null; also serves as the visibility flag.
     */
    private ErrorView injectedErrorView;

    public ErrorViewInjector(Context context, ErrorView.OnErrorRetryListener onErrorRetryListener) {
        this.context = context;
        this.onErrorRetryListener = onErrorRetryListener;
    }

    public ErrorViewInjector(Context context, Integer rootViewId, ErrorView.OnErrorRetryListener onErrorRetryListener) {
        this(context, onErrorRetryListener);
        this.rootViewId = rootViewId;
    }

    public ErrorViewInjector(Context context, InjectableView injectableView, ErrorView.OnErrorRetryListener onErrorRetryListener) {
        this(context, onErrorRetryListener);
        this.injectableView = injectableView;
    }

    public void showErrorView(String errorMessage, Integer buttonColorResId) {
        // Removes any earlier error view, so repeated calls replace it instead of stacking.
        dismissErrorView();

        Integer topMarginPx = null;
        if (injectableView != null && injectableView.getContentTopPaddingPx() != null) {
            // Half the content's top padding, with integer division: 120 px of padding gives a 60
            // px margin, and 45 px gives 22 px.
            topMarginPx = injectableView.getContentTopPaddingPx() / 2;
        }
        ErrorView errorView = new ErrorView(this.context, errorMessage, topMarginPx, onErrorRetryListener);

        // Retry Button Farben setzen
        if (buttonColorResId != null) {
            errorView.setRetryButtonColor(buttonColorResId);
        }

        FrameLayout rootView = getRootView();
        // Added as the last child, so it is drawn above the existing content.
        rootView.addView(errorView, rootView.getChildCount());
        this.injectedErrorView = errorView;
    }

    public void dismissErrorView() {
        if (this.injectedErrorView != null) {
            // The root is looked up again here, so it must resolve to the same view the error was
            // added to.
            getRootView().removeView(this.injectedErrorView);
            this.injectedErrorView = null;
        }
    }

    private FrameLayout getRootView() {
        if (rootViewId != null) {
            // Requires an Activity context and an id that names a FrameLayout.
            return ((Activity) context).findViewById(rootViewId);
        }else if (injectableView != null) {
            return injectableView.getContentView();
        }  else {
            return ((Activity) context).findViewById(android.R.id.content);
        }
    }

    public boolean isErrorViewVisible() {
        return this.injectedErrorView != null;
    }

}
