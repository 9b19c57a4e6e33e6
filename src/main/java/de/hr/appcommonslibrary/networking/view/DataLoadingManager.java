/*
 * Tracks the loading state of one screen's data and decides how loading and errors are shown.
 * Progress goes either to a supplied ActivityIndicator or to a ProgressBarInjector that overlays a
 * spinner. Errors go to an ErrorViewInjector that overlays a retry view, and the constructor used
 * decides which of these objects exist. A task marks initializingInProgress around a load and
 * records a timestamp on success; isInitialized and isDataStale are derived from that timestamp.
 */
package de.hr.appcommonslibrary.networking.view;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * Verwaltet die (Re-)Initialisierung von Daten / Singleton Services und die Visualisierung dieses Vorgangs
 */
public class DataLoadingManager {

    /**
     * Color resource handed to every error view this manager shows, where it tints the retry
     * button.
     */
    private int retryButtonColorResId;

    /**
     * When set, it takes priority over progressBarInjector in showActivityIndicator and
     * dismissActivityIndicator.
     */
    private ActivityIndicator activityIndicator;
    private ProgressBarInjector progressBarInjector;
    private ErrorViewInjector errorViewInjector;

    private boolean initializingInProgress = false;
    private Long initializingTimestamp;

    private final Context context;

    /**
     * With this constructor progressBarInjector stays null, so activityIndicator must be non-null
     * before the indicator methods are called.
     */
    public DataLoadingManager(Context context, InjectableView view, ActivityIndicator activityIndicator, int retryButtonColorResId, ErrorView.OnErrorRetryListener onErrorRetryListener) {
        this.context = context;
        this.errorViewInjector = new ErrorViewInjector(context, view, onErrorRetryListener);
        this.activityIndicator = activityIndicator;
        this.retryButtonColorResId = retryButtonColorResId;
    }

    /**
     * Without an ActivityIndicator, progress is always shown through the injected spinner, placed
     * in the given view's content.
     */
    public DataLoadingManager(Context context, InjectableView view, int retryButtonColorResId, int progressBarColorResId, int backgroundColorResId, ErrorView.OnErrorRetryListener onErrorRetryListener) {
        this.context = context;
        this.progressBarInjector = new ProgressBarInjector(context, view, progressBarColorResId, backgroundColorResId);
        this.errorViewInjector = new ErrorViewInjector(context, view, onErrorRetryListener);
        this.retryButtonColorResId = retryButtonColorResId;
    }

    /**
     * Both overlays use the activity's content view as their root, so context must be an Activity
     * by the time they are shown.
     */
    public DataLoadingManager(Context context, int retryButtonColorResId, ErrorView.OnErrorRetryListener onErrorRetryListener) {
        this.context = context;
        this.progressBarInjector = new ProgressBarInjector(context);
        this.errorViewInjector = new ErrorViewInjector(context, onErrorRetryListener);
        this.retryButtonColorResId = retryButtonColorResId;
    }

    public void showActivityIndicator() {
        if (this.activityIndicator != null) {
            this.activityIndicator.showActivityIndicator();
        } else {
            this.progressBarInjector.showProgressBar();
        }
    }

    public void dismissActivityIndicator() {
        if (this.activityIndicator != null) {
            this.activityIndicator.dismissActivityIndicator();
        } else {
            this.progressBarInjector.dismissProgressBar();
        }
    }

    public void showErrorView(String message) {
        this.errorViewInjector.showErrorView(message, retryButtonColorResId);
    }

    public void dismissErrorView() {
        this.errorViewInjector.dismissErrorView();
    }

    /**
     * Return true, when data is older than minutes
     *
     * @param minutes periode
     * @return boolean
     */
    public boolean isDataStale(int minutes) {
        // Data that never loaded is not stale. Otherwise the load time is compared with now minus
        // the given minutes: with minutes 5, a load 7 minutes ago gives true and one 3 minutes ago
        // gives false.
        if (getInitializingTimestamp() != null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, -minutes);
            return cal.getTime().after(new Date(getInitializingTimestamp()));
        }
        return false;
    }

    /**
     * Becomes true with the first recorded timestamp; the error paths in BaseAsyncTask do not
     * clear it.
     */
    public boolean isInitialized() {
        return initializingTimestamp != null;
    }

    public boolean isInitializingInProgress() {
        return initializingInProgress;
    }

    /**
     * BaseAsyncTask sets this to true in onPreExecute and back to false in onPostExecute.
     */
    public void setInitializingInProgress(boolean initializingInProgress) {
        this.initializingInProgress = initializingInProgress;
    }

    public Long getInitializingTimestamp() {
        return initializingTimestamp;
    }

    public void setInitializingTimestamp(Long initializingTimestamp) {
        this.initializingTimestamp = initializingTimestamp;
    }

    public ProgressBarInjector getProgressBarInjector() {
        return progressBarInjector;
    }

    public ErrorViewInjector getErrorViewInjector() {
        return errorViewInjector;
    }

    public Context getContext() {
        return context;
    }

    public int getRetryButtonColorResId() {
        return retryButtonColorResId;
    }

    public void setRetryButtonColorResId(int retryButtonColorResId) {
        this.retryButtonColorResId = retryButtonColorResId;
    }

}
