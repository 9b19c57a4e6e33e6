/*
 * Shows one teaser as a large card. bind fills in the title, the preview image with an optional
 * playable preview and the external-link marker, and tints the card's text area with the station's
 * link color. The card's click handler reports whichever teaser was last bound to an
 * OnClickListener that the owner sets, so one holder can serve many teasers as the list recycles
 * it.
 */
package de.hr.hrradio.commons.teaser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.teaser.LinkTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.TouchActionAnimator;
import de.hr.hrradio.commons.uicommons.util.ColorUtil;

public class BigTeaserViewHolder extends RecyclerView.ViewHolder {

    private final Context context;

    private ImageView externalLinkIndicator;
    private CardView cardView;
    /**
     * Replaced on every bind and read by the click handler when the tap happens, so a tap reports
     * the teaser currently shown; it is null before the first bind.
     */
    private TeaserBase teaser;
    private TouchActionAnimator touchActionAnimator;
    private TeaserPreviewView teaserPreviewView;
    private ConstraintLayout teaserConstraintLayout;
    private TextView title;

    private OnClickListener onClickListener;

    public BigTeaserViewHolder(Context context, View view) {
        super(view);
        this.context = context;

        initLayout(view);
        initCardView();
    }

    private void initLayout(View view) {
        cardView = view.findViewById(R.id.cardView);
        teaserConstraintLayout = view.findViewById(R.id.teaserConstraintLayout);
        teaserPreviewView = view.findViewById(R.id.teaserPreviewView);
        title = view.findViewById(R.id.title);
        externalLinkIndicator = view.findViewById(R.id.externalLinkIndicator);
    }

    private void initCardView() {
        touchActionAnimator = new TouchActionAnimator(cardView, TouchActionAnimator.SCALE_SIZE_CARD);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after construction; with none
                // set, the tap is ignored.
                if(onClickListener != null) {
                    onClickListener.onClick(teaser);
                }

            }
        });
    }

    /**
     * station must be non-null, because adjustAppearance reads its link color;
     * programFallbackImageResId is used only when the teaser has no image.
     */
    public void bind(TeaserBase teaser, Station station, Integer programFallbackImageResId) {
        this.teaser = teaser;

        adjustAppearance(station);
        bindTitle(teaser);
        bindTeaserImage(teaser, programFallbackImageResId);
        bindExternalLinkIndicator(teaser);
    }

    private void adjustAppearance(Station station) {
        int linkColor = context.getResources().getColor(station.getLinkColor());
        teaserConstraintLayout.setBackgroundColor(ColorUtil.adjustAlpha(linkColor, 0.8f));
    }

    private void bindTitle(TeaserBase teaserBase) {
        title.setText(teaserBase.getCombinedTitle());
    }

    private void bindTeaserImage(TeaserBase teaserBase, Integer programFallbackImageResId) {
        // Looked up before the branch so both image sources carry the same playable preview, which
        // is null for teasers with nothing to play.
        PlayableTeaser playableTeaserPreview = TeaserPreviewPlayUtil.findPlayableTeaserPreview(teaserBase);

        // The big image URL is used when the teaser has an image; otherwise the resource id is
        // used, which is null when the adapter was built without a fallback.
        if (teaserBase.getImage() != null)
            teaserPreviewView.bindData(teaserBase.getImage().getBigImageUrl(), playableTeaserPreview);
        else
            teaserPreviewView.bindData(programFallbackImageResId, playableTeaserPreview);
    }

    private void bindExternalLinkIndicator(TeaserBase teaserBase) {
        // Both branches set visibility, because a recycled row may still show the marker from a
        // LinkTeaser bound earlier.
        if (teaserBase instanceof LinkTeaser)
            externalLinkIndicator.setVisibility(View.VISIBLE);
        else
            externalLinkIndicator.setVisibility(View.GONE);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(TeaserBase teaserBase);
    }

}
