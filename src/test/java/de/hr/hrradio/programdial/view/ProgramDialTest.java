/*
 * Starts a stream with onboarding already passed, turns the dial by two stations and checks that
 * the selected station, the playing stream, the colours of the mini player, logo and tabs, and the
 * tab texts all follow. A MediaControllerCompat on the audio service's session token reads the
 * playback state, whose extras carry the station id. turnDial is public and static, and it turns a
 * count of stations into one horizontal swipe near the dial's top.
 */
package de.hr.hrradio.programdial.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

/** Switching the station with the dial while a stream plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramDialTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void turningTheDialSwitchesStationEverywhereAndPlaysItsStream() throws Exception {
        host = new AppHost().startBackend().prepareDevice().onboardingPassedBefore();
        RootActivity activity = host.launch(RootActivity.class);
        host.waitSeconds(2);
        MediaControllerCompat session = new MediaControllerCompat(host.app, host.audioService.getSessionToken());
        host.tap("playPauseIcon");
        // A stream must already play before the turn, so the later check shows a switch of
        // streams.
        assertTrue(host.waitUntil(() -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 30));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The third tab's text before the turn, which must differ afterwards.
        CharSequence hr1Tab = tabs.getTabAt(2).getText();

        // Two stations on from the starting selection is HR3.
        turnDial(host, 2);

        Station hr3 = RadioStationManager.getInstance().getSelectedStation();
        assertEquals(Station.StationID.HR3, hr3.getId());
        // Both conditions must hold together, so a state where the earlier stream is still playing
        // does not pass.
        assertTrue(host.waitUntil(() -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && session.getPlaybackState().getExtras().getSerializable("stationId") == Station.StationID.HR3, 30));
        host.waitSeconds(0.5);
        assertEquals("hr3 Livestream stoppen", host.find("programDialContainer/playPauseIcon").getContentDescription());
        int hr3Colour = activity.getColor(hr3.getLinkColor());
        // The play icon's parent carries the background colour, and that view's parent is the
        // MiniPlayerView.
        View miniPlayer = (View) host.find("programDialContainer/playPauseIcon").getParent();
        assertEquals(hr3, ((MiniPlayerView) miniPlayer.getParent()).getStation());
        assertEquals(hr3Colour, ((ColorDrawable) miniPlayer.getBackground()).getColor());
        assertEquals(activity.getColor(hr3.getPrimaryLogoColor()), ((ColorDrawable) host.find("stationLogoImageView").getBackground()).getColor());
        assertEquals(hr3Colour, tabs.getTabTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0));
        assertNotEquals(hr1Tab, tabs.getTabAt(2).getText());
    }

    /**
     * Opens the dial with a tap on the mini player's logo and turns it by a number of stations: a
     * finger moved from the top of the dial to the left by that many 15° steps, then released.
     */
    public static void turnDial(AppHost host, int stations) {
        host.tap("programDialContainer/stationLogo");
        // The dial is the container's first child.
        ProgramDial dial = (ProgramDial) ((ViewGroup) host.find("programDialContainer")).getChildAt(0);
        int[] at = new int[2];
        dial.getLocationInWindow(at);
        // The dial's circle: 1.085 times the width across, its centre below the view's bottom edge.
        int diameter = (int) (dial.getWidth() * 1.085);
        // Integer division halves the diameter. For a width of 400 px, the diameter is 434, half
        // of it is 217 and 434 / 3.29 is about 131.9, so the centre lies about 85 px below the
        // bottom edge.
        double centerY = at[1] + dial.getHeight() + diameter / 2 - diameter / 3.29;
        float x = at[0] + dial.getWidth() / 2f;
        // The touch starts 40 px below the dial's top, on its vertical centre line.
        float y = at[1] + 40;
        double angle = Math.toRadians(90 - stations * ProgramDialMathUtil.ANGLE_GAP);
        // A horizontal move of (centerY - y) / tan(90° - n·gap) sets the finger n·gap from
        // vertical around the centre. With 15° and two stations the angle is 60°, so a finger 300
        // px above the centre moves about 173 px left.
        host.swipe(x, y, (float) (x - (centerY - y) / Math.tan(angle)), y);
        host.waitSeconds(1);
    }
}
