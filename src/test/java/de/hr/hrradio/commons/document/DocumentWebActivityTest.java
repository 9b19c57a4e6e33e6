package de.hr.hrradio.commons.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.teaser.TeaserListViewTest;
import io.piano.android.analytics.PianoAnalytics;
import io.piano.android.analytics.model.Event;

/**
 * The document screen opened from the News tab. Robolectric's WebView runs no JavaScript: the
 * page's part (page finished, link taps, the script's calls into the "Android" bridge and its
 * answers to the app's scripts) is played by {@link PageScript} from the page the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp", shadows = PageScript.ShadowScriptWebView.class)
public class DocumentWebActivityTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    /** A tap on a shown view, and the intent it started (not followed by the host). */
    private Intent click(String target) {
        // The found view may be text inside a row, so the tap goes to its nearest clickable
        // ancestor. If no ancestor is clickable, the cast fails at the window root.
        View view = host.find(target);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The application's shadow records the start, so the browser or chooser intent can be read
        // without the host following it.
        return shadowOf(host.app).getNextStartedActivity();
    }

    private boolean radioRunning() {
        return ((MyApplication) host.app).getAudioPlaybackController().isRunning();
    }

    private void waitUntilRadio(boolean running) {
        // This polls for up to 100 × 0.1 s = 10 s. The assert then reports the state that was
        // actually reached.
        for (int i = 0; i < 100 && radioRunning() != running; i++) {
            host.waitSeconds(0.1);
        }
        assertEquals(running, radioRunning());
    }

    @Test
    public void teaserPageLoadsWithCookiesAndHandlesLinksShareMediaAndBack() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        host.launch(RootActivity.class);
        host.waitSeconds(2);
        host.passOnboarding();
        // The radio is started first, so that the page's audio start later has something to stop.
        host.tap("playPauseIcon");
        waitUntilRadio(true);
        host.tap("navigation_news");
        TeaserListViewTest.loaded(host, "newsTeaserList");

        // A link teaser opens its URL in the browser.
        Intent browser = click("Extern: Fahrplanauskunft im Netz");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/fahrplan", browser.getDataString());

        host.tap("Unwetter: Pegel am Main steigen weiter");
        DocumentWebActivity document = (DocumentWebActivity) host.top();
        assertEquals("Pegel am Main steigen weiter", document.getTitle().toString());
        // The page path has no ".html" because the tracking suffix goes before the extension, as
        // the expected URL shows.
        String page = host.backend.baseUrl() + "/doc/news-hochwasser";
        PageScript script = PageScript.of(document.getWindow().getDecorView());
        // With tracking consent the tracking parameters go into the URL; the cookies are set for
        // the host's root domain (".0.0.1" for 127.0.0.1) before the page loads.
        assertEquals(page + "~_atiSiteId-611167_atiSecondLevel-null_atiChapters-null_atiVisitorId-null"
                + "_atiTrackingHost-logs1187.xiti.com.html", script.webView.getUrl());
        assertEquals("appSettings={\"hidePrivacySettingsButton\":false,\"fireCustomJsShareEvent\":true}; "
                + "tracking={\"agf\":true,\"ati\":true,\"ivw\":true}", CookieManager.getInstance().getCookie(".0.0.1"));

        // Loaded: the app asks the page for its tracking parameters and counts the page.
        script.pageFinished();
        // The app's tracking script gets the page's own element text, and the page.display event
        // checked next is expected to follow from it.
        script.answer("pianoAppTrackingParams", script.element("pianoAppTrackingParams"));
        List<Event> events = PianoAnalytics.getSentEvents();
        // Only the newest event is checked, so events sent earlier, for example by the News tab,
        // do not matter.
        assertEquals("Event(name=page.display, properties=[page=news-hochwasser, site_level2=News, "
                + "page_chapter1=Nachrichten, page_chapter2=news-hochwasser])", events.get(events.size() - 1).toString());

        // The page's share button: its script hands the page URL to the bridge.
        script.callBridge("share", page + ".html");
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(page + ".html", send.getStringExtra(Intent.EXTRA_TEXT));

        // The page's audio starts: the radio stops and the screen stays on until it pauses.
        script.callBridge("notifyVideoStart");
        // This is polled rather than checked at once, because the bridge call runs on its own
        // thread.
        waitUntilRadio(false);
        assertTrue((document.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        script.callBridge("notifyVideoPaused");
        // The short wait lets the flag change reach the window.
        host.waitSeconds(0.2);
        assertEquals(0, document.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Another site's link opens in the browser.
        assertTrue(script.tapLink("https://example.org/"));
        assertEquals("https://example.org/", shadowOf(host.app).getNextStartedActivity().getDataString());

        // A link into the app's domain opens its page in a new document screen.
        String link = host.backend.baseUrl() + "/doc/news-stadion.html";
        assertTrue(script.tapLink(link));
        // The app asks the page for three attributes of the tapped link. Each pending script is
        // matched by its text, so the order of these answers does not matter.
        script.answer("data-webviewurl", script.linkAttribute(link, "data-webviewurl"));
        script.answer("data-json-url", script.linkAttribute(link, "data-json-url"));
        script.answer("data-primary-type", script.linkAttribute(link, "data-primary-type"));
        host.waitSeconds(0.2);
        DocumentWebActivity linked = (DocumentWebActivity) host.top();
        assertNotSame(document, linked);
        // The new screen's URL also gets the tracking suffix.
        assertTrue(PageScript.find(linked.getWindow().getDecorView()).getUrl()
                .startsWith(host.backend.baseUrl() + "/doc/news-stadion~_atiSiteId-611167"));

        // The toolbar's back closes it.
        assertFalse(linked.isFinishing());
        // This is the label of the toolbar's up button under the de-rDE locale set in the class's
        // qualifiers.
        host.tap("Nach oben");
        assertTrue(linked.isFinishing());
    }
}
