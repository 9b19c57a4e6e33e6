package de.hr.appcommonslibrary.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Wraps a content view: the swipe refresh layout's only child, holding the inflated layout.
 */
public class ProgressBarView extends FrameLayout {

    public ProgressBarView(Context context) {
        // Has no layout of its own; the caller adds its content.
        super(context);
    }
}
