/*
 * Opens the app, passes onboarding and goes to the More tab, then taps entries by their German
 * titles and checks where each one leads. The targets are DocumentWebActivity with its url from
 * ServiceUrlLoader.URL_CONFIG, intents for other apps collected by the host, the clipboard with a
 * toast, and the station switch help. assertOpensDocument goes back to the tab after each check,
 * so several entries can be tested in turn. One test switches to a wide mdpi screen to check the
 * list's side padding.
 */
package de.hr.hrradio.more.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.base.service.ServiceUrlConfig;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.base.view.onboarding.StationSwitchAnimationView;
import de.hr.hrradio.commons.document.DocumentWebActivity;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

/** The More tab's entries, on a screen tall enough to show all of them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h2000dp")
public class MoreFragmentTest {

    private AppHost host;
    private RootActivity activity;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void helpAndInformationOpenTheConfiguredDocumentsAndTheStationSwitchHelp() throws Exception {
        startOnMoreTab();
        ServiceUrlConfig config = ServiceUrlLoader.URL_CONFIG;
        Station station = RadioStationManager.getInstance().getSelectedStation();
        // The contact entry's title depends on the selected station, so it is read from the
        // preference keyed more.contact. plus the lower-case name of the station id; an id named X
        // gives more.contact.x.
        String contact = ((MoreFragment) activity.getCurrentFragment())
                .findPreference("more.contact." + station.getId().name().toLowerCase(Locale.ROOT)).getTitle().toString();

        assertOpensDocument("Häufige Fragen", config.getInfoDocuments().getFaq());
        assertOpensDocument("Regionale Streams", config.getInfoDocuments().getRegionalStreams());
        assertOpensDocument("Sleeptimer", config.getInfoDocuments().getSleeptimer());
        assertOpensDocument("Impressum", config.getInfoDocuments().getImprint());
        assertOpensDocument("Open-Source-Lizenzen", config.getInfoDocuments().getOpenSource());
        // The expected url is the config's contact document for the same station id.
        assertOpensDocument(contact, config.getContact().getForStation(station.getId()));
        host.tap("Sender wechseln");
        // The station switch help opens as its own activity and must show the animation's
        // headline.
        assertTrue(host.top() instanceof StationSwitchHelpActivity);
        assertNotNull(host.find(StationSwitchAnimationView.HEADLINE));
    }

    @Test
    public void feedbackOffersTheFormAMailAndCopyingTheAddress() throws Exception {
        startOnMoreTab();
        String email = ServiceUrlLoader.URL_CONFIG.getContactEmail();

        host.tap("Feedback zur App");
        host.tap("Kontaktformular");
        assertTrue(host.top() instanceof DocumentWebActivity);
        assertEquals(ServiceUrlLoader.URL_CONFIG.getInfoDocuments().getFeedbackForm(), host.top().getIntent().getStringExtra("url"));
        // Back returns to the More tab, where each feedback choice needs a new tap on Feedback zur
        // App.
        host.back();

        host.tap("Feedback zur App");
        host.tap("E-Mail an " + email);
        // Intents for other apps are collected in host.otherIntents, and the last one is the one
        // just sent.
        Intent mail = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL must hold exactly one address, the configured one.
        assertArrayEquals(new String[] {email}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        host.tap("Feedback zur App");
        host.tap("E-Mail in Zwischenablage kopieren");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(email, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(email + " in Zwischenablage kopiert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingPromoVersionAndBackgroundRestrictionEntry() throws Exception {
        startOnMoreTab();
        // The rating entry's title starts with the build flavor's station title.
        host.tap(RadioStationManager.getInstance().getStationForBuildFlavor().getTitle() + " App in Google Play bewerten");
        Intent rating = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals("com.android.vending", rating.getPackage());
        // The intent targets the Play Store app and names the app's own package in the id query
        // parameter.
        assertEquals(host.app.getPackageName(), rating.getData().getQueryParameter("id"));
        host.tap("Unsere Nachrichten-App");
        Intent promo = host.otherIntents.get(host.otherIntents.size() - 1);
        assertEquals("com.android.vending", promo.getPackage());
        assertEquals("play.google.com", promo.getData().getHost());

        assertNotNull(host.find("Version 2.7.6#264"));
        assertNull(host.find("Hinweis zur Hintergrundbeschränkung"));
        // The note is absent at first; background restriction is switched on only after start.
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setBackgroundRestricted(true);
        host.tap("navigation_news");
        // Leaving the tab and coming back makes it show the note.
        host.tap("navigation_more");
        assertNotNull(host.find("Hinweis zur Hintergrundbeschränkung"));
    }

    @Test
    @Config(qualifiers = "de-rDE-w1000dp-h1400dp-mdpi")
    public void onALargeScreenTheListIsCentred() throws Exception {
        startOnMoreTab();
        // The fragment's root view holds the padding, and mdpi makes one dp one pixel, so the
        // values compare directly in dp.
        View list = activity.getCurrentFragment().getView();
        // 1000dp wide: 100dp on either side leaves 800dp.
        assertEquals(100, list.getPaddingLeft());
        assertEquals(100, list.getPaddingRight());
    }

    private void startOnMoreTab() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        activity = host.launch(RootActivity.class);
        // Each test starts on the consent screen, accepts it and only then opens the More tab.
        host.waitUntil(() -> host.find("Akzeptieren und weiter") != null, 10);
        host.passOnboarding();
        host.tap("navigation_more");
    }

    private void assertOpensDocument(String entry, String url) {
        host.tap(entry);
        assertTrue(entry, host.top() instanceof DocumentWebActivity);
        // The entry's title is the failure message, so a failure names the entry.
        assertEquals(entry, url, host.top().getIntent().getStringExtra("url"));
        // Back to the More tab so the next entry can be tapped.
        host.back();
    }
}
