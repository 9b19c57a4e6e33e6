package de.hr.appcommonslibrary.toolbar;

import android.view.View;

/**
 * Implement in any Activity or Fragment that uses the standard toolbar so that a {@link ToolbarManager} can be
 * initialized properly
 */
public interface ToolbarOwner {

    /**
     * @return The independent toolbar view
     */
    View getToolbar();
}
