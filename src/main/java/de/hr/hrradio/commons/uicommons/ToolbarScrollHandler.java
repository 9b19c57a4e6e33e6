/*
 * Links a scrollable view to a toolbar. Each vertical scroll delta that the view reports is passed
 * to a ToolbarManager built for the toolbar, and showToolbar forwards to that same manager. The
 * listener is registered once, during construction.
 */
package de.hr.hrradio.commons.uicommons;

import android.content.Context;
import android.view.View;

import de.hr.appcommonslibrary.toolbar.ToolbarManager;
import de.hr.appcommonslibrary.view.scrolling.DeltaScrollListener;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableView;

public class ToolbarScrollHandler {

    private final ToolbarManager toolbarManager;
    private final ScrollDetectableView scrollDetectableView;

    public ToolbarScrollHandler(Context context, View toolbar, ScrollDetectableView scrollDetectableView) {
        this.scrollDetectableView = scrollDetectableView;
        this.toolbarManager = new ToolbarManager(context, toolbar);

        init();
    }

    private void init() {
        scrollDetectableView.setDeltaScrollListener(new DeltaScrollListener() {
            @Override
            public void onScroll(int deltaY) {
                handleScrollActivity(deltaY);
            }
        });
    }

    private void handleScrollActivity(int deltaY) {
        toolbarManager.handleScrollActivity(deltaY);
    }

    public void showToolbar() {
        toolbarManager.showToolbar();
    }
}
