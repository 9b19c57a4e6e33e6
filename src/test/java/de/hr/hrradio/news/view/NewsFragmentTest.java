/*
 * Launches the app, passes onboarding and opens the News tab, then compares the teaser rows
 * against the test backend's feed, where group titles appear with a leading #. A tap on one teaser
 * must open DocumentWebActivity at that story's page. Finally the fragment is detached and
 * attached again, and the station listener count from AppHost.stationListeners must be the same as
 * before.
 */
package de.hr.hrradio.news.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.document.DocumentWebActivity;
import de.hr.hrradio.commons.document.PageScript;
import de.hr.hrradio.commons.teaser.TeaserListView;
import de.hr.hrradio.commons.teaser.TeaserListViewTest;

/** The News tab: the config's news feed as a teaser list, and a tap on a teaser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h2000dp")
public class NewsFragmentTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void newsFeedIsListedInGroupsAndATapOpensTheDocument() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        host.launch(RootActivity.class);
        host.waitSeconds(2);
        host.passOnboarding();

        host.tap("navigation_news");

        TeaserListView list = TeaserListViewTest.loaded(host, "newsTeaserList");
        // The story without a page is left out; all cards are small on this tab.
        assertEquals(Arrays.asList(
                "# Top-Themen",
                "Unwetter: Pegel am Main steigen weiter",
                "Sport: Heimsieg im letzten Moment",
                "Eilmeldung: Landtag beschließt neues Schulgesetz",
                "# Hessen",
                "Bildergalerie: Der Herbstmarkt in Bildern",
                "Extern: Fahrplanauskunft im Netz ↗",
                "Kommentar: Warum der Radweg jetzt kommen muss",
                "# Zum Hören und Sehen",
                "Interview: Was bringt die Wärmepumpe?",
                "Podcast: Folge 42: Geschichten aus dem Odenwald",
                "Video: Das Wetter für die Woche"), TeaserListViewTest.rows(list));
        for (int i = 0; i < list.getRecyclerView().getChildCount(); i++) {
            // Only rows currently laid out are checked, and none may contain a
            // teaserConstraintLayout view.
            assertNull(list.getRecyclerView().getChildAt(i).findViewById(R.id.teaserConstraintLayout));
        }

        host.tap("Sport: Heimsieg im letzten Moment");
        DocumentWebActivity document = (DocumentWebActivity) host.top();
        // The document's title is the teaser text without its Sport label.
        assertEquals("Heimsieg im letzten Moment", document.getTitle().toString());
        // The page's url must start with the backend's /doc/news-stadion path; anything after that
        // is allowed.
        assertTrue(PageScript.find(document.getWindow().getDecorView()).getUrl().startsWith(host.backend.baseUrl() + "/doc/news-stadion"));

        // Made anew, the view keeps one station listener.
        host.back();
        // Counted after back, once RootActivity is on top again.
        int listeners = AppHost.stationListeners();
        FragmentManager fragments = ((RootActivity) host.top()).getSupportFragmentManager();
        Fragment news = fragments.findFragmentByTag(NewsFragment.class.getName());
        fragments.beginTransaction().detach(news).commitNow();
        // commitNow runs each transaction at once, so the view is destroyed and made again before
        // the count is compared.
        fragments.beginTransaction().attach(news).commitNow();
        assertEquals(listeners, AppHost.stationListeners());
    }
}
