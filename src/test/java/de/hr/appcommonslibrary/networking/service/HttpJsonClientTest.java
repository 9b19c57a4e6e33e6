/*
 * Exercises HttpJsonClient.get against a MockWebServer; the third argument is the cache lifetime,
 * and the two-argument call uses the default. Cache age is simulated by rewriting stored
 * timestamps instead of waiting. The server's request count shows whether a call was answered from
 * the cache or from the network, and because responses are queued in order, each returned body
 * identifies the request that served it.
 */
package de.hr.appcommonslibrary.networking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import de.hr.appcommonslibrary.networking.model.JsonCache;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** GET through the JSON cache: lifetime, the one-minute age cap, HTTP and connection failures. */
@RunWith(RobolectricTestRunner.class)
public class HttpJsonClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final MockWebServer server = new MockWebServer();

    /** Moves every cache entry's write time back, as if the given time had passed. */
    private void ageCacheEntries(long ms) {
        SQLiteDatabase db = new JsonCache(context).getWritableDatabase();
        // Subtracting ms from every stored timestamp makes each entry look that much older to the
        // age check, without the test sleeping.
        db.execSQL("UPDATE json SET timestamp = timestamp - ?", new Object[] {ms});
        db.close();
    }

    @Test
    public void getServesCacheWithinLifetimeAndRefetchesAfterOneMinute() throws IOException {
        server.enqueue(new MockResponse().setBody("{\"v\":1}"));
        server.enqueue(new MockResponse().setBody("{\"v\":2}"));
        String url = server.url("/feed.json").toString();

        assertEquals("{\"v\":1}", HttpJsonClient.get(context, url, 60));
        ageCacheEntries(30_000);
        // At 30 seconds old the entry is still served: the body is unchanged and the server saw
        // only one request.
        assertEquals("{\"v\":1}", HttpJsonClient.get(context, url, 60));
        assertEquals(1, server.getRequestCount());

        // A 60-minute lifetime still serves an entry for at most one minute.
        ageCacheEntries(31_000);
        // The entry is now 61 seconds old, past the one-minute cap though well inside 60 minutes,
        // so the second queued body is fetched.
        assertEquals("{\"v\":2}", HttpJsonClient.get(context, url, 60));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void expiredOrUncachedEntriesAreFetchedAgain() throws IOException {
        for (int i = 1; i <= 3; i++) {
            server.enqueue(new MockResponse().setBody("{\"v\":" + i + "}"));
        }
        String url = server.url("/feed.json").toString();

        // Lifetime 0 expires at once; a null lifetime stores nothing.
        assertEquals("{\"v\":1}", HttpJsonClient.get(context, url, 0));
        assertEquals("{\"v\":2}", HttpJsonClient.get(context, url, null));
        assertEquals("{\"v\":3}", HttpJsonClient.get(context, url, null));
        // Three calls made three requests, so neither lifetime 0 nor a null lifetime left an entry
        // that could answer the next call.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void failuresThrowAndCacheNothing() throws IOException {
        // Queued in call order: 404 for the first call, 500 for the second, then a good body for
        // the third.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{}"));
        String url = server.url("/missing.json").toString();

        HttpException notFound = assertThrows(HttpException.class, () -> HttpJsonClient.get(context, url));
        assertEquals(Integer.valueOf(404), notFound.getHttpStatusCode());
        // A server error keeps its status, it is no "no connection" IOException.
        HttpException serverError = assertThrows(HttpException.class, () -> HttpJsonClient.get(context, url));
        assertEquals(Integer.valueOf(500), serverError.getHttpStatusCode());
        // The third call gets the queued body from the server, so neither failure was stored in
        // the cache.
        assertEquals("{}", HttpJsonClient.get(context, url));

        MockWebServer closed = new MockWebServer();
        // Starting a server and then shutting it down yields a URL on a port where nothing
        // listens, so the request cannot connect.
        closed.start();
        String unreachable = closed.url("/feed.json").toString();
        closed.shutdown();
        assertThrows(IOException.class, () -> HttpJsonClient.get(context, unreachable));
    }
}
