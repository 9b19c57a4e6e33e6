/*
 * Custom view that inflates the track thumbnail layout and controls its three children: a border,
 * a background and an image. setBorderColor restyles the border's stroke, setBackgroundColor is
 * redirected to the inner background view, and loadThumbnailByMeansOf fills the image either from
 * the track's URL or, when there is none, from a fallback icon resource.
 */
package de.hr.hrradio.radio.timeline.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.commons.radiostations.Station;

public class TrackTeaserThumbnailView extends LayoutRessourceView {

    private DpPixelUtil dpPixelUtil;

    private View thumbnailBorder;
    private View thumbnailBackground;
    private ImageView thumbnailImageView;

    public TrackTeaserThumbnailView(Context context) {
        super(context);
        // Each constructor calls init, so the child views are looked up however the view is
        // created.
        init();
    }

    public TrackTeaserThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrackTeaserThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dpPixelUtil = new DpPixelUtil(getContext());

        initLayout();
    }

    private void initLayout() {
        thumbnailBorder = findViewById(R.id.thumbnailBorder);
        thumbnailBackground = findViewById(R.id.thumbnailBackground);
        thumbnailImageView = findViewById(R.id.thumbnailImageView);
    }

    public void setBorderColor(int color) {
        // The stroke is only changed when the layout gives the border a GradientDrawable. Any
        // other background is left untouched. Mutated, so views inflated from the same layout
        // keep their own border.
        Drawable background = thumbnailBorder.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setStroke(dpPixelUtil.dpToPx(2), color);
        }
    }

    /**
     * Overridden so the color goes to the inner background view rather than this view, leaving the
     * border and image unchanged.
     */
    @Override
    public void setBackgroundColor(int color) {
        thumbnailBackground.setBackgroundColor(color);
    }

    public void loadThumbnailByMeansOf(Track track, Station station) {
        // A URL loads through ImageLoader; without one, the icon is picked from the track and
        // station and shown by Glide with a cross-fade.
        if (track.getThumbnailUrl() != null) {
            ImageLoader.load(getContext(), track.getThumbnailUrl(), thumbnailImageView);
        } else { // fallback icon
            int fallbackResId = TrackUtil.getTrackIconResId(track, station);

            Glide.with(getContext())
                    .load(fallbackResId)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(thumbnailImageView);
        }
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_track_teaser_thumbnail;
    }
}
