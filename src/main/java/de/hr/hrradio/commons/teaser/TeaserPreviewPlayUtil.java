/*
 * Plays at most one teaser preview at a time through a shared instance. togglePlayPause starts a
 * preview, or stops it when the same teaser is toggled again, and stopPlaying tears everything
 * down. Starting a preview stops the radio stream and registers for radio state changes, so the
 * radio starting again ends the preview. A video preview gets a PlayerView inserted into the
 * caller's view group, which stopPlaying removes again. The remembered teaser, parent view and
 * context are shared state that is cleared together on stop.
 */
package de.hr.hrradio.commons.teaser;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.PlayerView;

import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.StoryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.modules.mediaplayer.MediaPlayer;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;

import java.util.Date;

public class TeaserPreviewPlayUtil implements AudioPlaybackController.AudioPlaybackListener {

    /**
     * Created lazily by getInstance; the list adapter and the callers share this one instance, so
     * any of them can stop the current preview.
     */
    private static TeaserPreviewPlayUtil instance;

    private MediaPlayer mediaPlayer;
    /**
     * Set together with the parent view and context in startPlaying and cleared together in
     * stopPlaying. togglePlayPause compares this teaser by reference to tell a second tap from a
     * new one.
     */
    private PlayableTeaser currentPlayableTeaser;
    private ViewGroup currentParentView;
    private Context currentContext;

    public static TeaserPreviewPlayUtil getInstance() {
        if (instance == null)
            instance = new TeaserPreviewPlayUtil();

        return instance;
    }

    private TeaserPreviewPlayUtil() {
    }

    public void togglePlayPause(Context context, PlayableTeaser playableTeaser, ViewGroup parentView, int videoViewIndex, MediaPlayer.Listener mediaPlayerListener) {
        // Tapping teaser A while nothing plays starts A. Tapping A again stops it and starts
        // nothing. Tapping B while A plays stops A and then starts B. Because the comparison is by
        // reference, two equal but distinct teaser objects count as different.
        boolean startsPlayingNewTeaser = currentPlayableTeaser != playableTeaser;

        if (mediaPlayer != null) {
            stopPlaying();
        }

        if (startsPlayingNewTeaser) {
            startPlaying(context, playableTeaser, parentView, videoViewIndex, mediaPlayerListener);
        }
    }

    private void startPlaying(Context context, PlayableTeaser playableTeaser, ViewGroup parentView, int videoViewIndex, MediaPlayer.Listener mediaPlayerListener) {
        currentContext = context;
        currentPlayableTeaser = playableTeaser;
        currentParentView = parentView;

        // This runs even when playableTeaser is null, so the radio stream stops in that case too.
        handleRadioStreamAudio(context);

        if (playableTeaser != null) {
            // Wraps the caller's listener so that a preview reaching ENDING is torn down here
            // before the caller hears about it; date and time changes are not forwarded.
            MediaPlayer.Listener proxyListener = new MediaPlayer.Listener() {
                @Override
                public void stateChange(PlayerDevice.State state, MediaPlayer mediaPlayer) {
                    if (state == PlayerDevice.State.ENDING)
                        stopPlaying();

                    if (mediaPlayerListener != null)
                        mediaPlayerListener.stateChange(state, mediaPlayer);
                }

                @Override
                public void currentDateTimeChange(Date date, MediaPlayer mediaPlayer) {

                }
            };

            mediaPlayer = new MediaPlayer(context, proxyListener);
            mediaPlayer.prepare(playableTeaser.getMediaUrl(), true, null);

            // Anything not typed AUDIO is treated as video and gets a visible player view at
            // videoViewIndex inside parentView.
            if (playableTeaser.getPrimaryType() != PrimaryType.AUDIO) {
                PlayerView playerView = mediaPlayer.getPlayerView();

                addVideoViewToViewHierarchie(context, playerView, parentView, videoViewIndex);
            }
        }
    }

    private void handleRadioStreamAudio(Context context) {
        AudioPlaybackController audioPlaybackController = getAudioPlaybackController(context);

        if (audioPlaybackController != null) {
            audioPlaybackController.getAudioServiceUiConnector().stop();
            // Removing before adding keeps this object from being registered twice across repeated
            // starts.
            audioPlaybackController.removeListener(this);
            audioPlaybackController.addListener(this);

        }
    }

    private static void addVideoViewToViewHierarchie(Context context, PlayerView playerView, ViewGroup parentView, int videoViewIndex) {
        playerView.setBackgroundColor(context.getResources().getColor(R.color.black));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        playerView.setLayoutParams(layoutParams);

        parentView.addView(playerView, videoViewIndex);
    }

    /**
     * Does nothing when no player exists, which keeps the call on every list bind cheap. Otherwise
     * it releases the player, removes the first PlayerView found in the remembered parent,
     * unregisters from the radio controller and clears the shared state.
     */
    public void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.releaseRessources();
            mediaPlayer = null;

            Integer videoViewIndex = findExoPlayerViewIndex(currentParentView);

            if (videoViewIndex != null)
                currentParentView.removeViewAt(videoViewIndex);

            AudioPlaybackController audioPlaybackController = getAudioPlaybackController(currentContext);

            if (audioPlaybackController != null) {
                audioPlaybackController.removeListener(this);
            }

            currentParentView = null;
            currentPlayableTeaser = null;
            currentContext = null;
        }
    }

    /**
     * Returns the index of the first PlayerView child, or null when the parent holds none, as with
     * an audio preview.
     */
    private static Integer findExoPlayerViewIndex(ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            if (parentView.getChildAt(i) instanceof PlayerView)
                return i;
        }
        return null;
    }

    /**
     * The context must be an Activity whose application is MyApplication; any other context makes
     * these casts throw.
     */
    private AudioPlaybackController getAudioPlaybackController(Context context) {
        return ((MyApplication) ((Activity) context).getApplication()).getAudioPlaybackController();
    }

    @Override
    public void onPlayerStateChanged(PlayerDevice.State state, long timeOffsetToLive, boolean isLive, Integer sleepTime) {
        // When the radio stream starts playing, the preview is stopped so it does not keep playing
        // over the radio.
        if(state == PlayerDevice.State.PLAYING)
            stopPlaying();
    }

    @Override
    public void onTracksChanged(StationGroupedTracks stationGroupedTracks) {

    }

    @Override
    public void backToLive() {

    }

    /**
     * A StoryTeaser's lead video is chosen over its lead audio. A StoryTeaser with neither falls
     * through to the PlayableTeaser check, and any other teaser yields null, which the holders
     * pass on as no preview.
     */
    public static PlayableTeaser findPlayableTeaserPreview(TeaserBase teaserBase) {
        if (teaserBase instanceof StoryTeaser) {
            StoryTeaser storyTeaser = (StoryTeaser) teaserBase;

            if (storyTeaser.getTeaserLead() != null && storyTeaser.getTeaserLead().getVideo() != null) {
                return storyTeaser.getTeaserLead().getVideo();
            } else if (storyTeaser.getTeaserLead() != null && storyTeaser.getTeaserLead().getAudio() != null) {
                return storyTeaser.getTeaserLead().getAudio();
            }
        }

        if (teaserBase instanceof PlayableTeaser) {
            return (PlayableTeaser) teaserBase;
        }

        return null;
    }


}
