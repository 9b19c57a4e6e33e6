/*
 * Drives a first start against the test backend and checks the onboarding sheet from its opening
 * to the state it leaves behind. The first page greets the selected station. Its privacy text
 * holds a link that must send a view intent for the imprint web URL from the loaded service
 * config. Two "Weiter" taps page through the station-switch animation and the new-feature view,
 * and the last tap closes the sheet. After that, the stored onboarding flag is false, tracking is
 * allowed, and a second launch shows no further dialog.
 */
package de.hr.hrradio.base.view.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.hrradio.AppHost;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.radiostations.RadioStationManager;

/** First start: the onboarding sheet's three pages, its privacy link, and what closing it leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingDialogTest {

    /**
     * Assigned inside the test method and released by tearDown after each test.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void firstStartWalksThroughThreePagesThenAllowsTracking() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        host.launch(RootActivity.class);
        // The accept button's label appearing marks the sheet as shown; only then is the latest
        // recorded dialog inspected.
        host.waitUntil(() -> host.find("Akzeptieren und weiter") != null, 10);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof OnboardingDialog && sheet.isShowing());
        ViewPager pager = sheet.findViewById(R.id.viewPager);
        Button next = sheet.findViewById(R.id.nextButton);

        // The first page is the privacy disclaimer, and its headline ends with the title of the
        // station currently selected.
        DsgvoDisclaimerView disclaimer = (DsgvoDisclaimerView) page(pager);
        assertEquals("Willkommen bei " + RadioStationManager.getInstance().getSelectedStation().getTitle(),
                ((TextView) disclaimer.findViewById(R.id.headlineTextView)).getText().toString());
        // The link tap is captured, not followed: the browser intent must show up in the host's
        // recorded other intents with the imprint web URL as its data.
        tapLink(disclaimer.findViewById(R.id.dsgvoDeclarationText));
        String imprintWeb = ServiceUrlLoader.URL_CONFIG.getInfoDocuments().getImprintWeb();
        assertTrue(host.otherIntents.stream().anyMatch(browser ->
                Intent.ACTION_VIEW.equals(browser.getAction()) && imprintWeb.equals(browser.getDataString())));

        // Accepting moves to the second page, and the shared next button now reads "Weiter".
        host.tap("Akzeptieren und weiter");
        assertTrue(page(pager) instanceof StationSwitchAnimationView);
        assertEquals("Weiter", next.getText().toString());
        host.tap("Weiter");
        assertTrue(page(pager) instanceof NewFeatureIntroductionView);
        // A tap on the third, last page closes the sheet instead of paging on.
        host.tap("Weiter");

        assertFalse(sheet.isShowing());
        // The fallback true makes a missing entry fail, so the flag must have been written as
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("showOnboarding", true));
        assertTrue(((MyApplication) host.app).getTracking().isTrackingAllowed());
        // Waiting for a current fragment shows the relaunched activity is up; the shown-dialog
        // list then still holds only the first sheet.
        RootActivity again = host.launch(RootActivity.class);
        assertTrue(host.waitUntil(() -> again.getCurrentFragment() != null, 10));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private static Object page(ViewPager pager) {
        // Asks the adapter for the view at the pager's current index, so callers can test which
        // page type is showing.
        return ((ExtendedPagerAdapter<?>) pager.getAdapter()).getView(pager.getCurrentItem());
    }

    /** A finger on the middle of the text's link (text is measured only in native graphics). */
    private void tapLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // Uses the first link span in the text; the text is expected to hold at least one.
        URLSpan link = spanned.getSpans(0, spanned.length(), URLSpan.class)[0];
        // Midpoint of the span: a span from 10 to 30 gives offset 20.
        int offset = (spanned.getSpanStart(link) + spanned.getSpanEnd(link)) / 2;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // Window x of the view plus its left padding plus the horizontal position of that
        // character inside the layout.
        float x = at[0] + text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        // Middle of the line holding the offset, shifted by the view's window y and top padding.
        float y = at[1] + text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // A swipe that starts and ends on the same point acts as a tap there.
        host.swipe(x, y, x, y);
    }
}
