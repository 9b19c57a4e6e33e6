/*
 * Template for an AsyncTask whose real work runs in doInBackgroundImpl and whose progress and
 * errors are shown through the DataLoadingManager a subclass supplies. onPreExecute shows an
 * indicator, marks loading as in progress and clears an old error view. doInBackground passes the
 * first parameter to the subclass and turns any exception into error flags instead of letting it
 * escape. onPostExecute hides the indicators and clears the loading flag, then either shows an
 * error view through handleError or stamps the load time and calls onSuccess. The error flags are
 * written on the background thread and read in onPostExecute after that work has finished.
 */
package de.hr.appcommonslibrary.networking.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import de.hr.appcommonslibrary.networking.service.HttpException;

import java.io.IOException;
import java.util.Date;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * When false, the task neither shows nor hides any indicator, so the caller manages it.
     */
    private boolean handleActivityIndicator;

    /**
     * Set by doInBackground: networkError for an IOException, generalError for any other
     * exception. onPostExecute checks networkError first.
     */
    private boolean networkError;
    private boolean generalError;

    /**
     * Holds the message of an exception that is neither an IOException nor an HttpException. It
     * falls back to a fixed German text when that message is null or empty.
     */
    private String serverErrorMessage;
    /**
     * Status code of a caught HttpException, possibly null; handed to handleError on the general
     * error path.
     */
    private Integer httpStatusCodeError;

    public BaseAsyncTask() {
        this.networkError = false;
        this.generalError = false;
        this.handleActivityIndicator = true;
    }

    public BaseAsyncTask(boolean handleActivityIndicator) {
        this.networkError = false;
        this.generalError = false;
        this.handleActivityIndicator = handleActivityIndicator;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // If a swipe-to-refresh spinner is already running, for example after a pull gesture, the
        // manager's own indicator is not shown on top of it.
        boolean isActivityIndicatorVisible = getSwipeRefreshLayout() != null ? getSwipeRefreshLayout().isActivityIndicatorVisible() : false;

        // Showing activity indicator case
        if (getDataReloadableManager() != null && handleActivityIndicator && !isActivityIndicatorVisible) {
            getDataReloadableManager().showActivityIndicator();
        }

        // Mark loading as in progress and clear a previous error view
        if (getDataReloadableManager() != null) {
            // Runs even when handleActivityIndicator is false, so isInitializingInProgress
            // reflects the task either way.
            getDataReloadableManager().setInitializingInProgress(true);
            getDataReloadableManager().dismissErrorView();
        }

    }

    @Override
    protected Result doInBackground(Params... params) {
        // Only the first parameter is used; null or empty varargs hand null to doInBackgroundImpl.
        Params param = null;
        if (params != null && params.length > 0) {
            param = params[0];
        }
        try {
            // HttpException is a RuntimeException, so it must be caught before the generic
            // Exception branch; otherwise its status code would not be recorded.
            return doInBackgroundImpl(param);
        } catch (IOException ioE) {
            this.networkError = true;
            Log.e(getClass().toString(), "doInBackground", ioE);
        } catch (HttpException httpE) {
            this.generalError = true;
            this.httpStatusCodeError = httpE.getHttpStatusCode();
            Log.e(getClass().toString(), "doInBackground", httpE);
        } catch (Exception e) {
            this.generalError = true;

            // Check for user-friendly exception message
            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                this.serverErrorMessage = e.getMessage();
            } else {
                this.serverErrorMessage = "Es ist ein unerwarteter Fehler aufgetreten. Versuchen Sie es zu einem sp\u00e4teren Zeitpunkt erneut.";
            }

            Log.e(getClass().toString(), "doInBackground", e);
        }
        // Reached only after an exception. Because an error flag is now set, onPostExecute does
        // not pass this null to onSuccess.
        return null;
    }

    protected abstract Result doInBackgroundImpl(Params params) throws Exception;

    @Override
    protected void onPostExecute(final Result result) {
        super.onPostExecute(result);
        try {
            // Hide activity indicators after doInBackground
            if (getDataReloadableManager() != null && handleActivityIndicator) {
                getDataReloadableManager().dismissActivityIndicator();
            }

            // Found again by walking the activity's view tree, so a spinner started by a pull
            // gesture is covered as well as one started through showActivityIndicator.
            ExtendedSwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
            if (swipeRefreshLayout != null && swipeRefreshLayout.isActivityIndicatorVisible() && handleActivityIndicator) {
                swipeRefreshLayout.dismissActivityIndicator();
            }

            if (getDataReloadableManager() != null) {
                getDataReloadableManager().setInitializingInProgress(false);
            }

            // Handling network error case
            if (networkError) {
                handleError(true, null);
                return;
            }

            // Handling general error case
            if (generalError) {
                handleError(false, httpStatusCodeError);
                return;
            }

            // Handling success case
            if (getDataReloadableManager() != null) {
                // Time of this successful load in epoch milliseconds, read by isDataStale and
                // isInitialized.
                getDataReloadableManager().setInitializingTimestamp(new Date().getTime());
            }
            onSuccess(result);
        } catch (Exception e) {
            Log.e("BaseAsyncTask", "onSuccess kann nicht ausgef\u00fchrt werden", e);
        }
    }

    protected abstract void onSuccess(Result result);

    /**
     * Default does nothing; it runs after the error view has been requested, even when there is no
     * manager.
     */
    protected void onFailure() {}

    /**
     * May return null, in which case the indicator, error view and timestamp handling is skipped.
     */
    protected abstract DataLoadingManager getDataReloadableManager();

    /**
     * The networkError flag alone selects between the connection-failure text and the
     * content-unavailable text; onFailure runs afterwards in both cases.
     */
    public void handleError(boolean networkError, Integer httpStatusCodeError) {
        if (getDataReloadableManager() != null) {
            if (networkError) {
                getDataReloadableManager().showErrorView("Keine Verbindung zum Server m\u00f6glich. Bitte versuchen Sie es zu einem sp\u00e4teren Zeitpunkt erneut.");
            } else {
                getDataReloadableManager().showErrorView("Es tut uns leid!\nLeider ist der von Ihnen gew\u00fcnschte Inhalt momentan nicht verf\u00fcgbar.");
            }
        }
        onFailure();

    }

    /**
     * Searches the activity's content view. It returns null when there is no manager, no context
     * or a non-Activity context, so callers must null-check.
     */
    private ExtendedSwipeRefreshLayout getSwipeRefreshLayout() {
        if (getDataReloadableManager() != null && getDataReloadableManager().getContext() != null) {
            Context context = getDataReloadableManager().getContext();
            if (context instanceof Activity) {
                ViewGroup rootView = ((Activity) context).findViewById(android.R.id.content);
                return findSwipeRefreshLayout(rootView);
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order. It returns the first ExtendedSwipeRefreshLayout found
     * without descending into it, or null if there is none.
     */
    private ExtendedSwipeRefreshLayout findSwipeRefreshLayout(ViewGroup viewGroup) {
        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ExtendedSwipeRefreshLayout) {
                return (ExtendedSwipeRefreshLayout) child;
            }
            if (child instanceof ViewGroup) {
                ExtendedSwipeRefreshLayout result = findSwipeRefreshLayout((ViewGroup) child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

}
