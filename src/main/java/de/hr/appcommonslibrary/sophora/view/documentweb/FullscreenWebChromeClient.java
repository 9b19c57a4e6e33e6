/*
 * Shows a WebView's custom view, such as fullscreen HTML video, by adding it over the Activity's
 * whole decor view, and removes it again when the WebView hides it or media playback completes.
 * The shown view is kept in videoView, which onHideCustomView and onConfigurationChanged both
 * read. While a view is shown, its bottom margin is the navigation bar height in portrait and zero
 * otherwise. File chooser requests go to an optional upload listener, and an optional fullscreen
 * listener hears just before a view is shown and when one is removed. The context must be an
 * Activity, since it is cast to one to reach its window.
 */
package de.hr.appcommonslibrary.sophora.view.documentweb;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class FullscreenWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private FullscreenWebChromeClientListener listener;
    private DocumentWebUploadListener documentWebUploadListener;
    private final Context context;
    /**
     * True only while the shown custom view is a FrameLayout; cleared again on hide.
     */
    private boolean isVideoFullscreen;
    private View videoView;

    public FullscreenWebChromeClient(Context context) {
        this.context = context;
    }

    /**
     * Claims the request only when an upload listener takes the callback; otherwise the WebView
     * cancels it itself.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (documentWebUploadListener != null) {
            documentWebUploadListener.handleFileChooser(filePathCallback);
            return true;
        }
        return false;
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback viewCallback) {
        fireWillGoToFullscreenEvent();
        // The casts assume the constructor's context is an Activity and that its decor view is a
        // FrameLayout.
        Window window = ((Activity) context).getWindow();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = (FrameLayout) window.getDecorView();
        frameLayout.addView(view, layoutParams);
        frameLayout.setFitsSystemWindows(false);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (view instanceof FrameLayout) {
            isVideoFullscreen = true;
        }
        videoView = view;
        // Applies the current orientation's margin at once, so a view shown in portrait clears the
        // navigation bar without waiting for a configuration change.
        onConfigurationChanged(context.getResources().getConfiguration());
    }

    /**
     * Ignores the requested orientation and shows the view exactly as the two-argument form does.
     */
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // if a view exists then remove it from the screen
        if (videoView != null) {
            // The exit event fires only when a view was actually shown, so a repeated hide call
            // does not notify the listener again.
            fireOnExitFullscreenEvent();
            ((FrameLayout) ((Activity) context).getWindow().getDecorView()).removeView(videoView);
            videoView = null;
        }
        if (isVideoFullscreen) {
            isVideoFullscreen = false;
        }
    }

    /**
     * Looks up the platform dimension by name; getIdentifier yields 0 when it is absent, leaving
     * the result at 0 pixels.
     */
    private int getNavigationBarHeight() {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Finishing playback leaves fullscreen the same way as the WebView's own hide request.
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Not a WebChromeClient callback, so the host must forward configuration changes here. The
     * cast holds because onShowCustomView added the view with FrameLayout.LayoutParams. Example:
     * portrait with a 48px navigation bar gives bottomMargin 48, and landscape gives 0.
     */
    public void onConfigurationChanged (Configuration newConfig) {
        if (videoView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.bottomMargin = getNavigationBarHeight();
            } else {
                layoutParams.bottomMargin = 0;
            }
        }
    }

    private void fireWillGoToFullscreenEvent() {
        if (listener != null) listener.willGoToFullscreen();
    }

    private void fireOnExitFullscreenEvent() {
        if (listener != null) listener.onExitFullscreen();
    }

    public void setListener(FullscreenWebChromeClientListener listener) {
        this.listener = listener;
    }

    public void setDocumentWebUploadListener(DocumentWebUploadListener documentWebUploadListener) {
        this.documentWebUploadListener = documentWebUploadListener;
    }

    public interface FullscreenWebChromeClientListener {
        void willGoToFullscreen();
        void onExitFullscreen();
    }
}
