/*
 * Plays the live stream, opens the big player and checks time shifting through the status text. It
 * covers the 10 s and 60 s backward steps, a 10 s forward step, the live button, two quick 60 s
 * forward steps that return to live, and a jump from the timeline. playing reads the state and
 * live flag from a separate media controller on the service session. offset parses the shown shift
 * in seconds, and jumpTarget picks the timeline row to jump to. A listener on the app's playback
 * controller counts backToLive calls, which must be exactly one after the live button.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlaybackStateUtil;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;
import de.hr.hrradio.radio.timeline.view.TimelineAdapter;

/** Time shift: the big player's step and live buttons, and a jump from the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigPlayerControlsViewTest {

    /**
     * Matches the whole shift text with optional hours: "-01:05 zeitversetzt" gives no hour group,
     * and "-1:02:03 zeitversetzt" gives hour group "1".
     */
    private static final Pattern OFFSET = Pattern.compile("-(?:(\\d+):)?(\\d\\d):(\\d\\d) zeitversetzt");

    private AppHost host;
    /**
     * Set once the service is up; playing reads the playback state through it.
     */
    private MediaControllerCompat session;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void stepsLiveAndTimelineJumpShiftThePlayback() throws Exception {
        host = new AppHost().startBackend().prepareDevice().onboardingPassedBefore();
        host.launch(RootActivity.class);
        host.waitSeconds(2);
        session = new MediaControllerCompat(host.app, host.audioService.getSessionToken());
        AudioPlaybackController controller = ((MyApplication) host.app).getAudioPlaybackController();
        // A one-element array so the anonymous listener can count calls to a local.
        int[] backToLive = new int[1];
        controller.addListener(new AudioPlaybackController.AudioPlaybackListener() {
            @Override
            public void onPlayerStateChanged(PlayerDevice.State state, long offset, boolean isLive, Integer sleepTime) {
            }

            @Override
            public void onTracksChanged(StationGroupedTracks tracks) {
            }

            @Override
            public void backToLive() {
                backToLive[0]++;
            }
        });
        host.tap("playPauseIcon");
        // Starting from the mini player plays live, so playing(true) is the condition.
        assertTrue(host.waitUntil(() -> playing(true), 30));
        host.tap("currentTitle");
        TextView status = (TextView) host.find("statusTextView");
        assertEquals("LIVE", status.getText().toString());

        host.tap("step10BackwardButton");
        // A backward step leaves live, so both a non-live play state and a positive shown shift
        // are required.
        assertTrue(host.waitUntil(() -> playing(false) && offset(status) > 0, 20));
        long back10 = offset(status);
        host.tap("step60BackwardButton");
        // Waiting past back10 + 30 ensures the 60 s step has shown, not only the earlier value.
        assertTrue(host.waitUntil(() -> playing(false) && offset(status) > back10 + 30, 20));
        long back70 = offset(status);
        // The shown shift moves with the stream's 8 s segments.
        assertEquals(back10 + 60, back70, 12);
        // The wait bound back70 - 5 tells the new value from the old; the check then allows the
        // same 12 s segment slack.
        host.tap("step10ForwardButton");
        assertTrue(host.waitUntil(() -> playing(false) && offset(status) < back70 - 5, 20));
        assertEquals(back70 - 10, offset(status), 12);
        // While shifted, the big player offers the live button.
        assertNotNull(host.find("playLiveButton"));

        host.tap("playLiveButton");
        assertTrue(host.waitUntil(() -> playing(true), 20));
        host.waitSeconds(1);
        assertEquals("LIVE", status.getText().toString());
        assertNull(host.find("playLiveButton"));
        // Only the live button tap should have raised backToLive so far.
        assertEquals(1, backToLive[0]);

        // Two quick steps forward past the live end go back to live too.
        host.tap("step10BackwardButton");
        assertTrue(host.waitUntil(() -> playing(false) && offset(status) > 0, 20));
        host.find("step60ForwardButton").performClick();
        host.find("step60ForwardButton").performClick();
        assertTrue(host.waitUntil(() -> playing(true), 20));

        // On the timeline, the newest jumpable track before now is played from its start.
        host.tap("closeButton");
        // With the big player closed, the timeline list is reachable.
        RecyclerView timeline = (RecyclerView) host.find("recyclerView");
        TimelineAdapter adapter = (TimelineAdapter) timeline.getAdapter();
        // Rows may load late, so this waits until some row qualifies as a jump target.
        assertTrue(host.waitUntil(() -> jumpTarget(adapter.getRadioTimelineWrappers()) >= 0, 60));
        int position = jumpTarget(adapter.getRadioTimelineWrappers());
        Track track = adapter.getRadioTimelineWrappers().get(position).getRadioTrack();
        timeline.scrollToPosition(position);
        host.waitSeconds(0.5);
        View row = timeline.findViewHolderForAdapterPosition(position).itemView;
        // A track playing now is jumped to through its start control; earlier tracks through a tap
        // on their card.
        row.findViewById(track.getState() == Track.State.PRESENT ? R.id.jumpToTrackStart : R.id.cardView).performClick();
        assertTrue(host.waitUntil(() -> playing(false), 30));
        host.waitSeconds(1);
        // Seconds since the track began; a track that started 300 s ago expects a shown shift
        // between 270 and 300.
        long expected = (System.currentTimeMillis() - track.getStart()) / 1000;
        host.tap("currentTitle");
        // The stream's newest segment ends some seconds before now, and play starts a little later.
        long shown = offset((TextView) host.find("statusTextView"));
        assertTrue(expected + " ~ " + shown, shown <= expected && shown >= expected - 30);
        // The pause label shows the stream is playing.
        assertEquals("hr1 Stream pausieren", host.find("programDialContainer/playPauseIcon").getContentDescription());
        // The players show the track played now, the one jumped to.
        assertTrue(host.waitUntil(() -> track.getTitle().equals(((TextView) host.find("titleTextView")).getText().toString()), 10));
    }

    /**
     * True only while playing with the live flag equal to live, so playing(false) means playing
     * time-shifted.
     */
    private boolean playing(boolean live) {
        PlaybackStateCompat state = session.getPlaybackState();
        return state.getState() == PlaybackStateCompat.STATE_PLAYING && PlaybackStateUtil.extractIsLiveState(state) == live;
    }

    /** The row of the newest jumpable track that has begun and lasts long enough to check what plays, or -1. */
    private static int jumpTarget(List<RadioTimelineWrapper> rows) {
        // Returns the first match from index 0, so the order of the list decides which track is
        // chosen.
        for (int i = 0; i < rows.size(); i++) {
            Track track = rows.get(i).getRadioTrack();
            // Program-guide (EPG) rows and rows yet to come are skipped; 90_000 ms is the 90 s
            // minimum duration.
            if (track != null && track.isJumpable() && track.getType() != Track.Type.EPG
                    && track.getState() != Track.State.FUTURE && track.getDuration() >= 90_000) {
                return i;
            }
        }
        return -1;
    }

    /** The shown time shift in seconds, -1 when none is shown. */
    private static long offset(TextView status) {
        Matcher m = OFFSET.matcher(status.getText());
        // matches needs the whole text to fit, so "LIVE" gives -1.
        if (!m.matches()) {
            return -1;
        }
        long hours = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
        // "-1:02:03 zeitversetzt" gives 1 * 3600 + 2 * 60 + 3 = 3723 seconds.
        return hours * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
    }
}
