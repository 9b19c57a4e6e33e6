/*
 * Plays and stops the station stream from the mini player, the big player and the notification. A
 * second controller on the service session records each playback state in order. Playing must pass
 * through buffering, put the mini player's title and artist into the session metadata (with art)
 * and the foreground notification, and offer a Stop action. Stopping from the big player must end
 * foreground mode, give up audio focus and leave a notification whose action reads Play. The
 * notification's first action then starts and stops playback again.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.base.view.RootActivity;

/** Play and stop: the mini player and the big player drive the stream through the service's session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioServiceTest {

    /**
     * Assigned inside the test method and released by tearDown after each test.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void playButtonsStartAndStopTheStationStreamWithNotificationAndMetadata() throws Exception {
        host = new AppHost().startBackend().prepareDevice().onboardingPassedBefore();
        host.launch(RootActivity.class);
        host.waitSeconds(2);
        // A second controller on the session, as the system's media controls hold one.
        MediaControllerCompat session = new MediaControllerCompat(host.app, host.audioService.getSessionToken());
        // Filled by the callback in the order the states arrive.
        List<Integer> states = new ArrayList<>();
        session.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }
        });

        host.tap("playPauseIcon");
        assertTrue(host.waitUntil(() -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 30));
        // Buffering must occur before the first playing state; the failure message prints the
        // whole list.
        assertTrue(states.toString(), states.indexOf(PlaybackStateCompat.STATE_BUFFERING) >= 0
                && states.indexOf(PlaybackStateCompat.STATE_BUFFERING) < states.indexOf(PlaybackStateCompat.STATE_PLAYING));
        assertEquals("hr1 Livestream stoppen", host.find("playPauseIcon").getContentDescription());

        // Session metadata and the foreground notification show the track of the mini player.
        TextView title = (TextView) host.find("currentTitle");
        TextView artist = (TextView) host.find("currentArtist");
        // Metadata can arrive after playback starts, so this waits for a title matching the mini
        // player and for artwork.
        assertTrue(host.waitUntil(() -> host.sessionMetadata != null
                && title.getText().toString().equals(host.sessionMetadata.getString(MediaMetadata.METADATA_KEY_TITLE))
                && host.sessionMetadata.getBitmap(MediaMetadata.METADATA_KEY_ART) != null, 20));
        assertEquals(artist.getText().toString(), host.sessionMetadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        ShadowService service = shadowOf(host.audioService);
        assertFalse(service.isForegroundStopped());
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // The notification the service posts under its fixed id.
        Notification notification = shadowOf(notifications).getNotification(AudioStreamNotificationManager.NOTIFICATION_ID);
        assertEquals(title.getText().toString(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(artist.getText().toString(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("LIVE", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // While playing, the first notification action is Stop.
        assertEquals("Stop", notification.actions[0].title.toString());

        // The big player follows and stops the stream.
        host.tap("currentTitle");
        assertEquals("hr1 Livestream stoppen", host.find("playButton").getContentDescription());
        assertEquals("LIVE", ((TextView) host.find("statusTextView")).getText().toString());
        host.tap("playButton");
        assertTrue(host.waitUntil(() -> session.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING, 10));
        host.waitSeconds(1);
        assertEquals("hr1 Livestream starten", host.find("playButton").getContentDescription());
        assertEquals("hr1 Livestream starten", host.find("programDialContainer/playPauseIcon").getContentDescription());
        // Stopping ends foreground mode, yet the notification below is still posted.
        assertTrue(service.isForegroundStopped());
        // Stopped, the app gives the audio focus back.
        assertNotNull(shadowOf(host.audioService.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusRequest());
        notification = shadowOf(notifications).getNotification(AudioStreamNotificationManager.NOTIFICATION_ID);
        assertNotNull(notification);
        // Once stopped, the same first action slot offers Play.
        assertEquals("Play", notification.actions[0].title.toString());

        // The notification's actions play and stop it too.
        notification.actions[0].actionIntent.send();
        assertTrue(host.waitUntil(() -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 30));
        host.waitSeconds(1);
        notification = shadowOf(notifications).getNotification(AudioStreamNotificationManager.NOTIFICATION_ID);
        assertEquals("Stop", notification.actions[0].title.toString());
        notification.actions[0].actionIntent.send();
        // The Stop action sent last must end playback again.
        assertTrue(host.waitUntil(() -> session.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING, 10));
    }
}
