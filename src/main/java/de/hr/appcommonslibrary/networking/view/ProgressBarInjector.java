/*
 * Overlays a full-size panel with a centered, tinted, indeterminate spinner on a root FrameLayout
 * and removes it again. The root comes from a view id in the activity, an InjectableView's content
 * view, or the activity's content view, checked in that order on every call. When no color
 * resources were given, the panel is white and the spinner black. showProgressBar first removes
 * the previous overlay, so one instance keeps at most one overlay.
 */
package de.hr.appcommonslibrary.networking.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import de.hr.appcommonslibrary.R;

/**
 * Injected a ProgressView (in the center of the screen OR centered within a subview) which indicates that something happens
 */
public class ProgressBarInjector {

    private final Context context;
    /**
     * Overlay currently added, or null; isProgressBarVisible is based on it.
     */
    private View injectedProgressBarView;

    /**
     * Both color ids are null only with the single-argument constructor, which selects the default
     * colors; the other constructors box non-null ints.
     */
    private Integer backgroundColorResId;
    private Integer progressBarColorResId;
    private Integer rootViewId;
    private InjectableView injectableView;

    public ProgressBarInjector(Context context) {
        this.context = context;
    }

    /**
     * rootViewId must name a FrameLayout, and the context must be an Activity.
     */
    public ProgressBarInjector(Context context, Integer rootViewId, int progressBarColorResId, int backgroundColorResId) {
        this.context = context;
        this.rootViewId = rootViewId;
        this.backgroundColorResId = backgroundColorResId;
        this.progressBarColorResId = progressBarColorResId;
    }

    public ProgressBarInjector(Context context, InjectableView injectableView, int progressBarColorResId, int backgroundColorResId) {
        this.context = context;
        this.injectableView = injectableView;
        this.progressBarColorResId = progressBarColorResId;
        this.backgroundColorResId = backgroundColorResId;
    }

    public void showProgressBar() {
        dismissProgressBar();

        FrameLayout progressBarView = createProgressBarView();
        FrameLayout rootView = getRootView();
        // A null root, such as an id that is not found, skips the overlay and leaves the field
        // null, so isProgressBarVisible stays false.
        if (rootView != null) {
            // Added as the last child and matching the parent's size, so it is drawn over the
            // whole content area.
            rootView.addView(progressBarView, rootView.getChildCount());
            this.injectedProgressBarView = progressBarView;
        }
    }

    public void dismissProgressBar() {
        if (this.injectedProgressBarView != null) {
            FrameLayout rootView = getRootView();
            if (rootView != null) {
                rootView.removeView(this.injectedProgressBarView);
            }
            // Cleared even when the root is no longer found, so a later show starts fresh.
            this.injectedProgressBarView = null;
        }
    }

    private FrameLayout getRootView() {
        FrameLayout rootView = null;
        if (rootViewId != null) {
            rootView = ((Activity) context).findViewById(rootViewId);
            return rootView;
        } else if (injectableView != null) {
            rootView = injectableView.getContentView();
            return rootView;
        } else {
            rootView = ((Activity) context).findViewById(android.R.id.content);
        }
        return rootView;
    }

    private FrameLayout createProgressBarView() {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Hintergrundfarbe setzen
        if (this.backgroundColorResId != null) {
            // Color ids are resource ids resolved through ContextCompat, not raw color values.
            frameLayout.setBackgroundColor(ContextCompat.getColor(this.context, this.backgroundColorResId));
        } else {
            frameLayout.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
        }

        // ProgressBar erstellen
        ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);

        // Farbe der ProgressBar setzen
        int progressbarColor;
        if (this.progressBarColorResId != null) {
            progressbarColor = ContextCompat.getColor(this.context, this.progressBarColorResId);
        } else {
            progressbarColor = Color.BLACK;
        }
        // SRC_IN replaces the drawable's colors with the tint while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(progressbarColor, PorterDuff.Mode.SRC_IN);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
        // Set after setLayoutParams but on the same object, so the gravity still applies when the
        // view is laid out.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        Integer topMarginPx = null;
        if (injectableView != null && injectableView.getContentTopPaddingPx() != null) {
            // Half the content's top padding, e.g. 80 px gives 40 px. Under center gravity in a
            // FrameLayout, the top margin moves the spinner down by that amount.
            topMarginPx = injectableView.getContentTopPaddingPx() / 2;
        }
        if (topMarginPx != null) {
            params.topMargin = topMarginPx;
        }
        frameLayout.addView(progressBar);
        return frameLayout;
    }

    public boolean isProgressBarVisible() {
        return this.injectedProgressBarView != null;
    }

}
