/*
 * Builds the volume slider on its own and raises the music volume one key step at a time from 1 to
 * the maximum. After each step it checks that the stream reached exactly that volume and that the
 * slider shows the same fraction of its range.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
import android.view.ContextThemeWrapper;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.R;

/** The volume slider mirrors the music volume without changing it. */
@RunWith(RobolectricTestRunner.class)
public class VolumeSeekBarSyncerTest {

    @Test
    public void volumeKeysReachEveryVolumeAndTheSliderFollows() {
        AppHost host = new AppHost();
        VolumeSlider volumeSlider = new VolumeSlider(new ContextThemeWrapper(host.app, R.style.AppTheme));
        Slider slider = volumeSlider.findViewById(R.id.materialSlider);
        AudioManager audio = host.app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting at 1 makes the first raise land on 2, where the loop begins.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        for (int volume = 2; volume <= max; volume++) {
            host.volumeKey(AudioManager.ADJUST_RAISE);
            assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            // The slider shows the fraction volume / max of its range: with valueTo 100 and max
            // 15, volume 3 expects 20.
            assertEquals(slider.getValueTo() * volume / max, slider.getValue(), 0.01);
        }
    }
}
