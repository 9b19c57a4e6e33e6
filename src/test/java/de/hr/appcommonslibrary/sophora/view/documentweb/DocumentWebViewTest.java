/*
 * Opens DocumentWebActivity through createOpenIntent under Robolectric and reads its web view
 * through PageScript, which also reports page-finished, taps links and answers the screen's
 * attribute queries. Cookies are read back from the platform CookieManager. Consent is given
 * through the application's tracking object; screens opened after that get an all-true tracking
 * cookie and a tracking suffix in the URL.
 */
package de.hr.appcommonslibrary.sophora.view.documentweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.hr.hrradio.MyApplication;
import de.hr.hrradio.commons.document.DocumentWebActivity;
import de.hr.hrradio.commons.document.PageScript;

/**
 * The document view as the document screen uses it: cookies for the root domain, the tracking
 * URL, which links stay in the view, and reloading after a pause. Pages on www.example.test are
 * not served: Robolectric's WebView loads nothing, {@link PageScript} plays the page's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScript.ShadowScriptWebView.class)
public class DocumentWebViewTest {

    /**
     * The suffix expected in place of the .html ending once tracking is allowed; it ends in .html
     * itself.
     */
    private static final String TRACKING = "_atiSiteId-42_atiSecondLevel-null_atiChapters-null_atiVisitorId-null"
            + "_atiTrackingHost-logs1187.xiti.com.html";

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<DocumentWebActivity> open(String url) {
        return Robolectric.buildActivity(DocumentWebActivity.class,
                DocumentWebActivity.createOpenIntent(app, url, null, false, "News", 42)).setup();
    }

    private static PageScript page(ActivityController<DocumentWebActivity> screen) {
        // Finds the PageScript for the screen's window content.
        return PageScript.unserved(screen.get().getWindow().getDecorView());
    }

    @Test
    public void cookiesGoToTheRootDomainAndConsentPutsTrackingIntoTheUrl() {
        ActivityController<DocumentWebActivity> screen = open("https://www.example.test/doc/a.html");
        assertEquals("https://www.example.test/doc/a.html", page(screen).webView.getUrl());
        assertEquals("appSettings={\"hidePrivacySettingsButton\":false,\"fireCustomJsShareEvent\":true}; "
                + "tracking={\"agf\":false,\"ati\":false,\"ivw\":false}", CookieManager.getInstance().getCookie(".example.test"));

        ((MyApplication) app).getTracking().allowTracking();
        // a.html loses its .html and gains a tilde plus TRACKING.
        assertEquals("https://www.example.test/doc/a~" + TRACKING,
                page(open("https://www.example.test/doc/a.html")).webView.getUrl());
        // The second cookie, tracking, now has all three flags set to true.
        assertEquals("tracking={\"agf\":true,\"ati\":true,\"ivw\":true}",
                CookieManager.getInstance().getCookie(".example.test").split("; ")[1]);
        // A URL that already carries parameters after "~" keeps its separator.
        assertEquals("https://www.example.test/doc/b~seite-2" + TRACKING,
                page(open("https://www.example.test/doc/b~seite-2.html")).webView.getUrl());
        // A host with a single dot is its own root domain.
        open("https://example.test/doc/a.html");
        // Here the cookie is stored under example.test itself, without a leading dot.
        assertEquals("tracking={\"agf\":true,\"ati\":true,\"ivw\":true}",
                CookieManager.getInstance().getCookie("example.test").split("; ")[1]);
    }

    @Test
    public void linksStayInTheViewWhileLoadingAndOnTheSamePageInternalOnesWithoutPageGoToTheBrowser() {
        PageScript page = page(open("https://www.example.test/doc/a.html"));
        // false means the web view follows the link itself; before page-finished, even a link to
        // another page stays in the view.
        assertFalse("while loading", page.tapLink("https://www.example.test/doc/weiter.html"));

        page.pageFinished();
        assertFalse(page.tapLink("https://www.example.test/doc/a.html#absatz"));
        // After loading, an anchor or a query on the same page still stays in the view.
        assertFalse(page.tapLink("https://www.example.test/doc/a.html?seite=2"));
        // Nothing was handed to another activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // An internal link whose anchor names no page of its own opens in the browser.
        assertTrue(page.tapLink("https://www.example.test/doc/c.html"));
        // The screen asks for these three attributes of the tapped link; answering each with null
        // leaves no in-app target.
        page.answer("data-webviewurl", null);
        page.answer("data-json-url", null);
        page.answer("data-primary-type", null);
        // With all the answers in, the URL is handed to an ACTION_VIEW intent.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.test/doc/c.html", browser.getDataString());
    }

    @Test
    public void pageLeftWhileLoadingIsLoadedAgainOnReturn() {
        ActivityController<DocumentWebActivity> screen = open("https://www.example.test/doc/a.html");
        screen.pause();
        // Pausing before the page has finished swaps it for about:blank.
        assertEquals("about:blank", page(screen).webView.getUrl());
        screen.resume();
        // Resuming loads the original URL again.
        assertEquals("https://www.example.test/doc/a.html", page(screen).webView.getUrl());
    }
}
