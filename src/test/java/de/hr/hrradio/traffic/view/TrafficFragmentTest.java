/*
 * Drives the traffic tab end to end through AppHost. It starts the backend, launches RootActivity,
 * passes onboarding and opens the tab, then reads the ViewPager's TransportMessagesView pages.
 * Each row is turned into a string of visible texts joined with "|", so its contents can be
 * asserted as text. Tests that change the data or preferences do so before launch, because host()
 * creates the host lazily and openTrafficTab reuses it. The tall screen size set on the class lets
 * rows() see every item at once, and two tests change to a phone-sized screen.
 */
package de.hr.hrradio.traffic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.hrradio.AppHost;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;
import de.hr.hrradio.traffic.model.api.TransportUserPreferenceManager;
import de.hr.hrradio.traffic.view.message.TransportMessagesView;

/**
 * The traffic tab from the start, as a user opens it, on the stand-in's traffic data; a tall
 * screen lays out whole lists, a phone-sized one where scrolling matters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h4000dp")
public class TrafficFragmentTest {

    /**
     * The info text on the favourites page when no favourite is stored.
     */
    private static final String HINT_NO_FAVOURITES = "Es sind noch keine Favoriten ausgew\u00e4hlt. Zum Konfigurieren der Favoriten oben rechts auf \u201eBearbeiten\u201c tippen.";

    private AppHost host;
    private RootActivity activity;
    /**
     * Set when a test turns on real draw traversals. That switch is static in ShadowView, so
     * tearDown must turn it off again before other tests run.
     */
    private boolean realDrawing;

    @After
    public void tearDown() {
        // Null if a test fails before any host is created.
        if (host != null) {
            host.shutdown();
        }
        if (realDrawing) {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    // 1. All messages

    @Test
    public void allMessagesAreSortedAndGroupedUnderSourceHeaders() throws Exception {
        openTrafficTab();
        host.tap(" Alle Meldungen ");

        // The all-messages page. The subList drops the list's first row, the overview, and its
        // last row, the footer. Only the first text of each row is kept.
        List<String> rows = rows(1);
        List<String> firstTexts = new ArrayList<>();
        for (String row : rows.subList(1, rows.size() - 1)) {
            firstTexts.add(row.split("\\|")[0]);
        }
        assertEquals(Arrays.asList("Stra\u00dfenverkehr", "A3", "A5", "A7", "A66", "B3", "L3004", "K812",
                "RMV", "RE30", "S1", "U4", "12", "X17", "NVV", "RB38", "1", "RT5", "100"), firstTexts);
        // A road message row lists the identifier, title, subtitle and description, in that order.
        assertTrue(rows.contains("A5|A5 Kassel Richtung Frankfurt|zwischen Friedberg und Bad Homburger Kreuz|4 km Stau nach einem Unfall, Zeitverlust etwa 20 Minuten.|"));
        // Public transport: no subtitle, the source mark under the description.
        assertTrue(rows.contains("X17|Bus X17|Umleitung wegen einer Veranstaltung, die Haltestelle Markt entf\u00e4llt.\n\u00a9RMV|"));
        // Rows 3 and 14: A5 (traffic jam) and X17 (info).
        assertEquals(R.drawable.ic_traffic_alert_sign_stau, infoIconResId(1, 3));
        assertEquals(R.drawable.ic_traffic_alert_sign_info, infoIconResId(1, 14));
    }

    @Test
    public void allMessagesPageSaysSoWhenThereAreNone() throws Exception {
        // A host is created here with an empty message list, and openTrafficTab reuses it through
        // host().
        host = new AppHost().dataWith("traffic-messages.json", "{\"messages\": []}").startBackend().prepareDevice();
        openTrafficTab();
        host.tap(" Alle Meldungen ");

        assertEquals("Es liegen keine Verkehrsmeldungen vor.", text(page(1), R.id.infoMessageTextView));
        // The hint about editing favourites is hidden on the all-messages page.
        assertFalse(page(1).findViewById(R.id.ottoEditFavoritesHint).isShown());
    }

    // 2. Favourites page

    @Test
    public void favouritesPageShowsOnlyMessagesOfStoredFavourites() throws Exception {
        // Stored before launch, with spellings that differ from the messages, "A-5" and "X 17".
        // A45 has no message.
        storeFavourites(route(TransportType.FREEWAY, TransportSource.PRIVATE_TRANSPORT, "A-5"),
                route(TransportType.BUS, TransportSource.PUBLIC_TRANSPORT_RMV, "X 17"),
                route(TransportType.FREEWAY, TransportSource.PRIVATE_TRANSPORT, "A45"));
        openTrafficTab();

        List<String> rows = rows(0);
        // Six rows in all. The A5 message is at 2, the RMV header at 3 holds only its name, and
        // the X17 message is at 4. A45 adds no row.
        assertEquals(6, rows.size());
        assertTrue(rows.get(2), rows.get(2).startsWith("A5|A5 Kassel Richtung Frankfurt|"));
        assertEquals("RMV|", rows.get(3));
        assertTrue(rows.get(4), rows.get(4).startsWith("X17|Bus X17|"));
    }

    @Test
    public void favouritesPageSaysSoWhenNoFavouriteHasAMessage() throws Exception {
        // A45 is a favourite with no message, so the list of favourite messages is empty.
        storeFavourites(route(TransportType.FREEWAY, TransportSource.PRIVATE_TRANSPORT, "A45"));
        openTrafficTab();

        assertEquals("Zu den Favoriten liegen keine Verkehrsmeldungen vor.", text(page(0), R.id.infoMessageTextView));
        assertFalse(page(0).findViewById(R.id.ottoEditFavoritesHint).isShown());
    }

    // 3. Edit favourites

    @Test
    public void editDialogTogglesRoutesAndSaveReloadsFavourites() throws Exception {
        openTrafficTab();
        // With nothing stored, the info text is the hint and the edit hint view is shown.
        assertEquals(HINT_NO_FAVOURITES, text(page(0), R.id.infoMessageTextView));
        assertTrue(page(0).findViewById(R.id.ottoEditFavoritesHint).isShown());

        host.tap("Bearbeiten");
        host.waitSeconds(1);
        // The dialog's views are found first: its tabs and the first tab's grid.
        assertEquals("Stra\u00dfenverkehr|RMV|NVV|", texts(host.find("tabLayout")));
        String grid = texts(host.find("recyclerView"));
        // The first tab's grid starts with a type heading followed by that type's identifiers.
        assertTrue(grid, grid.startsWith("Autobahn|A3|A5|A7|A45|A66|A661|Bundesstra\u00dfe|B3|"));
        // Tapping A3 twice turns it off again, so only A5 is selected when saving.
        host.tap("Autobahn A3");
        host.tap("Autobahn A5");
        host.tap("Autobahn A3");
        host.tap("Speichern");
        // Waits for saving and for the favourites page to reload.
        host.waitSeconds(2);

        assertEquals(Arrays.asList(route(TransportType.FREEWAY, TransportSource.PRIVATE_TRANSPORT, "A5")),
                new TransportUserPreferenceManager(host.app).loadFavoriteTransportRoutes(host.app));
        List<String> rows = rows(0);
        // Four rows, two fewer than with A5 and X17: one source header and one message are gone.
        assertEquals(4, rows.size());
        assertTrue(rows.get(2), rows.get(2).startsWith("A5|A5 Kassel Richtung Frankfurt|"));
    }

    // 4. Migration at the start

    @Test
    public void oldFavouritesAreMigratedAtStart() throws Exception {
        // host() creates the host without launching, so the old key is written before the app
        // starts.
        PreferenceManager.getDefaultSharedPreferences(host().app).edit()
                .putStringSet("favoriteTransportRouteIds", Set.of("REGIO_TRAMPUBLIC_TRANSPORT_NVV5", "FREEWAYPRIVATE_TRANSPORTA5"))
                .commit();
        // Android starts the app process anew with the old preferences in place.
        host.app.onCreate();
        openTrafficTab();

        // The migration at startup removed the old key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).contains("favoriteTransportRouteIds"));
        List<String> rows = rows(0);
        assertTrue(rows.get(2), rows.get(2).startsWith("A5|A5 Kassel Richtung Frankfurt|"));
        // REGIO_TRAM on NVV with identifier 5 shows up as the RT5 message, placed after its source
        // header.
        assertTrue(rows.get(4), rows.get(4).startsWith("RT5|RT5 Kassel - Melsungen|"));
    }

    // 5. Overview and footer

    @Test
    @Config(qualifiers = "de-rDE-w400dp-h800dp")
    public void overviewListsRoutesPerSourceAndJumpsToTheRoutesMessage() throws Exception {
        // A message without a route has no row, and the jump is not put off by it.
        host = new AppHost().dataWith("traffic-messages.json", Files.readString(Path.of("stubs/data/traffic-messages.json"))
                .replaceFirst("\\[", "[{\"info\": \"WARN_HINT\", \"title\": \"Hinweis\", \"description\": \"Ohne Strecke.\"},"))
                .startBackend().prepareDevice();
        openTrafficTab();
        host.tap(" Alle Meldungen ");

        RecyclerView list = page(1).findViewById(R.id.recyclerView);
        // The overview row lists the identifiers in the same order as the first test's rows. The
        // message with no route adds nothing here.
        assertEquals("Stra\u00dfenverkehr|A3|A5|A7|A66|B3|L3004|K812|RMV|RE30|S1|U4|12|X17|NVV|RB38|1|RT5|100|",
                texts(list.getChildAt(0)));
        // Tapping an identifier in the overview scrolls the list to that route's message.
        host.tap("RT5");

        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // After the jump, the RT5 message is the last row that is fully visible.
        View landed = layout.findViewByPosition(layout.findLastCompletelyVisibleItemPosition());
        assertTrue(texts(landed), texts(landed).startsWith("RT5|RT5 Kassel - Melsungen|"));
        // The footer has to be laid out first, because findViewByPosition returns null for a
        // position with no view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.waitSeconds(0.2);
        View footer = layout.findViewByPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(texts(footer), texts(footer).endsWith("Alle Angaben ohne Gew\u00e4hr.|"));
    }

    // 6. Refresh, resume, last tab

    @Test
    @Config(qualifiers = "de-rDE-w400dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshAndStaleResumeReloadAndLastTabIsKept() throws Exception {
        // Frames drawn as on a device: the refresh spinner's animation ends and calls the app back.
        ShadowView.setUseRealDrawTraversals(realDrawing = true);
        openTrafficTab();
        // Six minutes in the past, set on both pages so that each one counts as old data.
        long old = System.currentTimeMillis() - 6 * 60_000;
        loading(0).setInitializingTimestamp(old);
        loading(1).setInitializingTimestamp(old);

        // Pulled down on the shown page, "Favoriten".
        host.swipe(200, 200, 200, 790);
        host.waitSeconds(1);
        // Only the shown page reloads on the pull, so page 1 keeps the old timestamp.
        assertNotEquals(old, (long) loading(0).getInitializingTimestamp());
        assertEquals(old, (long) loading(1).getInitializingTimestamp());

        // Pausing and resuming the activity reloads the page whose timestamp is still old.
        host.activities.get(0).pause().resume();
        host.waitSeconds(1);
        assertNotEquals(old, (long) loading(1).getInitializingTimestamp());

        host.tap(" Alle Meldungen ");
        host.tap("navigation_news");
        host.tap("navigation_traffic");
        host.waitSeconds(1);
        // After leaving for the news tab and coming back, the pager is still on page 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    private AppHost host() throws Exception {
        // Created only once, so a host built earlier with dataWith, or used to seed preferences,
        // is kept.
        if (host == null) {
            host = new AppHost().startBackend().prepareDevice();
        }
        return host;
    }

    /** The start command's steps: onboarding, then the traffic tab. */
    private void openTrafficTab() throws Exception {
        // Stored because page() finds the pager through this activity.
        activity = host().launch(RootActivity.class);
        host.waitSeconds(2);
        host.passOnboarding();
        host.tap("navigation_traffic");
        host.waitSeconds(2);
    }

    private void storeFavourites(TransportRoute... routes) throws Exception {
        // Goes through host(), so the favourites are stored before the app launches.
        new TransportUserPreferenceManager(host().app).persistFavoriteTransportRoutes(Arrays.asList(routes));
    }

    private static TransportRoute route(TransportType type, TransportSource source, String identifier) {
        return new TransportRoute(type, source, identifier, "", null);
    }

    /** Page 0 "Favoriten", page 1 "Alle Meldungen". */
    private TransportMessagesView page(int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Takes the page's view from the pager adapter, not from the pager's children.
        return (TransportMessagesView) ((ExtendedPagerAdapter<?>) pager.getAdapter()).getView(position);
    }

    private DataLoadingManager loading(int position) {
        return page(position).getDataLoadingManager();
    }

    /** The shown texts of each laid-out row of a page's list. */
    private List<String> rows(int position) {
        RecyclerView list = page(position).findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        // Every item must have a laid-out view, which holds on the tall screen. On a short one
        // this assertion fails.
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private int infoIconResId(int position, int row) {
        RecyclerView list = page(position).findViewById(R.id.recyclerView);
        ViewGroup icon = list.getChildAt(row).findViewById(R.id.trafficMessageTypeSign);
        // The type sign's first child is the icon. Robolectric's shadow reports which drawable
        // resource it was created from.
        return shadowOf(((ImageView) icon.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Walks the views depth first and adds each visible TextView's text followed by "|", so a
     * header row gives "RMV|". A view that is not VISIBLE adds nothing, and neither do any of its
     * children. Buttons and other TextView subclasses count as text.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
