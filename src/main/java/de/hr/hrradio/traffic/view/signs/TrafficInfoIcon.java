package de.hr.hrradio.traffic.view.signs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportInfo;

/**
 * Traffic alert sign icon
 */
public class TrafficInfoIcon extends FrameLayout
{
    /**
     * Child image that holds the alert sign; it is created in each constructor before init adds
     * it.
     */
    private ImageView infoIconImageView;

    /**
     * Every constructor follows the same steps so that inflation from XML and creation in code
     * give the same layout.
     */
    public TrafficInfoIcon(Context context)
    {
        super(context);
        this.infoIconImageView = new ImageView(getContext());

        this.init();
    }

    public TrafficInfoIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.infoIconImageView = new ImageView(getContext());

        this.init();
    }

    public TrafficInfoIcon(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.infoIconImageView = new ImageView(getContext());

        this.init();
    }

    public TrafficInfoIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.infoIconImageView = new ImageView(getContext());

        this.init();
    }

    /**
     * Initialize sign
     */
    private void init()
    {
        // Adds the image view once; later calls only swap the drawable and resize it.
        this.initSignImageView();
    }

    /**
     * Initialize sign image view
     */
    private void initSignImageView()
    {
        // Add info icon subview
        this.addView(this.infoIconImageView);

        // Set layout params
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.infoIconImageView.setLayoutParams(layoutParams);
    }

    /**
     * Set alert sign type
     *
     * @param alertSignType TransportInfo type
     */
    public void setAlertSignType(TransportInfo alertSignType)
    {
        // Get sign image
        Drawable signImage = this.getStreetSignImage(alertSignType);

        // A null type or an unmapped type hides the image instead of showing a stale one.
        if(signImage != null)
        {
            this.infoIconImageView.setVisibility(View.VISIBLE);

            // Set sign image
            this.infoIconImageView.setImageDrawable(signImage);

            // Get sign image ratio
            float imageWidth = signImage.getIntrinsicWidth();
            float imageHeight = signImage.getIntrinsicHeight();
            // Height per unit of width; a 40 x 60 drawable gives 1.5.
            float imageRatio = imageHeight / imageWidth;

            // Calc new sign image height
            float newSignImageHeight = TrafficInfoIcon.this.getLayoutParams().width * imageRatio;

            // Image gets the container's width and a height that keeps the drawable's aspect
            // ratio, truncated to whole pixels.
            LayoutParams signImageViewLayoutParams = new LayoutParams(TrafficInfoIcon.this.getLayoutParams().width, (int) newSignImageHeight);
            this.infoIconImageView.setLayoutParams(signImageViewLayoutParams);
        }
        else
        {
            this.infoIconImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Get sign image
     *
     * @param transportInfo TransportInfo
     * @return Drawable of template
     */
    private Drawable getStreetSignImage(TransportInfo transportInfo)
    {
        // Return null if info is null
        if(transportInfo == null)
        {
            return null;
        }

        // Return icon from resources based on TransportInfo
        switch(transportInfo)
        {
            case ACCIDENT:
                // Private Transport: Accident
                return this.getResources().getDrawable(R.drawable.ic_traffic_alert_sign_unfall);

            case CARRIAGEWAY_REDUCED:
                // Private Transport: Carriageway reduced
                return this.getResources().getDrawable(R.drawable.ic_traffic_alert_sign_verengtefahrbahn);

            case CONSTRUCTION_SITE:
                // Private Transport: Construction site
                return this.getResources().getDrawable(R.drawable.ic_traffic_alert_sign_baustelle);

            case FULL_LOCKOUT:
                // Private Transport: Full lockout
                return this.getResources().getDrawable(R.drawable.ic_traffic_alert_sign_sperrung);

            case INFO:
                // Private Transport: Info
                return this.getResources().getDrawable(R.drawable.ic_traffic_alert_sign_info);

            case SLIP_DANGER:
                // Private Transport: Slip danger
                return this.getResources().getDrawable(R.drawable.ic_traffic_alert_sign_schleudergefahr);

            case TRAFFIC_JAM:
                // Private Transport: Traffic jam
                return this.getResources().getDrawable(R.drawable.ic_traffic_alert_sign_stau);

            case WARN_HINT:
                // Private Transport: Warn hint
                return this.getResources().getDrawable(R.drawable.ic_traffic_alert_sign_warnung);
        }

        // Reached by any enum constant without a case above, so such types show no icon.
        return null;
    }
}
