/*
 * Shows one teaser as a compact row. It binds the title, preview and external-link marker the same
 * way as the big card, but without station tinting, so bind needs no station. The click handler
 * forwards whichever teaser was last bound to an OnClickListener that the owner supplies.
 */
package de.hr.hrradio.commons.teaser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.teaser.LinkTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.uicommons.TouchActionAnimator;

public class SmallTeaserViewHolder extends RecyclerView.ViewHolder {

    private final Context context;

    private ImageView externalLinkIndicator;
    private View cardView;
    /**
     * Overwritten on every bind so the click handler, which reads it at tap time, reports the
     * teaser this recycled row now shows.
     */
    private TeaserBase teaser;
    private TouchActionAnimator touchActionAnimator;
    private TeaserPreviewView teaserPreviewView;
    private TextView title;

    private OnClickListener onClickListener;

    public SmallTeaserViewHolder(Context context, View view) {
        super(view);
        this.context = context;

        initLayout(view);
        initCardView();
    }

    private void initLayout(View view) {
        cardView = view.findViewById(R.id.cardView);
        teaserPreviewView = view.findViewById(R.id.teaserPreviewView);
        title = view.findViewById(R.id.title);
        externalLinkIndicator = view.findViewById(R.id.externalLinkIndicator);
    }

    private void initCardView() {
        touchActionAnimator = new TouchActionAnimator(cardView, TouchActionAnimator.SCALE_SIZE_CARD);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so the listener can be attached after construction; without
                // one the tap is dropped.
                if(onClickListener != null) {
                    onClickListener.onClick(teaser);
                }

            }
        });
    }

    /**
     * programFallbackImageResId only matters when the teaser carries no image, and it may be null.
     */
    public void bind(TeaserBase teaser, Integer programFallbackImageResId) {
        this.teaser = teaser;

        bindTitle(teaser);
        bindTeaserImage(teaser, programFallbackImageResId);
        bindExternalLinkIndicator(teaser);
    }

    private void bindTitle(TeaserBase teaserBase) {
        title.setText(teaserBase.getCombinedTitle());
    }

    private void bindTeaserImage(TeaserBase teaserBase, Integer programFallbackImageResId) {
        PlayableTeaser playableTeaserPreview = TeaserPreviewPlayUtil.findPlayableTeaserPreview(teaserBase);

        // The image URL comes first and the fallback resource id second; the playable preview
        // found above is passed either way and is null when nothing is playable.
        if (teaserBase.getImage() != null)
            teaserPreviewView.bindData(teaserBase.getImage().getBigImageUrl(), playableTeaserPreview);
        else
            teaserPreviewView.bindData(programFallbackImageResId, playableTeaserPreview);
    }

    private void bindExternalLinkIndicator(TeaserBase teaserBase) {
        // Visibility is reset in both branches, since the row may be reused after showing a
        // LinkTeaser.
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
