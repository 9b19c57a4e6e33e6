/*
 * Full player card for one station, built on the mini-player base: it adds play/pause, play-live,
 * a buffering spinner and ticker text for the current artist and title. During construction it
 * registers a listener with the playback controller. Player-state callbacks swap the play/pause
 * image, its spoken description and the play-live icon, and track callbacks update the ticker text
 * when the active track changes. Which controls a callback may make visible depends on the display
 * state set by the show methods, and releaseRessources removes the listener again.
 */
package de.hr.hrradio.programdial.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.TickerTextView;
import de.hr.hrradio.commons.uicommons.TouchActionAnimator;
import de.hr.hrradio.commons.uicommons.util.AnimationUtil;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;
import de.hr.hrradio.commons.uicommons.util.StringUtil;

public class PlayerView extends MiniPlayerView {

    private final AudioPlaybackController audioPlaybackController;
    private ProgressBar progressBar;
    private ImageView playPauseIcon;
    private TickerTextView currentArtist;
    private TickerTextView currentTitle;
    private ImageView playLiveIcon;
    /**
     * Records whether the play-live icon is shown in mini mode. Only showPlayLive and hidePlayLive
     * change it, and showAsMiniPlayer reads it.
     */
    private boolean showPlayLive = false;
    /**
     * Recorded once from the title's end margin. narrowMarginEnd is that value plus 92 pixels and
     * is used while the play-live icon is visible.
     */
    private Integer standardMarginEnd;
    private Integer narrowMarginEnd;
    private AudioPlaybackController.AudioPlaybackListener audioPlaybackListener;

    public PlayerView(Context context, Station station, AudioPlaybackController audioPlaybackController) {
        super(context, station);
        this.station = station;
        this.audioPlaybackController = audioPlaybackController;

        // The base constructor has already run initSpecialFeatures through its own init. This
        // second init binds the click handlers and the listener, which need
        // audioPlaybackController, now that it is assigned.
        init();
    }

    private void init() {
        initSpecialFeatures();

        initPlayPauseIcon();

        initPlayLiveIcon();

        initProgressBar();

        initAudioServiceCallback();

        // Passing null clears both ticker texts and sets the title constraints for an empty
        // artist.
        updateCurrentTrack(null);

        // Goes through the overridden setBackgroundColor, so the container gets the link color.
        setBackgroundColor(getContext().getResources().getColor(station.getLinkColor()));

        setCardElevation(0f);
    }

    /**
     * Runs twice per instance, once from the base constructor and once from this class's init. The
     * lookups are repeatable, and initMarginEnd records the margin only the first time.
     */
    @Override
    protected void initSpecialFeatures() {
        playPauseIcon = findViewById(R.id.playPauseIcon);
        playLiveIcon = findViewById(R.id.playLiveIcon);
        currentArtist = findViewById(R.id.currentArtist);
        currentTitle = findViewById(R.id.currentTitle);
        progressBar = findViewById(R.id.progressBar);
        initMarginEnd(currentTitle, 92);
    }

