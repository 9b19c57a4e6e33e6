/*
 * Starts the app past onboarding, plays the station and sets the sleep timer from the big player's
 * sheet. Choosing 5 minutes shows a countdown on the button, and "Aus" removes the countdown and
 * the session's sleep time. Choosing 1 minute and advancing the main looper by 60 s stops playback
 * and clears the countdown. Recreating the activity with the sheet open must leave no sheet
 * fragment. countdown finds the text the timer button shows.
 */
package de.hr.hrradio.bigplayer.sleeptimer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.service.PlaybackStateUtil;

/** The sleep timer: chosen in the big player's sheet, counted down on its button, stopping playback at zero. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SleepTimerSettingsDialogTest {

    /**
     * Assigned inside the test method and released by tearDown after each test.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void chosenMinutesCountDownOnTheButtonAndStopPlaybackAtZero() throws Exception {
        host = new AppHost().startBackend().prepareDevice().onboardingPassedBefore();
        host.launch(RootActivity.class);
        host.waitSeconds(2);
        MediaControllerCompat session = new MediaControllerCompat(host.app, host.audioService.getSessionToken());
        host.tap("playPauseIcon");
        assertTrue(host.waitUntil(() -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 30));
        host.tap("currentTitle");
        // Kept as one reference for the whole test; each countdown check searches inside it.
        ViewGroup button = (ViewGroup) host.find("sleepTimerButton");

        host.tap("sleepTimerButton");
        host.tap("5 Minuten");
        // A few seconds after choosing 5 minutes the button shows 04:5x, for example 04:58.
        assertTrue(host.waitUntil(() -> countdown(button) != null && countdown(button).matches("04:5\\d"), 10));
        host.tap("sleepTimerButton");
        host.tap("Aus");
        // Switching the timer off must hide the countdown and drop the sleep time from the
        // session's playback state.
        assertTrue(host.waitUntil(() -> countdown(button) == null, 10));
        assertNull(PlaybackStateUtil.extractSleepTime(session.getPlaybackState()));

        host.tap("sleepTimerButton");
        host.tap("1 Minuten");
        assertTrue(host.waitUntil(() -> countdown(button) != null && countdown(button).matches("00:5\\d"), 10));
        // Advances the main looper's clock by 60 s so the one-minute timer runs out without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(host.waitUntil(() -> session.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING, 10));
        host.waitSeconds(1);
        assertNull(countdown(button));
        // The play button's label shows the stream stopped.
        assertEquals("hr1 Livestream starten", host.find("programDialContainer/playPauseIcon").getContentDescription());

        // Open while the activity is made anew (a rotation), the sheet closes instead of failing.
        host.tap("sleepTimerButton");
        // Recreating the first activity while the sheet is open mimics a configuration change such
        // as a rotation.
        host.activities.get(0).recreate();
        host.waitSeconds(2);
        assertNull(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("SleepTimerSettingsDialog"));
    }

    /** The countdown the button shows, null when it shows none. */
    private static String countdown(View view) {
        // isShown needs the view and all its ancestors visible, so a hidden text gives null.
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText().toString() : null;
        }
        String found = null;
        // Depth-first over the children, stopping at the first visible text; a view with no text
        // below it gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && found == null; i++) {
            found = countdown(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
