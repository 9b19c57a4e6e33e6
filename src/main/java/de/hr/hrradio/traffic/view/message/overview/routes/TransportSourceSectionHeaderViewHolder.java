package de.hr.hrradio.traffic.view.message.overview.routes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportSource;

/**
 * Section header showing a source title and a row of legend icons beside it.
 */
public class TransportSourceSectionHeaderViewHolder extends RecyclerView.ViewHolder
{
    private final DpPixelUtil dpPixelUtil;
    // Views
    private LinearLayout legendIconsContainer;
    private TextView titleTextView;
    // Misc
    private Context context;

    /**
     * Creates a TransportSourceSectionHeaderViewHolder
     *
     * @param view The view containing the sub section header UI elements
     */
    public TransportSourceSectionHeaderViewHolder(View view)
    {
        super(view);

        // Used for converting the 5 dp icon spacing to pixels, which depends on the screen density
        // of the view's context.
        this.dpPixelUtil = new DpPixelUtil(view.getContext());
        this.context = view.getContext();

        this.initLayout(view);
    }

    /**
     * Initialize UI elements
     *
     * @param view The view containing the sub section header UI elements
     */
    private void initLayout(View view)
    {
        this.legendIconsContainer = view.findViewById(R.id.legendIconsContainer);
        this.titleTextView = view.findViewById(R.id.titleTextView);
    }

    /**
     * Bind data to sub section header view holder
     *
     * @param transportSource  TransportSource containing the data
     */
    public void bindData(TransportSource transportSource)
    {
        this.bindTitle(transportSource);
        this.bindLegend(transportSource);
    }

    /**
     * Bind title to title text view
     *
     * @param transportSource  TransportSource containing the data
     */
    private void bindTitle(TransportSource transportSource)
    {
        this.titleTextView.setText(transportSource.getTitle());
    }

    /**
     * Bind legend icons to legend icons container
     *
     * @param transportSource  TransportSource containing the data
     */
    private void bindLegend(TransportSource transportSource)
    {
        // Remove all entries
        this.legendIconsContainer.removeAllViews();

        // A resource that yields no drawable is skipped rather than leaving an empty slot.
        for (Integer legendResId : transportSource.getLegendResIds())
        {
            ImageView legendIcon = this.createLegendIcon(legendResId);
            if(legendIcon != null)
            {
                this.legendIconsContainer.addView(legendIcon);
            }
        }

        // An empty legend is hidden with GONE so it takes no space next to the title.
        if(this.legendIconsContainer.getChildCount() > 0)
        {
            this.legendIconsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            this.legendIconsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Create a legend icon
     *
     * @param legendResId   Res id of the icon
     * @return Legend icon
     */
    private ImageView createLegendIcon(Integer legendResId)
    {
        // Get needed icon drawable
        Drawable legendIconDrawable = this.context.getResources().getDrawable(legendResId);

        // Returns null when the drawable is missing so the caller can skip it.
        if(legendIconDrawable != null)
        {
            // Create imageView
            ImageView legendIcon = new ImageView(this.context);

            // Initialize layout params
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Spacing between neighbouring icons; for example 5 dp comes to 10 px at density 2.
            layoutParams.rightMargin = this.dpPixelUtil.dpToPx(5);
            layoutParams.gravity = Gravity.CENTER;
            legendIcon.setLayoutParams(layoutParams);

            // Initialize icon
            legendIcon.setImageDrawable(legendIconDrawable);

            return legendIcon;
        }

        return null;
    }
}
