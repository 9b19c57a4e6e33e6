package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

/** The big player: the active track with its image, the station colours, the volume and sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigPlayerViewTest {

    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void miniPlayerOpensTheActiveTrackWithImageVolumeAndShare() throws Exception {
        host = new AppHost().startBackend().prepareDevice().onboardingPassedBefore();
        // The station manager's listener count before launch, which must be the same once the
        // activity is destroyed.
        int listeners = AppHost.stationListeners();
        RootActivity activity = host.launch(RootActivity.class);
        Station station = RadioStationManager.getInstance().getSelectedStation();
        // The service's track data for the station arrives after launch; until then there is no
        // active track.
        assertTrue(host.waitUntil(() -> activeTrack(station) != null, 20));

        host.tap("currentTitle");
        TextView title = (TextView) host.find("titleTextView");
        TextView artist = (TextView) host.find("design_bottom_sheet/artistTextView");
        // The big player fills in the title after opening, so this waits for it.
        assertTrue(host.waitUntil(() -> title.getText().toString().equals(activeTrack(station).getTitle()), 10));
        assertEquals(activeTrack(station).getArtistDisplayString(), artist.getText().toString());
        assertEquals("\u00A9 Platzhalter", ((TextView) host.find("trackImageCopyright")).getText().toString());
        ImageView image = (ImageView) host.find("trackImage");
        ImageView blurred = (ImageView) host.find("blurredArtistImage");
        assertTrue(host.waitUntil(() -> image.getDrawable() != null && blurred.getDrawable() != null, 20));
        // Behind the blurred artist image lies the station's link colour.
        assertEquals(activity.getColor(station.getLinkColor()), ((ColorDrawable) blurred.getBackground()).getColor());

        // Moving the slider to its end sets the music volume, and the volume keys move the slider.
        AudioManager audio = host.app.getSystemService(AudioManager.class);
        Slider slider = (Slider) host.find("materialSlider");
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        float y = at[1] + slider.getHeight() / 2f;
        // Dragging from the slider's middle to its right end, along its vertical centre, should
        // set the highest volume.
        host.swipe(at[0] + slider.getWidth() / 2f, y, at[0] + slider.getWidth(), y);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        host.volumeKey(AudioManager.ADJUST_LOWER);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Slider value = valueTo × volume / max, e.g. valueTo 100, volume 14 of max 15 gives
        // 93.33.
        assertEquals(slider.getValueTo() * volume / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getValue(), 0.01);

        host.tap("shareButton");
        // The share intent travels inside the last started intent's EXTRA_INTENT.
        Intent shared = host.otherIntents.get(host.otherIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(title.getText() + " - " + artist.getText(), shared.getStringExtra(Intent.EXTRA_TEXT));

        // Once the activity is gone, the station manager holds none of its listeners.
        host.activities.remove(0).pause().stop().destroy();
        assertEquals(listeners, AppHost.stationListeners());
    }

    private Track activeTrack(Station station) {
        TimeGroupedTracks tracks = ((MyApplication) host.app).getAudioPlaybackController()
                .getAudioServiceUiConnector().getCurrentTrackData(station.getId());
        // Null while the service holds no data for the station.
        return tracks == null ? null : tracks.getActiveTrack();
    }
}
