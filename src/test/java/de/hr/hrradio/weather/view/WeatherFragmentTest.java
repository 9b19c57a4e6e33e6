/*
 * Robolectric tests of the weather tab that drive the app through an AppHost: each test launches
 * RootActivity, taps the weather navigation item and reads views by id or through host.find, then
 * compares the shown texts with the fixed forecast values. startOnWeatherTab reuses a host that a
 * test has already set up with changed data, or else creates one. tearDown shuts that host down
 * and resets the real-drawing flag that pullAndStaleResumeReload turns on. Expected weekday names
 * and the byline date are computed from the current date, so the tests pass on any day.
 */
package de.hr.hrradio.weather.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.weather.view.forecast.WeatherOverview;

/** The weather tab from the start, on the stand-in's forecast (stubs/data/weather.json). */
@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
        // The draw-traversal flag is set through a static method, so it is cleared here to keep
        // later tests on the default drawing.
        if (ShadowView.useRealGraphics()) {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    private RootActivity startOnWeatherTab() throws Exception {
        // A host preset by the test, for example one built with dataWith, is kept so that its
        // changed data reaches the app.
        host = (host != null ? host : new AppHost()).startBackend().prepareDevice();
        RootActivity activity = host.launch(RootActivity.class);
        // The waits give the activity time to start, and then the weather tab time to load, before
        // anything is tapped or read.
        host.waitSeconds(2);
        host.passOnboarding();
        host.tap("navigation_weather");
        host.waitSeconds(2);
        return activity;
    }

    /** The visible texts under a view, in drawing order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Views that are not VISIBLE are skipped along with all of their children. A TextView
        // counts as a leaf, and any other non-group view adds nothing.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String weekday(int days) {
        // weekday(2) is the German name of the day after tomorrow in upper case, which is how the
        // trend days are labelled.
        return LocalDate.now().plusDays(days).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN)
                .toUpperCase();
    }

    @Test
    public void showsForecastOfStoredCity() throws Exception {
        RootActivity activity = startOnWeatherTab();

        View iconLayout = activity.findViewById(R.id.iconLayout);
        // Each day block reads label, high, low and then icon descriptions. Today and tomorrow
        // have three descriptions each, while each trend day has one.
        assertEquals(Arrays.asList(
                "HEUTE", "22°", "11°", "teils wolkig, teils neblig trüb", "wechselnd wolkig mit Schauern",
                "wechselnd wolkig mit starken Regenschauern",
                "MORGEN", "21°", "10°", "wechselnd wolkig mit Schauern und Gewitter",
                "wechselnd wolkig mit Regen und Gewitter", "wechselnd wolkig mit Schnee-Regenschauern",
                weekday(2), "23°", "12°", "leichter Schneefall",
                weekday(3), "24°", "13°", "wechselnd wolkig mit Regen und Gewitter"), texts(iconLayout));
        // Each of the five icon slots must have loaded a drawable into its inner weatherIcon view.
        for (int id : new int[] {R.id.ivMorningIcon, R.id.ivMiddayIcon, R.id.ivEveningIcon, R.id.ivTrendIcon,
                R.id.ivExtendedTrendIcon}) {
            assertNotNull(((ImageView) iconLayout.findViewById(id).findViewById(R.id.weatherIcon)).getDrawable());
        }
        assertEquals("Frankfurt", ((TextView) host.find("weatherCitySpinner").findViewById(R.id.textView)).getText());
        assertEquals("Wettervorhersage Rhein-Main", ((TextView) host.find("weatherOverviewSubtitle")).getText());
        assertTrue(((TextView) host.find("weatherOverviewRegionText")).getText().toString()
                .startsWith("Viel Sonnenschein und nur wenige Wolken."));
        // The date is written as two-digit day, month and year joined by dots, the form the byline
        // uses.
        String today = String.format("%1$td.%1$tm.%1$ty", LocalDate.now());
        // The dots are escaped so they match only literal dots. The time must end in :00 or :30,
        // since the update time is given to the half hour.
        assertTrue(((TextView) host.find("weatherOverviewByline")).getText().toString()
                .matches("Aktualisiert am " + today.replace(".", "\\.") + " um \\d\\d:[03]0"));
    }

    @Test
    public void missingForecastOrDaysLeaveTheirLinesEmpty() throws Exception {
        // The template is read relative to the working directory, so the test must run from the
        // project directory.
        JSONObject weather = new JSONObject(Files.readString(Path.of("stubs/data/weather.json")));
        // The city under key hef is removed; the later steps expect Bad Hersfeld to be the city
        // left without a forecast.
        weather.getJSONObject("cities").remove("hef");
        // Removing days[2] leaves three day entries. The third is still labelled weekday(2),
        // because day names follow the position in the array.
        weather.getJSONArray("days").remove(2);
        // The host is built with the changed file before startOnWeatherTab, which then reuses it.
        host = new AppHost().dataWith("weather.json", weather.toString());
        RootActivity activity = startOnWeatherTab();

        // No trend day: today, tomorrow and the extended trend are shown.
        List<String> shown = texts(activity.findViewById(R.id.iconLayout));
        // The list itself is the failure message, so a mismatch shows what was actually drawn.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("HEUTE", "MORGEN", weekday(2))));

        // Bad Hersfeld has no forecast.
        host.tap("Frankfurt");
        host.tap("Bad Hersfeld");
        host.waitSeconds(0.5);
        assertEquals("Bad Hersfeld", ((TextView) host.find("weatherCitySpinner").findViewById(R.id.textView)).getText());
        // Without a forecast the HEUTE line is not shown, although the city name still changes.
        assertFalse(texts(activity.findViewById(R.id.iconLayout)).contains("HEUTE"));
    }

    @Test
    public void chosenCityIsShownAndRemembered() throws Exception {
        RootActivity activity = startOnWeatherTab();

        host.tap("Frankfurt");
        // The list's title is a header view, so it is found on the list rather than in the city
        // rows.
        assertEquals("Stadt auswählen..", ((TextView) host.find("dialogplus_list").findViewById(R.id.textView)).getText());
        ListView list = (ListView) host.find("dialogplus_list");
        // The wrapped adapter leaves out the header, so the count and the positions cover only
        // cities.
        ListAdapter cities = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cities.getCount(); i++) {
            names.add(((TextView) cities.getView(i, null, list).findViewById(R.id.titleTextView)).getText().toString());
        }
        assertEquals(Arrays.asList("Bad Hersfeld", "Darmstadt", "Frankfurt", "Fulda", "Gießen", "Kassel",
                "Korbach", "Marburg", "Michelstadt", "Wiesbaden"), names);

        host.tap("Darmstadt");
        host.waitSeconds(0.5); // the sheet's out-animation
        // After the animation the sheet is removed, so it can no longer be found.
        assertNull(host.find("dialogplus_list"));
        assertEquals("Wettervorhersage Südhessen", ((TextView) host.find("weatherOverviewSubtitle")).getText());
        assertEquals(Arrays.asList("HEUTE", "23°", "11°"), texts(activity.findViewById(R.id.iconLayout)).subList(0, 3));

        // The next start shows the chosen city.
        host.activities.remove(0).pause().stop().destroy();
        // Onboarding is not repeated here; the second launch goes straight to the weather item.
        activity = host.launch(RootActivity.class);
        host.waitSeconds(2);
        host.tap("navigation_weather");
        host.waitSeconds(2);
        assertEquals("Darmstadt", ((TextView) host.find("weatherCitySpinner").findViewById(R.id.textView)).getText());
        assertTrue(((TextView) host.find("weatherOverviewRegionText")).getText().toString()
                .startsWith("Heiter bis wolkig, im Odenwald"));
    }

    /** Pulling needs Android's real drawing: the spinner reports the pull when its animation ends. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullAndStaleResumeReload() throws Exception {
        // This must be set before launch so that the first layout already uses real drawing.
        ShadowView.setUseRealDrawTraversals(true);
        RootActivity activity = startOnWeatherTab();
        WeatherOverview overview = activity.findViewById(R.id.weatherOverview);
        Long firstLoad = overview.getDataLoadingManager().getInitializingTimestamp();
        View shown = activity.findViewById(R.id.contentContainerTodayAndTomorrow);

        int height = activity.getWindow().getDecorView().getHeight();
        // The swipe is a vertical drag from one fifth to four fifths of the window height. With a
        // height of 1920 px it runs from y 384 to y 1536 at x 100.
        host.swipe(100, height / 5, 100, height * 4 / 5);
        host.waitSeconds(1);
        Long pulled = overview.getDataLoadingManager().getInitializingTimestamp();
        assertTrue(pulled > firstLoad);
        // A reload replaces the content container, so the old view instance is no longer the one
        // found by id.
        assertNotEquals(shown, activity.findViewById(R.id.contentContainerTodayAndTomorrow));

        // Back within the stale limit: the shown data stays.
        host.activities.get(0).pause().resume();
        host.waitSeconds(1);
        // The timestamp is unchanged, which shows that no new load began on this resume.
        assertEquals(pulled, overview.getDataLoadingManager().getInitializingTimestamp());

        // Back after the stale limit: the data is loaded again.
        overview.getDataLoadingManager().setInitializingTimestamp(
                pulled - (ViewConstants.DATA_STALE_LIMIT_IN_MIN + 1) * 60_000L);
        host.activities.get(0).pause().resume();
        host.waitSeconds(1);
        assertTrue(overview.getDataLoadingManager().getInitializingTimestamp() > pulled);
    }
}
