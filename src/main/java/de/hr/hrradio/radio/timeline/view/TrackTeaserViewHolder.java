/*
 * Binds one Track and its Station into a timeline row of a RecyclerView, covering the card, time
 * label, timeline dot, connection line, dotted line, Lottie play animation, thumbnail and
 * jump-to-start button. The constructor looks up every view once and wires the two click targets,
 * which forward to the OnClickListener set from outside. bindData must run on every bind: it first
 * runs the adjust steps for appearance, then the bind steps for content. Three fields survive
 * rebinds (dotted-line mode, animation running flag, applied tint color), so a recycled holder
 * skips layout and animation work that is already in the wanted state.
 */
package de.hr.hrradio.radio.timeline.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.google.android.material.card.MaterialCardView;

import de.hr.appcommonslibrary.util.DateUtil;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.RoundedCornerView;
import de.hr.hrradio.commons.uicommons.TouchActionAnimator;

import java.util.Arrays;
import java.util.Date;

public class TrackTeaserViewHolder extends RecyclerView.ViewHolder {

    private final Context context;

    private DpPixelUtil dpPixelUtil;
    private Track track;
    /**
     * Starts false, so a first bind with isLastItemShowMode false leaves the layout's own
     * dotted-line constraints untouched.
     */
    private boolean isLastItemShowMode = false;
    /**
     * Set only inside the runnables posted by resumePlayingAnimation and pausePlayingAnimation, so
     * it reflects the last animation call that actually ran on the main thread.
     */
    private boolean isPlayingAnimationActive = false;

    private ConstraintLayout constraintLayout;
    private RoundedCornerView timelineDot;
    private View timelineDotBackground;
    private View timeDotConnectionLine;
    private MaterialCardView cardView;
    private FrameLayout cardBackground;
    private TextView timeTextView;
    private TextView titleTextView;
    private TextView artistTextView;
    private LottieAnimationView playAnimation;
    private TrackTeaserThumbnailView thumbnail;
    private View jumpToTrackStart;

    private TouchActionAnimator touchActionAnimator;

    /**
     * Null until the first tint is installed; holds the resolved ARGB color, not the resource id,
     * so it can be compared with the next station's color.
     */
    private Integer currentPlayingAnimationColor;

