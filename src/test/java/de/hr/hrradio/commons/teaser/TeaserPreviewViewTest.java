/*
 * Checks inline previews on News teaser cards taking turns with the radio, on the running app. The
 * radio is started first, then a story's lead audio is played and stopped, and the radio must end
 * up stopped. Next a lead video is started; it must show a PlayerView in the card, and restarting
 * the radio must stop it and remove the player. Helpers find a card's preview by its title and
 * read the play button's state icon and spinner, and waitUntil polls for asynchronous changes.
 */
package de.hr.hrradio.commons.teaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;

/** Inline previews on teaser cards, taking turns with the radio. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w400dp-h800dp")
public class TeaserPreviewViewTest {

    private AppHost host;

    @After
    public void tearDown() {
        // Stops any preview still playing before the host shuts down.
        TeaserPreviewPlayUtil.getInstance().stopPlaying();
        host.shutdown();
    }

    private boolean radioRunning() {
        return ((MyApplication) host.app).getAudioPlaybackController().isRunning();
    }

    /** The card's preview: image, (video,) then the play button: circle, state icon, spinner. */
    private TeaserPreviewView preview(String title) {
        // The preview is found among the children of the title view's parent, the card holding
        // that title.
        return (TeaserPreviewView) ((ViewGroup) host.find(title).getParent()).findViewById(R.id.teaserPreviewView);
    }

    private static View playButton(TeaserPreviewView preview) {
        // The play button is the preview's last child.
        return preview.getChildAt(preview.getChildCount() - 1);
    }

    private static boolean showsStop(TeaserPreviewView preview) {
        // Child 1 of the play button is the state icon. It shows stop when its background was
        // created from the stop drawable.
        ImageView icon = (ImageView) ((ViewGroup) playButton(preview)).getChildAt(1);
        return shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.ic_media_stop_36dp;
    }

    /**
     * Polls up to 100 times every 0.1 s, about 10 s, then asserts the condition with the given
     * description.
     */
    private void waitUntil(String what, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.waitSeconds(0.1);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void leadAudioAndVideoPlayInlineInTurnWithTheRadio() throws Exception {
        host = new AppHost().startBackend().prepareDevice();
        host.launch(RootActivity.class);
        host.waitSeconds(2);
        host.passOnboarding();
        host.tap("playPauseIcon");
        waitUntil("radio plays", this::radioRunning);
        host.tap("navigation_news");
        TeaserListViewTest.loaded(host, "newsTeaserList");

        // The story's lead audio: starting it stops the radio, the icon shows stop while it
        // plays; a second tap stops it.
        TeaserPreviewView audio = preview("Unwetter: Pegel am Main steigen weiter");
        assertEquals(View.VISIBLE, playButton(audio).getVisibility());
        assertFalse(showsStop(audio));
        playButton(audio).performClick();
        waitUntil("preview plays", () -> showsStop(audio));
        // The second tap stops the preview: the icon must leave stop and the spinner, child 2,
        // must be gone without waiting.
        playButton(audio).performClick();
        assertFalse(showsStop(audio));
        assertEquals(View.GONE, ((ViewGroup) playButton(audio)).getChildAt(2).getVisibility());
        waitUntil("radio stopped", () -> !radioRunning());

        // The story's lead video plays in the card's picture; starting the radio stops it.
        TeaserPreviewView video = preview("Sport: Heimsieg im letzten Moment");
        playButton(video).performClick();
        waitUntil("video plays", () -> showsStop(video));
        // While the video plays, a PlayerView sits just before the play button, as the
        // second-to-last child.
        assertTrue(video.getChildAt(video.getChildCount() - 2) instanceof PlayerView);
        host.tap("playPauseIcon");
        waitUntil("radio plays again", this::radioRunning);
        waitUntil("video stopped", () -> !showsStop(video));
        // Once the radio has stopped the video, no child of the preview may be a PlayerView.
        for (int i = 0; i < video.getChildCount(); i++) {
            assertFalse(video.getChildAt(i) instanceof PlayerView);
        }
    }
}
