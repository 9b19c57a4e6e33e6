package de.hr.appcommonslibrary.view;

/**
 * Shows a short progress while the share chooser is being opened.
 */
public interface ShareProgressDisplayable {

    /**
     * Implementations decide when the progress is hidden again.
     */
    void showShareProgress();
}
