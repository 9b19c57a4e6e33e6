/*
 * Starts the app past onboarding, moves the program dial with ProgramDialTest.turnDial, and plays
 * a station whose stream is the Rhein-Main regional one. Picking Nordhessen in the big player's
 * regional sheet must store its id, relabel the button and restart playback on the Nordhessen
 * stream URL. Recreating the activity while the sheet is open must leave no sheet fragment behind.
 * playedStream reads the played URL through reflection into the audio service's player.
 */
package de.hr.hrradio.bigplayer.regiostream.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.modules.mediaplayer.MediaPlayer;
import de.hr.hrradio.programdial.view.ProgramDialTest;

/** Regional streams: chosen in the big player's sheet for hr3, stored, and played at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegioStreamSettingsDialogTest {

    /**
     * Assigned inside the test method and released by tearDown after each test.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void choosingARegioStreamStoresItAndRestartsTheStreamOnIt() throws Exception {
        host = new AppHost().startBackend().prepareDevice().onboardingPassedBefore();
        host.launch(RootActivity.class);
        host.waitSeconds(2);
        MediaControllerCompat session = new MediaControllerCompat(host.app, host.audioService.getSessionToken());
        ProgramDialTest.turnDial(host, 2);
        host.tap("playPauseIcon");
        assertTrue(host.waitUntil(() -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 30));
        // Before any choice, playback runs on the Rhein-Main stream.
        assertTrue(playedStream().endsWith("/stream/hr3-rm/live.m3u8"));
        host.tap("currentTitle");
        assertNotNull(host.find("regioStreamButton/Rhein-Main"));

        host.tap("regioStreamButton");
        host.tap("Nordhessen");

        // The choice is stored at once under the preference key, as its stream id.
        assertEquals("RS_NORDHESSEN", PreferenceManager.getDefaultSharedPreferences(host.app).getString("selectedRegioStreamId", null));
        assertNotNull(host.find("regioStreamButton/Nordhessen"));
        // Both conditions together require playback to have restarted on the new stream, not just
        // to continue playing.
        assertTrue(host.waitUntil(() -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && playedStream().endsWith("/stream/hr3-nh/live.m3u8"), 30));

        // Open while the activity is made anew (a rotation), the sheet closes instead of failing.
        host.tap("regioStreamButton");
        // Recreating the first activity while the sheet is open mimics a configuration change such
        // as a rotation.
        host.activities.get(0).recreate();
        host.waitSeconds(2);
        // The fragment is looked up by its tag in the activity now on top.
        assertNull(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("RegioStreamSettingsDialog"));
    }

    /** The URL the service's player plays. */
    private String playedStream() {
        // Reads the service's private field "player" and then that object's "mediaPlayer";
        // renaming either field breaks this helper.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(host.audioService, "player"), "mediaPlayer");
        ExoPlayer exoPlayer = player.getExoPlayer();
        // The URI of the media item the player currently holds.
        return exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }
}
