package de.hr.appcommonslibrary.networking.view;

/**
 * Visuals which implement the ActivityIndicator interface are able to visualize a activity of the
 * app
 */
public interface ActivityIndicator {

    /**
     * Starts an activity indicator
     */
    void showActivityIndicator();

    /**
     * Ends an activity indicator
     */
    void dismissActivityIndicator();

    /**
     * Returns true of an activity indicator is visible.
     */
    boolean isActivityIndicatorVisible();

}
