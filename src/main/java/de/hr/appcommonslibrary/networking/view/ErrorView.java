/*
 * Full-size view inflated from a layout resource that shows an error text and a retry button that
 * calls back to a listener. Only the four-argument constructor sets the listener, the top margin
 * and the message. The Android-style constructors only look up the views and wire the button,
 * leaving the text unset and the listener null, so a tap then does nothing.
 */
package de.hr.appcommonslibrary.networking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.view.LayoutRessourceView;

/**
 * Visualisiert
 * einen Fehler (wie beispielsweise das Fehlen von Verbindung zum WLAN Netz) um den Anwender auf
 * den aktuellen Fehlerzustand aufmerksam zu machen << zentrierter Text im View
 * die Fehlerbehebung (beispielsweise Wiederholung der letzten Aktion durch Tap() auf den "Retry-Button
 */
public class ErrorView extends LayoutRessourceView {

    private TextView errorTextView;
    private TextView retryButton;
    /**
     * Read when the button is tapped, so it may be null; the click handler checks for that.
     */
    private OnErrorRetryListener onErrorRetryListener;
    private LinearLayout container;

    /**
     * Callback for a tap on the retry button.
     */
    public interface OnErrorRetryListener {
        void onRetry();
    }

    public ErrorView(Context context, String errorMessage, Integer topMargin, OnErrorRetryListener onErrorRetryListener) {
        super(context);
        this.onErrorRetryListener = onErrorRetryListener;
        init();
        // Must follow init because it uses the container looked up there.
        initTopMargin(topMargin);
        bindErrorText(errorMessage);
    }

    public ErrorView(Context context) {
        super(context);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_network_error;
    }

    private void init() {
        // The child views are looked up first because initRetryButton needs retryButton.
        initLayout();
        initRetryButton();
    }

    private void initLayout() {
        this.container = findViewById(R.id.container);
        this.retryButton = findViewById(R.id.retryButton);
        this.errorTextView = findViewById(R.id.errorText);
        // Fills the FrameLayout it is added to, so the error covers the whole root view.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void initTopMargin(Integer topMargin) {
        if (topMargin != null) {
            // Assumes the container's parent gives it FrameLayout.LayoutParams. A null topMargin
            // keeps the margin from the layout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.container.getLayoutParams();
            layoutParams.topMargin = topMargin;
            this.container.setLayoutParams(layoutParams);
        }
    }

    private void initRetryButton() {
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onErrorRetryListener != null) {
                    onErrorRetryListener.onRetry();
                }
            }
        });
    }

    private void bindErrorText(String errorMessage) {
        this.errorTextView.setText(errorMessage);
    }

    public void setRetryButtonColor(int colorResId) {
        // Takes a color resource id, not a color value, and resolves it through the context's
        // resources.
        this.retryButton.setTextColor(getContext().getResources().getColor(colorResId));
    }

}
