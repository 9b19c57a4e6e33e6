package de.hr.hrradio.commons.playlist.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.controller.AudioServiceUiConnector;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;

/** The playlist push from the start: websocket → track manager → playback state → mini and big player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
public class TrackPushReceiverTest {

    /**
     * Created in the test and shut down after each run.
     */
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void pushedPlaylistsReachPlaybackStateMiniPlayerAndBigPlayer() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        RootActivity activity = host.launch(RootActivity.class);
        // Gives the app four seconds for the first pushes to arrive before the track data is read.
        host.waitSeconds(4);
        host.passOnboarding();

        // The connector holds the current TimeGroupedTracks for each station.
        AudioServiceUiConnector connector = ((MyApplication) activity.getApplication())
                .getAudioPlaybackController().getAudioServiceUiConnector();
        // Nothing plays, so the states follow the clock shifted by the default stream delay.
        long heardNow = System.currentTimeMillis() - 25000;
        // Every station must have track data, not just the selected one.
        for (Station.StationID id : Station.StationID.values()) {
            TimeGroupedTracks tracks = connector.getCurrentTrackData(id);
            // The station's name is the failure message, so a failing run names the station.
            assertNotNull(id.name(), tracks);
            for (Track track : tracks.getAllTracksDesc()) {
                // The stand-in's jingles are of a type the app does not know.
                assertNotEquals(Track.Type.UNKNOWN, track.getType());
                assertNotEquals("Senderkennung", track.getTitle());
                if (track.getType() == Track.Type.MUSIC) {
                    // On HR2 the expected string is the composer and the artist joined by " · ",
                    // e.g. "Bach · Ensemble". On the other stations it is the artist alone.
                    String artist = id == Station.StationID.HR2 ? track.getComposer() + " · " + track.getArtist() : track.getArtist();
                    assertEquals(artist, track.getArtistDisplayString());
                }
                // Pushed previous and current tracks have reliable time codes, next ones (not begun) not.
                if (track.getType() == Track.Type.NEWS || track.getType() == Track.Type.TRAFFIC) {
                    // A news or traffic item must either lie in the future or be jumpable.
                    assertTrue(track.toString(), track.getState() == Track.State.FUTURE || track.isJumpable());
                    // A news or traffic item that starts after the current time must not be
                    // jumpable.
                    assertTrue(track.toString(), track.getStart() <= System.currentTimeMillis() || !track.isJumpable());
                }
            }
            Track active = tracks.getActiveTrack();
            assertEquals(Track.State.PRESENT, active.getState());
            // The active track must contain heardNow, with up to 5000 ms allowed past its end. A
            // track ending at heardNow-3000 still passes; one ending at heardNow-6000 fails.
            assertTrue(active + " at " + heardNow, active.getStart() <= heardNow && heardNow <= active.getEnd() + 5000);
        }

        // The mini player's currentTitle and currentArtist views must show HR1's active track.
        Track active = connector.getCurrentTrackData(Station.StationID.HR1).getActiveTrack();
        assertEquals(active.getTitle(), ((TextView) host.find("currentTitle")).getText().toString());
        assertEquals(active.getArtistDisplayString(), ((TextView) host.find("currentArtist")).getText().toString());

        host.tap("currentTitle");
        // The active track is read again after the tap because it may have moved on while the big
        // player opened.
        active = connector.getCurrentTrackData(Station.StationID.HR1).getActiveTrack();
        // The big player is in the top window, so its views are looked up there by resource id.
        View bigPlayer = host.topWindow();
        assertEquals(active.getTitle(), ((TextView) bigPlayer.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(active.getArtistDisplayString(), ((TextView) bigPlayer.findViewById(R.id.artistTextView)).getText().toString());
    }
}
