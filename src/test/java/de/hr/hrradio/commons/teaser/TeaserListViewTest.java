package de.hr.hrradio.commons.teaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.hr.appcommonslibrary.sophora.service.TeaserService;
import de.hr.hrradio.AppHost;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.radiostations.RadioStationManager;

/** Which teasers a teaser list shows, its group headers, big card and external-link mark. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h2000dp")
public class TeaserListViewTest {

    /**
     * Created in startApp and shut down after each test.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    /** The shown rows: "# title" for a group header, the card title, "↗" for the external-link mark. */
    public static List<String> rows(TeaserListView list) {
        List<String> rows = new ArrayList<>();
        ViewGroup recycler = list.getRecyclerView();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            TextView header = row.findViewById(R.id.titleTextView);
            if (header != null) {
                rows.add("# " + header.getText());
            } else {
                boolean external = row.findViewById(R.id.externalLinkIndicator).getVisibility() == View.VISIBLE;
                rows.add(((TextView) row.findViewById(R.id.title)).getText() + (external ? " ↗" : ""));
            }
        }
        return rows;
    }

    /** The list with that id once its feed has loaded and its rows are shown. */
    public static TeaserListView loaded(AppHost host, String listId) {
        // Polls up to 100 times every 0.1 s, about 10 s, until the list exists and has at least
        // one row. If it never does, the result may be null or empty and the caller's asserts
        // fail.
        for (int i = 0; i < 100 && (host.find(listId) == null
                || ((TeaserListView) host.find(listId)).getRecyclerView().getChildCount() == 0); i++) {
            host.waitSeconds(0.1);
        }
        return (TeaserListView) host.find(listId);
    }

    private void startApp() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        host.launch(RootActivity.class);
        host.waitSeconds(2);
    }

    @Test
    public void highlightsShowTheFirstTeaserBigInTheStationColour() throws Exception {
        startApp();
        // Taps the view whose text is " hr1 erleben ", spaces included.
        host.tap(" hr1 erleben ");

        TeaserListView list = loaded(host, "todayTeaserList");
        // A header comes first, then the cards; the link card carries the external-link mark.
        assertEquals(Arrays.asList(
                "# Heute",
                "Mitmachen: Unsere Aktion der Woche",
                "Zu Gast: Heute im Studio: eine Musikerin auf Tour",
                "Zum Nachhören: Die Sendung von gestern",
                "Konzerttermine in der Region ↗",
                "# Tipps",
                "Ausflugstipp: Wandern im Taunus"), rows(list));
        ViewGroup recycler = list.getRecyclerView();
        // The expected colour comes from the selected station's link colour resource.
        int linkColor = ContextCompat.getColor(host.app, RadioStationManager.getInstance().getSelectedStation().getLinkColor());
        // Child 1 is the first card after the header at index 0. Its background must be the link
        // colour's RGB with alpha 0xCC, e.g. 0xFF1A2B3C becomes 0xCC1A2B3C.
        assertEquals(0xCC000000 | (linkColor & 0xFFFFFF),
                ((ColorDrawable) recycler.getChildAt(1).findViewById(R.id.teaserConstraintLayout).getBackground()).getColor());
        // From index 2 on no row has teaserConstraintLayout, so only the first card uses the big
        // layout.
        for (int i = 2; i < recycler.getChildCount(); i++) {
            assertNull(recycler.getChildAt(i).findViewById(R.id.teaserConstraintLayout));
        }
    }

    @Test
    public void onlyPagesLinksAndFeedsAreListedAndOneGroupHasNoHeader() throws Exception {
        startApp();
        host.tap("navigation_news");

        TeaserListView list = loaded(host, "newsTeaserList");
        // Single quotes are swapped for double quotes to make the literal valid JSON. The group
        // holds a story with a page, a story without one, a link, a feed and an audio-only teaser.
        list.updateView(TeaserService.decodeTeaserGroups(new JSONObject(("{'hr:columnGroup':[{'title':'Einzige','teasers':["
                + "{'jcr:primaryType':'hr-nt:story','hr:title':'Mit Seite','webviewUrl':'http://www.example.test/a.html'},"
                + "{'jcr:primaryType':'hr-nt:story','hr:title':'Ohne Seite'},"
                + "{'jcr:primaryType':'hr-nt:link','hr:title':'Verweis','sophora-extension:url':'https://example.org/'},"
                + "{'jcr:primaryType':'hr-nt:feed','hr:title':'Feed'},"
                + "{'jcr:primaryType':'hr-nt:audio','hr:title':'Nur Ton','mediaUrl':'http://www.example.test/a.mp3'}]}]}")
                .replace('\'', '"'))), false);
        host.waitSeconds(0.2);

        // The story without webviewUrl and the audio-only teaser are dropped, and the single
        // group's title "Einzige" shows no header row.
        assertEquals(Arrays.asList("Mit Seite", "Verweis ↗", "Feed"), rows(list));
    }
}