    public TrackTeaserViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        init();
    }

    // //////////////////////////////////////////////////////
    // init
    // //////////////////////////////////////////////////////
    private void init() {
        this.dpPixelUtil = new DpPixelUtil(context);

        initLayout(itemView);
        initCardView();
        initJumpToStartBtn();
    }

    private void initLayout(View itemView) {
        this.constraintLayout = itemView.findViewById(R.id.constraintLayout);
        this.timelineDot = itemView.findViewById(R.id.timelineDot);
        this.timelineDotBackground = itemView.findViewById(R.id.timelineDotBackground);
        this.timeDotConnectionLine = itemView.findViewById(R.id.timeDotConnection);
        this.cardView = itemView.findViewById(R.id.cardView);
        this.cardBackground = itemView.findViewById(R.id.cardBackground);
        this.timeTextView = itemView.findViewById(R.id.timeTextView);
        this.titleTextView = itemView.findViewById(R.id.titleTextView);
        this.artistTextView = itemView.findViewById(R.id.artistTextView);
        this.thumbnail = itemView.findViewById(R.id.thumbnail);
        this.jumpToTrackStart = itemView.findViewById(R.id.jumpToTrackStart);
        this.playAnimation = itemView.findViewById(R.id.playAnimationView);
    }

    private void initCardView() {
        this.touchActionAnimator = new TouchActionAnimator(cardView, Arrays.asList(thumbnail), 0.9f);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before the first bindData, or with no listener set, is ignored; the
                // listener receives the track bound at click time, not at construction.
                if (onClickListener != null && track != null) {
                    onClickListener.onTrackClick(track);
                }
            }
        });
        cardView.setCardBackgroundColor(context.getResources().getColor(R.color.background));
    }

    private void initJumpToStartBtn() {
        this.touchActionAnimator = new TouchActionAnimator(jumpToTrackStart, Arrays.asList(jumpToTrackStart), 0.9f);
        jumpToTrackStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null && track != null) {
                    onClickListener.onJumpToStartClick(track);
                }
            }
        });
    }

    // //////////////////////////////////////////////////////
    // public
    // //////////////////////////////////////////////////////
    public void bindData(Track track, Station station, boolean isLastItemShowMode, boolean isPlaying) {
        // Kept for the click handlers, which read it when the user taps rather than when they were
        // created.
        this.track = track;

        adjustCardAppearance(track);
        adjustPlayAnimation(track, station, isPlaying);
        adjustTimeStateAppearance(track, station);
        adjustHighlightIndicators(track, station);
        adjustDottedLine(isLastItemShowMode);
        adjustJumpToTrackStartBtn(track, station);

        bindTitle(track);
        bindArtist(track);
        bindTimeInfos(track);
        bindThumbnail(track, station);
        bindContentDescription(track);
    }

    // //////////////////////////////////////////////////////
    // adjust appearance
    // //////////////////////////////////////////////////////
    private void adjustCardAppearance(Track track) {
        // Example: a past track that is not jumpable gets INVISIBLE rather than GONE, so the card
        // keeps its size and only the background disappears.
        if (track.isJumpable() || track.getState() == Track.State.PRESENT) {
            cardBackground.setVisibility(View.VISIBLE);
        } else {
            cardBackground.setVisibility(View.INVISIBLE);
        }
    }

    private void adjustTimeStateAppearance(Track track, Station station) {
        Resources resources = context.getResources();
        // Only the four listed states change the label colors; both PAST and LAST take the tint
        // from getTintColor, so an active past track shows the station color.
        switch (track.getState()) {
            case PAST:
            case LAST:
                timeTextView.setBackgroundColor(resources.getColor(R.color.background));
                timeTextView.setTextColor(getTintColor(track, station));
                break;
            case PRESENT:
                // A present track shows the station link color only while active; otherwise it
                // uses the timeline color, and in both cases the text is white.
                if (track.isActive()) {
                    timeTextView.setBackgroundColor(resources.getColor(station.getLinkColor()));
                } else {
                    timeTextView.setBackgroundColor(resources.getColor(R.color.radioTimeline));
                }
                timeTextView.setTextColor(resources.getColor(R.color.white));
                break;
            case FUTURE:
                timeTextView.setBackgroundColor(resources.getColor(R.color.surface));
                timeTextView.setTextColor(resources.getColor(R.color.textSecondary));
                break;
        }
    }

    private void adjustPlayAnimation(Track track, Station station, boolean isPlaying) {
        adjustPlayAnimationBehavior(track, isPlaying);
        adjustPlayAnimationTintColor(station);
    }

    private void adjustPlayAnimationBehavior(Track track, boolean isPlaying) {
        if (track.isActive()) {
            // Visibility is changed only when it differs; GONE also removes the animation view
            // from layout for inactive tracks.
            if (playAnimation.getVisibility() == View.GONE) {
                playAnimation.setVisibility(View.VISIBLE);
            }

            if (isPlaying) {
                resumePlayingAnimation();
            } else {
                pausePlayingAnimation();
            }
        } else if (!track.isActive()) {
            if (playAnimation.getVisibility() == View.VISIBLE) {
                playAnimation.setVisibility(View.GONE);
            }

            pausePlayingAnimation();
        }
    }

    private void adjustPlayAnimationTintColor(Station station) {
        final int color = context.getResources().getColor(station.getLinkColor());

        // The callback installs the color, so an unchanged color skips it; example: binding ten
        // tracks of the same station installs it once, and switching station installs it again.
        if (currentPlayingAnimationColor != null && currentPlayingAnimationColor.equals(color)) {
            return;
        }

        // The "**" wildcard matches the named content at any depth in the Lottie layer tree;
        // SRC_ATOP paints the color over the layer's pixels while keeping their alpha.
        playAnimation.addValueCallback(
                new KeyPath("**", "Wellenfarbe"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                });

        currentPlayingAnimationColor = color;
    }

    private void resumePlayingAnimation() {
        // The flag changes only when the posted runnable runs, so this guard reflects the state
        // after earlier posted calls have run.
        if (isPlayingAnimationActive) {
            return;
        }

        // Posting to the main looper runs the animation call on the UI thread after the current
        // bind work finishes.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                playAnimation.resumeAnimation();
                isPlayingAnimationActive = true;
            }
        });
    }

    private void pausePlayingAnimation() {
        if (!isPlayingAnimationActive) {
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                playAnimation.pauseAnimation();
                isPlayingAnimationActive = false;
            }
        });
    }

    private int getTintColor(Track track, Station station) {
        Resources resources = context.getResources();
        if (track.isActive()) {
            //active track, in this case stations color
            return resources.getColor(station.getLinkColor());
        } else {
            //other tracks always secondary text color
            return resources.getColor(R.color.textSecondary);
        }
    }

    private void adjustHighlightIndicators(Track track, Station station) {
        if (track.isActive()) {
            // The active track's dot is enlarged to 130% and its connection line is 2dp thick
            // instead of 1dp; heights are converted to pixels for the layout params.
            timelineDot.setScaleX(1.3f);
            timelineDot.setScaleY(1.3f);
            timeDotConnectionLine.getLayoutParams().height = dpPixelUtil.dpToPx(2);
        } else {
            timelineDot.setScaleX(1);
            timelineDot.setScaleY(1);
            timeDotConnectionLine.getLayoutParams().height = dpPixelUtil.dpToPx(1);
        }

        // One tint is shared by the dot background, the connection line and the thumbnail border,
        // so an active track shows the station color on all three.
        int tintColor = getTintColor(track, station);
        timelineDotBackground.setBackgroundColor(tintColor);
        timeDotConnectionLine.setBackgroundColor(tintColor);
        thumbnail.setBorderColor(tintColor);
    }

    /**
     * indicates the current present track of list in between past tracks
     * and future tracks
     */
    private void adjustDottedLine(boolean isLastItemShowMode) {
        // The constraint set is rebuilt only when the mode changes; clone copies the current
        // constraints so only the dotted line's percent height is altered.
        if (this.isLastItemShowMode != isLastItemShowMode) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);

            if (isLastItemShowMode) {
                // In last-item mode the dotted line covers half the row height, otherwise the full
                // height.
                constraintSet.constrainPercentHeight(R.id.dottedLine, 0.5f);
            } else {
                constraintSet.constrainPercentHeight(R.id.dottedLine, 1);
            }

            constraintSet.applyTo(constraintLayout);

            this.isLastItemShowMode = isLastItemShowMode;
        }
    }

    private void adjustJumpToTrackStartBtn(Track track, Station station) {
        // Example: a present, jumpable EPG track shows the button only on the HRINFO station; a
        // present, jumpable non-EPG track shows it on any station.
        if (track.getState() == Track.State.PRESENT
                && track.isJumpable()
                && ((track.getType() != Track.Type.EPG) ||
                        station.getId() == Station.StationID.HRINFO)
                ) {
            jumpToTrackStart.setVisibility(View.VISIBLE);
        } else {
            jumpToTrackStart.setVisibility(View.GONE);
        }
    }

    // //////////////////////////////////////////////////////
    // bind data
    // //////////////////////////////////////////////////////
    private void bindTitle(Track track) {
        this.titleTextView.setText(track.getTitle());
    }

    private void bindArtist(Track track) {
        String artistString = track.getArtistDisplayString();
        // The text is still set below even when hidden, so a recycled row never keeps the previous
        // track's artist.
        if (artistString == null || artistString.isEmpty()) {
            artistTextView.setVisibility(View.GONE);
        } else {
            artistTextView.setVisibility(View.VISIBLE);
        }
        artistTextView.setText(artistString);
    }

    private void bindTimeInfos(Track track) {
        switch (track.getState()) {
            case PAST:
                // Only past tracks show a clock time, formatted as hours and minutes from the
                // start timestamp in milliseconds; the other states show fixed labels.
                timeTextView.setText(DateUtil.formatDate(new Date(track.getStart()), "HH:mm"));
                break;
            case LAST:
                timeTextView.setText("vorher");
                break;
            case PRESENT:
                timeTextView.setText("LIVE");
                break;
            case FUTURE:
                timeTextView.setText("danach");
                break;
        }
    }

    private void bindThumbnail(Track track, Station station) {
        // The station color fills the thumbnail background; the image itself is loaded by the
        // thumbnail view from the track and station.
        thumbnail.setBackgroundColor(context.getResources().getColor(station.getLinkColor()));
        thumbnail.loadThumbnailByMeansOf(track, station);
    }

    private void bindContentDescription(Track track) {
        // Rebuilt on each bind so the accessibility label of the button names the currently bound
        // track.
        jumpToTrackStart.setContentDescription(track.getTitle() + " von Anfang an hören");
    }

    // //////////////////////////////////////////////////////
    // setter
    // //////////////////////////////////////////////////////
    private OnClickListener onClickListener;

    /**
     * May be set before or after binding, since the click handlers read this field only when a
     * click happens.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Both callbacks receive the track bound when the click occurs.
     */
    public interface OnClickListener {
        void onJumpToStartClick(Track track);

        void onTrackClick(Track track);
    }
}
