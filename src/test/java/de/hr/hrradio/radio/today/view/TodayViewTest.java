/*
 * Starts the app, passes onboarding, opens a station's highlights by their label and taps a
 * teaser. It then checks that the top activity is a DocumentWebActivity whose "url" extra ends in
 * that teaser's document path.
 */
package de.hr.hrradio.radio.today.view;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.document.DocumentWebActivity;

/** The highlights page from the start: the station's teasers, a tap opens the teaser's document. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
public class TodayViewTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void highlightsOpenTheirDocument() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        host.launch(RootActivity.class);
        // Waits for startup data before onboarding is passed.
        host.waitSeconds(3);
        host.passOnboarding();

        // The label is matched as written, with its leading and trailing spaces.
        host.tap(" hr1 erleben ");
        host.tap("Zu Gast: Heute im Studio: eine Musikerin auf Tour");

        assertTrue(host.top() instanceof DocumentWebActivity);
        // Only the end of the url is compared, so the part before the document path is not
        // checked.
        assertTrue(host.top().getIntent().getStringExtra("url").endsWith("/doc/today-hr1-gast.html"));
    }
}
