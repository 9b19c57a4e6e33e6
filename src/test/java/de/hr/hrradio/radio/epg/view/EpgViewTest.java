/*
 * Launches the app, passes onboarding and opens the Programm page, then checks its day strip and
 * programme list. The page is taken as the pager's second child, with the day strip and the list
 * found by id inside it. After yesterday's card is tapped, every listed programme must start on
 * that date and none may be live. The first row's time text and the chosen card's outline are also
 * checked. dayCard finds a laid-out card by its day label or by its visible date.
 */
package de.hr.hrradio.radio.epg.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.AppHost;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;

/** The "Programm" page from the start: 13 days with today centred, a chosen day's programmes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
public class EpgViewTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void dayChooserLoadsTheChosenDaysProgrammes() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        RootActivity activity = host.launch(RootActivity.class);
        host.waitSeconds(3);
        host.passOnboarding();
        host.tap(" Programm ");
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The Programm page is pager position 1.
        assertEquals(1, pager.getCurrentItem());
        ViewGroup page = (ViewGroup) pager.getChildAt(1);
        RecyclerView days = page.findViewById(R.id.dayRecyclerView);
        RecyclerView list = page.findViewById(R.id.recyclerView);

        // The adapter holds every day, while dayCard sees only the cards that are laid out.
        assertEquals(13, days.getAdapter().getItemCount());
        View today = dayCard(days, "Heute");
        // The tolerance is half a card, so today's centre must be within half a card of the
        // strip's centre; for a 400 px strip with 80 px cards, it must lie between 160 and 240.
        assertEquals(days.getWidth() / 2f, today.getLeft() + today.getWidth() / 2f, today.getWidth() / 2f);
        // Today's list must contain a programme marked live.
        assertTrue(((EpgAdapter) list.getAdapter()).getRadioProgramTeasers().stream().anyMatch(RadioProgramTeaser::isLive));

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date yesterday = calendar.getTime();
        // Tapped by its dd.MM text, as cards other than today show a date.
        host.tap(new SimpleDateFormat("dd.MM").format(yesterday));
        host.waitSeconds(2);

        List<RadioProgramTeaser> programmes = ((EpgAdapter) list.getAdapter()).getRadioProgramTeasers();
        assertFalse(programmes.isEmpty());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (RadioProgramTeaser programme : programmes) {
            // Compared as local date strings, so a programme starting on any other day fails.
            assertEquals(day.format(yesterday), day.format(new Date(programme.getStartingMs())));
            assertFalse(programme.isLive());
        }
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        // The time text joins start and end as HH:mm - HH:mm, for example 05:00 - 09:00.
        assertEquals(time.format(new Date(programmes.get(0).getStartingMs())) + " - " + time.format(new Date(programmes.get(0).getEndingMs())),
                ((TextView) first.findViewById(R.id.timeInfo)).getText().toString());
        // INVISIBLE rather than GONE, so the hidden label keeps its space.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.liveLabel).getVisibility());

        MaterialCardView chosen = dayCard(days, new SimpleDateFormat("dd.MM").format(yesterday));
        assertEquals(new DpPixelUtil(activity).dpToPx(3), chosen.getStrokeWidth());
        // The chosen card gets a 3 dp outline, converted to pixels, in hr1Link.
        assertEquals(activity.getColor(R.color.hr1Link), chosen.getStrokeColor());
        // Once another day is chosen, today's card has no outline.
        assertEquals(0, dayCard(days, "Heute").getStrokeWidth());
    }

    /** The shown day card with that text. */
    private static MaterialCardView dayCard(RecyclerView days, String text) {
        for (int i = 0; i < days.getChildCount(); i++) {
            MaterialCardView card = days.getChildAt(i).findViewById(R.id.dayCardView);
            // && binds tighter than ||, so a card matches on its day text alone, or on its date
            // text only while the date view is visible.
            if (text.equals(((TextView) card.findViewById(R.id.dayTextView)).getText().toString())
                    || card.findViewById(R.id.dateTextView).getVisibility() == View.VISIBLE
                    && text.equals(((TextView) card.findViewById(R.id.dateTextView)).getText().toString())) {
                return card;
            }
        }
        // Only laid-out children are searched, so a day scrolled out of the strip also ends here.
        throw new AssertionError("no day " + text);
    }
}