    private void initPlayPauseIcon() {
        playPauseIcon.setColorFilter(getContext().getResources().getColor(station.getLinkColor()));

        playPauseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                audioPlaybackController.togglePlayPause();
            }
        });

        new TouchActionAnimator(playPauseIcon, TouchActionAnimator.SCALE_SIZE_BUTTON);
    }

    private void initPlayLiveIcon() {
        playLiveIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);

        playLiveIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                audioPlaybackController.playLive();
            }
        });

        new TouchActionAnimator(playLiveIcon, TouchActionAnimator.SCALE_SIZE_BUTTON);
    }

    private void initProgressBar() {
        hideProgressBar();
        // mutate gives this bar its own drawable state, so the white tint does not reach other
        // bars sharing the drawable. The tinted drawable is also set as the progress drawable.
        Drawable progressDrawable = progressBar.getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressDrawable);

        // The bar takes the play/pause icon's place while buffering, so a tap on it also toggles
        // playback.
        progressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                audioPlaybackController.togglePlayPause();
            }
        });
    }

    private void initAudioServiceCallback() {

        Log.i(LOG_TAG, "initAudioServiceCallback for " + station.getId());

        audioPlaybackListener = new AudioPlaybackController.AudioPlaybackListener() {
            @Override
            public void onPlayerStateChanged(PlayerDevice.State state,
                                             long timeOffsetToLive,
                                             boolean isLiveStreamActivated,
                                             Integer sleepTimeSeconds) {

                // Only the state and the live flag are used; the offset to live and the sleep
                // timer are ignored here.
                handlePlayerState(state, isLiveStreamActivated);
            }

            @Override
            public void onTracksChanged(StationGroupedTracks stationGroupedTracks) {

                handleTracksChange(stationGroupedTracks);
            }

            @Override
            public void backToLive() {
                // not needed in this listener instance
            }
        };

        // The controller keeps this listener, and through it this view, until releaseRessources
        // removes it.
        audioPlaybackController.addListener(audioPlaybackListener);
    }

    private void updatePlayPauseIconColor() {
        // Uses the globally selected station's link color, not this view's station.
        playPauseIcon.setColorFilter(getContext().getResources().getColor(RadioStationManager.getInstance().getSelectedStation().getLinkColor()));
    }

    public void hidePlayPauseIcon() {
        playPauseIcon.setVisibility(View.GONE);
        playPauseIcon.setBackgroundColor(getContext().getResources().getColor(RadioStationManager.getInstance().getSelectedStation().getLinkColor()));
    }

    public void showPlayPauseIcon() {
        // Restores the circle background that hidePlayPauseIcon replaced, then fades the icon in.
        playPauseIcon.setBackground(getContext().getDrawable(R.drawable.bg_circle));
        AnimationUtil.fadeIn(playPauseIcon, 600, 100);
    }

    private void updateCurrentTrack(Track currentTrack) {
        // Skips repeated reports of the same track, so the ticker text and constraints are not
        // reset.
        if(isTrackEqualsToCurrentTrack(currentTrack)) {
            return;
        }

        if(currentTrack != null) {
            currentTitle.setText(currentTrack.getTitle());
            currentArtist.setText(currentTrack.getArtistDisplayString());
        } else {
            // A missing track clears the texts instead of keeping the last ones.
            currentTitle.setText("");
            currentArtist.setText("");
        }

        // Rerun after every text change, because the title's bottom anchor depends on whether the
        // artist is empty.
        adjustTitleConstraints();
    }

    private boolean isTrackEqualsToCurrentTrack(Track currentTrack) {
        if(currentTrack == null) {
            // Null never counts as equal, so a null track always reaches the clearing branch.
            return false;
        }

        boolean isEqualsTiteOrCurrentTitleNotExisting = StringUtil.isEqual(currentTitle.getText(), currentTrack.getTitle());
        boolean isEqualsArtistOrCurrentArtistNotExisting = StringUtil.isEqual(currentArtist.getText(), currentTrack.getArtistDisplayString());

        return isEqualsTiteOrCurrentTitleNotExisting && isEqualsArtistOrCurrentArtistNotExisting;
    }

    private void adjustTitleConstraints() {
        ConstraintSet constraints = new ConstraintSet();
        // Cloning keeps all the container's other constraints; only the title's bottom anchor is
        // replaced.
        constraints.clone(container);

        if(currentArtist.getText() == null || currentArtist.getText().toString().isEmpty()) {
            constraints.clear(R.id.currentTitle, ConstraintSet.BOTTOM);
            // With no artist, the title drops to the container bottom with a 5 dp margin and takes
            // the artist's space. Otherwise it sits directly on top of the artist line.
            constraints.connect(R.id.currentTitle, ConstraintSet.BOTTOM, R.id.container, ConstraintSet.BOTTOM, DpPixelUtil.dpToPx(5));
        } else {
            constraints.clear(R.id.currentTitle, ConstraintSet.BOTTOM);
            constraints.connect(R.id.currentTitle, ConstraintSet.BOTTOM, R.id.currentArtist, ConstraintSet.TOP, 0);
        }

        constraints.applyTo(container);
    }

    @Override
    public void showAsMiniPlayer() {
        state = State.MINI;
        playPauseIcon.setVisibility(View.VISIBLE);
        // Restores the play-live icon from the remembered flag, because the sibling states hid the
        // icon without clearing the flag.
        playLiveIcon.setVisibility(showPlayLive ? View.VISIBLE : View.GONE);
        currentTitle.setVisibility(View.VISIBLE);
        currentArtist.setVisibility(View.VISIBLE);
        stationLogo.setVisibility(View.VISIBLE);
        // Ticker scrolling runs only in mini mode and starts with a startDelay of 3000; both
        // sibling states stop it.
        startMarqueeForMiniPlayer();
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    @Override
    public void showAsSelectedSibling() {
        // A sibling shows at most the logo, so a running buffering spinner is hidden as well.
        hideProgressBar();
        state = State.SELECTED_SIBLING;
        playPauseIcon.setVisibility(View.GONE);
        playLiveIcon.setVisibility(View.GONE);
        currentTitle.setVisibility(View.GONE);
        currentArtist.setVisibility(View.GONE);
        stationLogo.setVisibility(View.VISIBLE);
        stopMarqueeForMiniPlayer();
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    private void initMarginEnd(View view, int extra) {
        // The guard keeps the first measured margin, so later calls such as the second
        // initSpecialFeatures pass leave it alone. An end margin of 16 gives a narrowMarginEnd of
        // 108.
        if(standardMarginEnd == null) {
            standardMarginEnd = ((MarginLayoutParams) view.getLayoutParams()).getMarginEnd();
            narrowMarginEnd = standardMarginEnd + extra;
        }
    }

    @Override
    public void showAsSibling() {
        hideProgressBar();
        state = State.SIBLING;
        playPauseIcon.setVisibility(View.GONE);
        playLiveIcon.setVisibility(View.GONE);
        currentTitle.setVisibility(View.GONE);
        currentArtist.setVisibility(View.GONE);
        stationLogo.setVisibility(View.GONE);
        stopMarqueeForMiniPlayer();
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    private void startMarqueeForMiniPlayer() {
        int startDelay = 3000;
        currentArtist.startMarquee(startDelay);
        currentTitle.startMarquee(startDelay);
    }

    private void stopMarqueeForMiniPlayer() {
        currentArtist.stopMarquee();
        currentTitle.stopMarquee();
    }

    /**
     * INITIAL and ENDING offer starting the live stream, and BUFFERING only swaps the icon for the
     * spinner. PLAYING offers stop while live, or pause plus play-live when not live. PAUSING
     * offers resume plus play-live. A state without a case leaves the view unchanged.
     */
    private void handlePlayerState(PlayerDevice.State psm, boolean isLiveStreamActivated) {
        Log.d(LOG_TAG, String.format("StId=%d, psm=%s", station.getId().id, psm));
        switch (psm){
            case INITIAL:
            case ENDING:
                // The suffix is appended to the station title to form the content description, for
                // example the title followed by " Livestream starten".
                showPlay(" Livestream starten");
                hidePlayLive();
                break;
            case BUFFERING:
                showProgressBar();
                break;
            case PLAYING:
                if(isLiveStreamActivated) {
                    showStop(" Livestream stoppen");
                    hidePlayLive();
                } else {
                    showPause(" Stream pausieren");
                    showPlayLive();
                }
                break;
            case PAUSING:
                showPlay(" Stream fortsetzen");
                showPlayLive();
                break;
        }
    }

    private void handleTracksChange(StationGroupedTracks stationGroupedTracks) {
        // A null update is ignored and keeps the current texts, whereas a missing station group or
        // a missing active track clears them.
        if(stationGroupedTracks != null) {
            TimeGroupedTracks daytimeTracks = stationGroupedTracks.getTimeGroupedTracks(station.getId());
            Track currentTrack = daytimeTracks != null ? daytimeTracks.getActiveTrack() : null;
            updateCurrentTrack(currentTrack);
        }
    }

    private void showPause(String suffix) {
        Log.d(LOG_TAG, "show pause");
        // Only the mini player shows the icon. In sibling states the image and description are
        // still updated, so they are correct once the view becomes mini again.
        if(State.MINI == state) {
            playPauseIcon.setVisibility(View.VISIBLE);
        }
        playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_pause_36dp));
        playPauseIcon.setContentDescription(station.getTitle() + suffix);

        // Hiding the spinner here ends the buffering display as soon as the next state arrives.
        hideProgressBar();
    }

    private void showPlay(String suffix) {
        Log.d(LOG_TAG, "show play");
        if(State.MINI == state) {
            playPauseIcon.setVisibility(View.VISIBLE);
        }
        playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_play_36dp));
        playPauseIcon.setContentDescription(station.getTitle() + suffix);
        hideProgressBar();
    }

    private void showStop(String suffix) {
        Log.d(LOG_TAG, "show stop");
        if(State.MINI == state) {
            playPauseIcon.setVisibility(View.VISIBLE);
        }
        playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_stop_36dp));
        playPauseIcon.setContentDescription(station.getTitle() + suffix);
        hideProgressBar();
    }

    private void showPlayLive() {
        // Acts only in mini mode and only on a change. Outside mini mode, neither the flag nor the
        // margins change.
        if(State.MINI == state && !showPlayLive) {
            Log.d(LOG_TAG, "show play live");
            showPlayLive = true;
            playLiveIcon.setVisibility(View.VISIBLE);
            // Widens the end margins of both ticker lines while the play-live icon is shown, then
            // reapplies the title constraints.
            setMarginEnd(currentTitle, narrowMarginEnd);
            setMarginEnd(currentArtist, narrowMarginEnd);
            adjustTitleConstraints();
        }
    }

    private void hidePlayLive() {
        if(State.MINI == state && showPlayLive) {
            Log.d(LOG_TAG, "hide play live");
            showPlayLive = false;
            playLiveIcon.setVisibility(View.GONE);
            setMarginEnd(currentTitle, standardMarginEnd);
            setMarginEnd(currentArtist, standardMarginEnd);
            adjustTitleConstraints();
        }
    }

    private void setMarginEnd(TickerTextView view, Integer marginEnd) {
        ((MarginLayoutParams) view.getLayoutParams()).setMarginEnd(marginEnd);
    }

    private void showProgressBar() {
        // The spinner replaces the play/pause icon; in mini mode, the next showPlay, showPause or
        // showStop brings the icon back.
        playPauseIcon.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
    }

    /**
     * Maps PlaybackStateCompat codes to readable names for log output; any other code yields
     * UNKNOWN.
     */
    private String namePlaybackState(int state) {
        switch (state) {
            case PlaybackStateCompat.STATE_NONE: return "NONE";
            case PlaybackStateCompat.STATE_STOPPED: return "STOPPED";
            case PlaybackStateCompat.STATE_PAUSED: return "PAUSED";
            case PlaybackStateCompat.STATE_PLAYING: return "PLAYING";
            case PlaybackStateCompat.STATE_CONNECTING: return "CONNECTING";
            case PlaybackStateCompat.STATE_BUFFERING: return "BUFFERING";
            default: return "UNKNOWN";
        }
    }

    @Override
    public void releaseRessources() {
        audioPlaybackController.removeListener(audioPlaybackListener);
    }
}
