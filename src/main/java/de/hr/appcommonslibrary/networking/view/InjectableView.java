package de.hr.appcommonslibrary.networking.view;

import android.widget.FrameLayout;

/**
 * Marks a View as injectable (ProgressBarView and ErrorView)
 */
public interface InjectableView {

    FrameLayout getContentView();

    /**
     * May be null, meaning no top offset; the injectors then use half of it as the top margin.
     */
    Integer getContentTopPaddingPx();

}
