/*
 * Each test starts a LoadFeedTask on a MockWebServer URL and checks the view tree while the task
 * is pending. It then calls finish, so the result is delivered on the main looper before the next
 * assertions. Outcomes land in the test's fields: loaded from onSuccess, failures from onFailure,
 * and retries from the manager's retry callback. The views the manager adds are found with child
 * and errorText.
 */
package de.hr.appcommonslibrary.networking.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.sophora.service.TeaserService;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * A feed loaded by a BaseAsyncTask into a LayoutRessourceView managed by a DataLoadingManager, as
 * the app's list views do: indicator, error view with retry, success.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAsyncTaskTest {

    /**
     * Minimal host view for the manager; its layout is a platform list item, so it needs no
     * library layout.
     */
    static class FeedView extends LayoutRessourceView {
        FeedView(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutRessource() {
            return android.R.layout.simple_list_item_1;
        }
    }

    /**
     * An inner, not static, class so its callbacks write the enclosing test's fields; it loads
     * through TeaserService and ties the task to the test's manager.
     */
    class LoadFeedTask extends BaseAsyncTask<String, Void, List<TeaserGroup>> {
        @Override
        protected List<TeaserGroup> doInBackgroundImpl(String url) throws Exception {
            return TeaserService.getTeaser(activity, url);
        }

        @Override
        protected void onSuccess(List<TeaserGroup> result) {
            loaded = result;
        }

        @Override
        protected void onFailure() {
            failures++;
        }

        @Override
        protected DataLoadingManager getDataReloadableManager() {
            return manager;
        }
    }

    /**
     * One story teaser titled Eins in the plain teasers shape, which TeaserService decodes to one
     * untitled group holding one teaser.
     */
    private static final String FEED = "{\"teasers\":[{\"jcr:primaryType\":\"hr-nt:story\",\"hr:title\":\"Eins\"}]}";

    @Rule
    public final MockWebServer server = new MockWebServer();
    private Activity activity;
    private FeedView view;
    private DataLoadingManager manager;
    private List<TeaserGroup> loaded;
    private int failures;
    private int retries;
    private int feeds;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FeedView(activity);
        // Three color resources plus the retry callback; a tap on the error view's retry button
        // increments retries.
        manager = new DataLoadingManager(activity, view, R.color.black, R.color.textPrimary, R.color.background,
                () -> retries++);
    }

    private LoadFeedTask start(String url) {
        LoadFeedTask task = new LoadFeedTask();
        task.execute(url);
        return task;
    }

    /** Waits for the background part, then runs onPostExecute on the main looper. */
    private void finish(LoadFeedTask task) throws Exception {
        // Without the idle, the posted result would stay queued, so no callback would fire and the
        // views would keep their loading state; the timeout turns a hung request into a failure
        // instead of a stall.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String serve(MockResponse response) {
        server.enqueue(response);
        return server.url("/feed" + (++feeds) + ".json").toString();
    }

    /**
     * Depth-first search that returns the first descendant of the type, or null. It does not
     * descend into an ErrorView, so a ProgressBar inside the error layout is never taken for the
     * loading indicator; an ErrorView itself still matches.
     */
    private static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup && !(child instanceof ErrorView)) {
                T found = child((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String errorText() {
        ErrorView errorView = child(view, ErrorView.class);
        // Null when no error view is attached, otherwise the text of its errorText child.
        return errorView == null ? null : ((TextView) errorView.findViewById(R.id.errorText)).getText().toString();
    }

    @Test
    public void loadShowsIndicatorThenDeliversFeed() throws Exception {
        activity.setContentView(view);
        LoadFeedTask task = start(serve(new MockResponse().setBody(FEED)));

        assertNotNull("indicator while loading", child(view, ProgressBar.class));
        // Right after execute, before any result is delivered, the indicator is in the tree and
        // the manager reports loading.
        assertTrue(manager.isInitializingInProgress());

        finish(task);
        assertNull(child(view, ProgressBar.class));
        assertEquals("Eins", loaded.get(0).getTeasers().get(0).getTitle());
        assertTrue(manager.isInitialized());
        assertFalse(manager.isInitializingInProgress());
        assertNull(errorText());
    }

    @Test
    public void failuresShowErrorViewWhoseRetryCallsBack() throws Exception {
        activity.setContentView(view);
        finish(start(serve(new MockResponse().setResponseCode(404))));
        // A 404 is reported as a general error; the text is passed as the message, so a failing
        // run shows it.
        assertTrue(errorText(), errorText().contains("nicht verfügbar"));
        assertNull(child(view, ProgressBar.class));
        assertFalse(manager.isInitialized());

        child(view, ErrorView.class).findViewById(R.id.retryButton).performClick();
        // The click reaches the callback handed to the manager in setUp.
        assertEquals(1, retries);

        // Undecodable data is a general error too; no server is a connection error.
        finish(start(serve(new MockResponse().setBody("<html>"))));
        assertTrue(errorText().contains("nicht verfügbar"));
        MockWebServer closed = new MockWebServer();
        closed.start();
        String unreachable = closed.url("/feed.json").toString();
        closed.shutdown();
        finish(start(unreachable));
        // The closed server's port produces a connection error, which has its own wording.
        assertTrue(errorText(), errorText().startsWith("Keine Verbindung zum Server"));
        // One failure each for the 404, the undecodable body and the unreachable server.
        assertEquals(3, failures);

        // The next run takes the error view away again.
        finish(start(serve(new MockResponse().setBody(FEED))));
        assertNull(errorText());
        assertEquals(1, loaded.size());
        assertTrue(manager.isInitialized());
    }

    @Test
    public void pullToRefreshSpinnerReplacesTheIndicator() throws Exception {
        ExtendedSwipeRefreshLayout swipeRefreshLayout = new ExtendedSwipeRefreshLayout(activity);
        swipeRefreshLayout.addView(view);
        activity.setContentView(swipeRefreshLayout);
        // The swipe spinner is already on when the task starts.
        swipeRefreshLayout.setRefreshing(true);

        LoadFeedTask task = start(serve(new MockResponse().setBody(FEED)));
        // With the spinner showing, the manager adds no ProgressBar of its own.
        assertNull(child(view, ProgressBar.class));

        finish(task);
        assertFalse(swipeRefreshLayout.isActivityIndicatorVisible());
        assertEquals(1, loaded.size());

        // Dismissed before its posted start has run, the spinner stays off.
        swipeRefreshLayout.showActivityIndicator();
        swipeRefreshLayout.dismissActivityIndicator();
        // Idling runs the posted start; the spinner must still be off afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipeRefreshLayout.isActivityIndicatorVisible());
    }
}
