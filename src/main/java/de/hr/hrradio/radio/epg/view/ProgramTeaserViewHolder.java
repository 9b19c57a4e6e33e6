/*
 * Binds one radio program teaser onto a card row: the title, a subline, a start–end time range, an
 * image, a station-tinted background and a live label. The constructor looks up the child views
 * once, applies an optional top margin and wires the card click. bindData then stores the teaser
 * and fills each view in turn. Subclasses choose the image URL and how the live label looks. A tap
 * on the card passes the teaser most recently given to bindData to the listener registered with
 * setOnClickListener.
 */
package de.hr.hrradio.radio.epg.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.util.DateUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.TouchActionAnimator;
import de.hr.hrradio.commons.uicommons.util.ColorUtil;

import java.util.Date;

public abstract class ProgramTeaserViewHolder extends RecyclerView.ViewHolder {
    protected final Context context;
    protected MaterialCardView cardView;
    protected ConstraintLayout teaserConstraintLayout;
    protected ImageView imageView;
    protected ViewGroup textBox;
    protected TextView titleTextView;
    protected TextView sublineTextView;
    protected TextView timeInfoTextView;
    protected TextView liveLabel;
    /**
     * The last teaser bound. The card click handler and the subclass's getImageUrl both read it,
     * so it must be set before any binding step runs.
     */
    protected RadioProgramTeaser radioProgramTeaser;
    private OnClickListener onClickListener;
    private TouchActionAnimator touchActionAnimator;


    /**
     * A null topMargin leaves the card's layout params as they are; the small subclass's
     * one-argument constructor passes null.
     */
    public ProgramTeaserViewHolder(View itemView, Integer topMargin) {
        super(itemView);
        context = itemView.getContext();
        initLayout(itemView);
        initCardView(topMargin);
    }


    private void initLayout(View view) {
        cardView = view.findViewById(R.id.cardView);
        teaserConstraintLayout = view.findViewById(R.id.teaserConstraintLayout);
        imageView = view.findViewById(R.id.imageView);

        titleTextView = view.findViewById(R.id.title);
        sublineTextView = view.findViewById(R.id.subline);
        timeInfoTextView = view.findViewById(R.id.timeInfo);
        liveLabel = view.findViewById(R.id.liveLabel);
    }

    private void initCardView(Integer topMargin) {
        if (topMargin != null) {
            // The cast requires the card's parent to be a FrameLayout; the margin is written into
            // the card's existing params object.
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            layoutParams.topMargin = topMargin;
        }

        touchActionAnimator = new TouchActionAnimator(cardView, TouchActionAnimator.SCALE_SIZE_CARD);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at tap time, so a recycled holder reports the teaser it
                // currently shows rather than the one it showed when it was created.
                onClickListener.onClick(radioProgramTeaser);
            }
        });
    }

    public void bindData(RadioProgramTeaser radioProgramTeaser, Station station) {
        // Assigned first because bindImage calls getImageUrl, which reads this field rather than
        // taking the teaser as a parameter.
        this.radioProgramTeaser = radioProgramTeaser;

        bindImage(station);
        bindTitle(radioProgramTeaser);
        bindSubline(radioProgramTeaser);
        bindTimeInfo(radioProgramTeaser);

        adjustAppearance(station);
        adjustLiveLabelAppearance(radioProgramTeaser, station);
    }

    private void bindImage(Station station) {
        // Cleared up front so a recycled row shows nothing while loading, and shows nothing when
        // there is neither a URL nor a station fallback, instead of keeping the previous teaser's
        // image.
        imageView.setImageDrawable(null);
        String imageUrl = getImageUrl();
        if (imageUrl != null) {
            ImageLoader.load(context, imageUrl, imageView, false);
        } else if (station.getProgramFallbackImageResId() != null) {
            imageView.setImageDrawable(context.getResources().getDrawable(station.getProgramFallbackImageResId()));
        }
    }

    private void bindTitle(RadioProgramTeaser radioProgramTeaser) {
        titleTextView.setText(radioProgramTeaser.getTitle());
    }

    private void bindSubline(RadioProgramTeaser radioProgramTeaser) {
        // The extended title is shown only when the teaser also has its own image, otherwise the
        // author title, otherwise empty text so recycled rows lose their old subline.
        if (teaserHasImageAndExtendedTitle(radioProgramTeaser)) {
            sublineTextView.setText(radioProgramTeaser.getExtendedTitle());
        } else if (teaserHasAuthorWithTitle(radioProgramTeaser)) {
            sublineTextView.setText(radioProgramTeaser.getAuthor().getTitle());
        } else {
            sublineTextView.setText("");
        }
    }

    private void bindTimeInfo(RadioProgramTeaser radioProgramTeaser) {
        // Both bounds are required. For example, start and end instants at 14:00 and 15:30 render
        // as "14:00 - 15:30" in 24-hour format; if either is missing the text is cleared.
        if (radioProgramTeaser.getStartingMs() != null && radioProgramTeaser.getEndingMs() != null) {
            String startingTime = DateUtil.formatDate(new Date(radioProgramTeaser.getStartingMs()), "HH:mm");
            String endingTime = DateUtil.formatDate(new Date(radioProgramTeaser.getEndingMs()), "HH:mm");
            timeInfoTextView.setText(startingTime + " - " + endingTime);
        } else {
            timeInfoTextView.setText("");
        }
    }

    protected abstract void adjustLiveLabelAppearance(RadioProgramTeaser radioProgramTeaser, Station station);

    protected abstract String getImageUrl();

    private void adjustAppearance(Station station) {
        // findViewById returns null when the inflated layout has no teaserConstraintLayout, and
        // then the background tint is skipped.
        if (teaserConstraintLayout != null) {
            final int bgColor = context.getResources().getColor(station.getLinkColor());
            // The station's link color resource is resolved and passed through
            // ColorUtil.adjustAlpha with factor 0.8 before it becomes the background.
            final int newColor = ColorUtil.adjustAlpha(bgColor, 0.8f);
            teaserConstraintLayout.setBackgroundColor(newColor);
        }
    }

    protected boolean teaserHasImage(RadioProgramTeaser radioProgramTeaser) {
        // An image object alone is not enough; it must also report hasImage.
        return radioProgramTeaser.getImage() != null && radioProgramTeaser.getImage().hasImage();
    }

    protected boolean teaserHasImageAndExtendedTitle(RadioProgramTeaser radioProgramTeaser) {
        return teaserHasImage(radioProgramTeaser) && radioProgramTeaser.getExtendedTitle() != null && !radioProgramTeaser.getExtendedTitle().isEmpty();
    }

    protected boolean teaserHasAuthorWithImage(RadioProgramTeaser radioProgramTeaser) {
        return radioProgramTeaser.getAuthor() != null && radioProgramTeaser.getAuthor().getImage() != null && radioProgramTeaser.getAuthor().getImage().hasImage();
    }

    protected boolean teaserHasAuthorWithTitle(RadioProgramTeaser radioProgramTeaser) {
        // An author title counts only if it is non-null and non-empty.
        return radioProgramTeaser.getAuthor() != null && radioProgramTeaser.getAuthor().getTitle() != null && !radioProgramTeaser.getAuthor().getTitle().isEmpty();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(RadioProgramTeaser radioProgramTeaser);
    }
}
