/*
 * Checks the image gallery opened in two ways. In a document, the page's script bridge reports an
 * image click and the app reads that image's JSON back from the page. A click on a missing element
 * is ignored, and a found one opens a single image with no title, position indicator or share. A
 * gallery teaser from the news feed opens at index 1, swipes to its last image and shares a text
 * with the document link. shownImage waits for the current page's image to finish loading, and
 * startApp brings the app to a loaded news list.
 */
package de.hr.hrradio.commons.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Serializable;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.sophora.service.TeaserService;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery.ImageGalleryActivity;
import de.hr.hrradio.AppHost;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.teaser.TeaserListViewTest;

/**
 * The image gallery: a tap on an image in a document (the page's script calls the bridge, see
 * {@link PageScript}), and a gallery teaser opened at an index, swiped and shared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp", shadows = PageScript.ShadowScriptWebView.class)
public class DocumentImageGalleryTest {

    /**
     * Assigned inside startApp and released by tearDown after each test.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * Text of the gallery view with the given id.
     */
    private static String text(ImageGalleryActivity gallery, int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    /** The image of the pager's current page, once loaded (its spinner gone). */
    private ImageView shownImage(ImageGalleryActivity gallery) {
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        View page = ((ExtendedPagerAdapter<?>) pager.getAdapter()).getView(pager.getCurrentItem());
        // Polls at most 50 times at 0.1 s, so up to about 5 s, until the spinner is gone.
        for (int i = 0; i < 50 && page.findViewById(R.id.progressBar).getVisibility() != View.GONE; i++) {
            host.waitSeconds(0.1);
        }
        // Fails here if the image is still loading after the wait.
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
        return page.findViewById(R.id.imageView);
    }

    private void startApp() throws Exception {
        // Onboarding is not marked as passed here, so startApp passes it on screen.
        host = new AppHost().startBackend().prepareDevice();
        host.launch(RootActivity.class);
        host.waitSeconds(2);
        host.passOnboarding();
        host.tap("navigation_news");
        // Returns once the news teaser list has loaded.
        TeaserListViewTest.loaded(host, "newsTeaserList");
    }

    @Test
    public void imageInADocumentOpensAlone() throws Exception {
        startApp();
        host.tap("Bildergalerie: Der Herbstmarkt in Bildern");
        // Wraps the web view of the document now on top so the test can play the page's part.
        PageScript page = PageScript.of(host.top().getWindow().getDecorView());
        page.pageFinished();

        // A click on an image whose element the page lacks is ignored.
        page.callBridge("handleImgClick", "image-missing", "hr-nt:image");
        host.waitSeconds(0.1);
        // A null answer to the encodeURI call stands for the page finding no such element.
        page.answer("encodeURI", null);
        host.waitSeconds(0.5);
        // Still on the document screen, so no gallery was opened.
        assertEquals(DocumentWebActivity.class, host.top().getClass());

        // The image's click handler hands its id and type to the bridge; the app then reads the
        // image's JSON from the page.
        page.callBridge("handleImgClick", "image-news-herbstmarkt", "hr-nt:image");
        host.waitSeconds(0.1);
        // The page's answer is the element's JSON, passed through encodeUri.
        page.answer("encodeURI", PageScript.encodeUri(page.element("image-news-herbstmarkt")));
        host.waitSeconds(2);

        // The gallery now on top shows that single image.
        ImageGalleryActivity gallery = (ImageGalleryActivity) host.top();
        assertNotNull(shownImage(gallery).getDrawable());
        assertEquals("", text(gallery, R.id.title));
        assertEquals("Der Herbstmarkt in Bildern\n\nPlatzhalterbild\n\n\u00a0\u00a0\u00a0Bild © Platzhalter",
                text(gallery, R.id.imageDescription));
        assertEquals(View.GONE, gallery.findViewById(R.id.currentPositionIndicator).getVisibility());
        // A single image offers no share action.
        assertNull("no share for a single image", host.find("Teilen"));

        host.back();
        // Back returns to the document the image came from.
        assertEquals(DocumentWebActivity.class, host.top().getClass());
    }

    @Test
    public void galleryTeaserSwipesAndShares() throws Exception {
        startApp();
        GalleryTeaser teaser = null;
        // Keeps the last gallery teaser found across all groups of the news feed.
        for (TeaserGroup group : TeaserService.getTeaser(host.app, ServiceUrlLoader.URL_CONFIG.getNews())) {
            for (TeaserBase t : group.getTeasers()) {
                if (t instanceof GalleryTeaser) {
                    teaser = (GalleryTeaser) t;
                }
            }
        }
        // Opened as the library's image pager opens it.
        host.top().startActivity(new Intent(host.top(), ImageGalleryActivity.class)
                .putExtra(ImageGalleryActivity.IntentParams.GALLERY_TEASER, (Serializable) teaser)
                .putExtra(ImageGalleryActivity.IntentParams.START_INDEX, 1));
        // START_INDEX 1 is the second image, shown 1-based as "2/3".
        host.waitSeconds(2);
        ImageGalleryActivity gallery = (ImageGalleryActivity) host.top();
        assertNotNull(shownImage(gallery).getDrawable());
        assertEquals("Bildergalerie: Der Herbstmarkt in Bildern", text(gallery, R.id.title));
        assertEquals("2/3", text(gallery, R.id.currentPositionIndicator));

        // Swiping from right to left across the screen moves to the next, last image.
        host.swipe(350, 400, 50, 400);
        host.waitSeconds(1);
        assertEquals("3/3", text(gallery, R.id.currentPositionIndicator));
        assertEquals("Bühne\nMusik am Abend\u00a0\u00a0\u00a0Bild © Platzhalter", text(gallery, R.id.imageDescription));
        assertNotNull(shownImage(gallery).getDrawable());

        View share = host.find("Teilen");
        share.performClick();
        // The started activity carries the send intent in EXTRA_INTENT; its text holds the
        // description and the document link on the test backend.
        Intent send = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Der Herbstmarkt in Bildern\nMehr unter:\n" + host.backend.baseUrl() + "/doc/news-herbstmarkt.html",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
