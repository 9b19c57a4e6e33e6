/*
 * Shows a teaser image that fills the view, with a round play button laid over it along the bottom
 * edge. init adds the image first and the button second, so the button draws above the image and
 * is child index 1. bindData sets the image from a URL or a drawable resource and shows the button
 * only when a playable teaser is given. A tap hands the stored teaser to TeaserPreviewPlayUtil
 * together with a listener whose state changes drive updatePlayIcon. updatePlayIcon switches the
 * button between a play icon, a stop icon and a spinner.
 */
package de.hr.hrradio.commons.teaser;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.modules.mediaplayer.MediaPlayer;

import java.util.Date;

public class TeaserPreviewView extends RelativeLayout {

    /**
     * Converts dp sizes for the play button; init creates it before initPlayButton, which needs it
     * for every size.
     */
    private DpPixelUtil dpPixelUtil;
    private ImageView teaserImageView;
    private FrameLayout playButton;
    private ImageView playStateIcon;
    private ProgressBar mediaPlayProgressBar;

    /**
     * Teaser handed to the play util on each tap; null hides the play button.
     */
    private PlayableTeaser playableTeaser;

    public TeaserPreviewView(Context context) {
        super(context);

        init();
    }

    public TeaserPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TeaserPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public TeaserPreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        dpPixelUtil = new DpPixelUtil(getContext());
        // The image goes in before the button so the button is drawn on top of it.
        initTeaserImage();
        initPlayButton();
    }

    private void initTeaserImage() {
        teaserImageView = new ImageView(getContext());
        teaserImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        teaserImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        teaserImageView.setBackgroundColor(getResources().getColor(R.color.gray5));
        addView(teaserImageView);
    }

    private void initPlayButton() {
        playButton = createPlayButtonContainer();
        addView(playButton);

        playStateIcon = new ImageView(getContext());
        FrameLayout.LayoutParams playStateIconParams = new FrameLayout.LayoutParams(
            dpPixelUtil.dpToPx(30),
            dpPixelUtil.dpToPx(30)
        );
        playStateIconParams.gravity = Gravity.CENTER;
        playStateIcon.setLayoutParams(playStateIconParams);

        playButton.addView(playStateIcon);

        mediaPlayProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        mediaPlayProgressBar.setIndeterminate(true);
        // SRC_IN keeps the spinner's shape but paints it entirely in primary2.
        mediaPlayProgressBar.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.primary2), PorterDuff.Mode.SRC_IN);
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(
                dpPixelUtil.dpToPx(25),
                dpPixelUtil.dpToPx(25)
        );
        progressBarParams.gravity = Gravity.CENTER;
        mediaPlayProgressBar.setLayoutParams(progressBarParams);

        mediaPlayProgressBar.setVisibility(GONE);
        // Added last so the spinner draws over the circle and icon; it stays hidden until a
        // BUFFERING state arrives.
        playButton.addView(mediaPlayProgressBar);

        // Needs both playStateIcon and the progress bar to exist, so it must come after they are
        // created; INITIAL shows the play icon.
        updatePlayIcon(PlayerDevice.State.INITIAL);
    }

    private FrameLayout createPlayButtonContainer() {
        FrameLayout playButton = new FrameLayout(getContext());
        // 52dp square with 10dp padding on each side leaves a 32dp inner area, which holds the
        // outline circle, the centred 30dp icon and the 25dp spinner.
        LayoutParams buttonParams = new RelativeLayout.LayoutParams(dpPixelUtil.dpToPx(52), dpPixelUtil.dpToPx(52));
        playButton.setPadding(dpPixelUtil.dpToPx(10), dpPixelUtil.dpToPx(10), dpPixelUtil.dpToPx(10), dpPixelUtil.dpToPx(10));
        buttonParams.addRule(ALIGN_PARENT_BOTTOM);
        playButton.setLayoutParams(buttonParams);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is made on every tap; it forwards each player state to
                // updatePlayIcon and ignores time updates.
                MediaPlayer.Listener listener = new MediaPlayer.Listener() {
                    @Override
                    public void stateChange(PlayerDevice.State state, MediaPlayer player) {
                        updatePlayIcon(state);
                    }

                    @Override
                    public void currentDateTimeChange(Date date, MediaPlayer player) {

                    }
                };

                // getChildCount() - 1 is the index of this view's last child; with the image at 0
                // and the button at 1, it is 1.
                TeaserPreviewPlayUtil.getInstance()
                    .togglePlayPause(getContext(), playableTeaser, TeaserPreviewView.this, getChildCount() - 1, listener);
            }
        });

        // Added first, so the outline circle lies beneath the icon and spinner added later.
        playButton.addView(createEmptyCircleView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return playButton;
    }

    private ImageView createEmptyCircleView() {
        ImageView emptyCircle = new ImageView(getContext());
        emptyCircle.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_empty_25dp));
        return emptyCircle;
    }

    /**
     * A null resource clears the image; the play button is visible only when playableTeaser is
     * non-null.
     */
    public void bindData(Integer teaserImage, PlayableTeaser playableTeaser) {
        this.playableTeaser = playableTeaser;

        bindPlayButton(playableTeaser != null);
        bindTeaserImage(teaserImage);
    }

    /**
     * Same as the resource overload, but loads the image from a URL through ImageLoader; a null
     * URL clears it.
     */
    public void bindData(String imageUrl, PlayableTeaser playableTeaser) {
        this.playableTeaser = playableTeaser;

        bindPlayButton(playableTeaser != null);
        bindTeaserImage(imageUrl);
    }

    private void bindPlayButton(boolean visible) {
        if (visible) {
            playButton.setVisibility(VISIBLE);
        } else {
            playButton.setVisibility(GONE);
        }
    }

    private void bindTeaserImage(String teaserImageUrl) {
        if (teaserImageUrl != null) {
            ImageLoader.load(getContext(), teaserImageUrl, teaserImageView, false);
        } else {
            teaserImageView.setImageDrawable(null);
        }
    }

    private void bindTeaserImage(Integer teaserImageResource) {
        if (teaserImageResource != null) {
            teaserImageView.setImageDrawable(getContext().getResources().getDrawable(teaserImageResource));
        } else {
            teaserImageView.setImageDrawable(null);
        }
    }

    /**
     * PLAYING shows the stop icon, while PAUSING, INITIAL, DESTROYED and ENDING show the play
     * icon. BUFFERING makes the icon INVISIBLE, which keeps its space, and shows the spinner. A
     * state not listed leaves the views as they are.
     */
    private void updatePlayIcon(PlayerDevice.State state) {
        switch (state) {
            case PLAYING:
                playStateIcon.setVisibility(VISIBLE);
                playStateIcon.setBackground(getStopButton());
                mediaPlayProgressBar.setVisibility(GONE);
                break;
            case PAUSING:
                playStateIcon.setVisibility(VISIBLE);
                playStateIcon.setBackground(getPlayStateIcon());
                mediaPlayProgressBar.setVisibility(GONE);
                break;
            case BUFFERING:
                playStateIcon.setVisibility(INVISIBLE);
                mediaPlayProgressBar.setVisibility(VISIBLE);
                break;
            case INITIAL:
            case DESTROYED:
                playStateIcon.setVisibility(VISIBLE);
                playStateIcon.setBackground(getPlayStateIcon());
                mediaPlayProgressBar.setVisibility(GONE);
                break;
            case ENDING:
                playStateIcon.setVisibility(VISIBLE);
                playStateIcon.setBackground(getPlayStateIcon());
                mediaPlayProgressBar.setVisibility(GONE);
                break;
        }
    }

    private Drawable getPlayStateIcon() {
        return getResources().getDrawable(R.drawable.ic_media_play_36dp);
    }

    private Drawable getStopButton() {
        return getResources().getDrawable(R.drawable.ic_media_stop_36dp);
    }

}
