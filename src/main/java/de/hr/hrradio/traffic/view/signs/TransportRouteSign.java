package de.hr.hrradio.traffic.view.signs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;

/**
 * Traffic transportRoute sign
 */
public class TransportRouteSign extends FrameLayout
{
    /**
     * Background template image; the label is drawn over it because it is added to the frame after
     * the image.
     */
    private final ImageView signImageView;
    private final TextView labelTextView;

    public TransportRouteSign(Context context)
    {
        super(context);
        this.signImageView = new ImageView(getContext());
        this.labelTextView = new TextView(getContext());

        this.init();
    }

    public TransportRouteSign(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.signImageView = new ImageView(getContext());
        this.labelTextView = new TextView(getContext());

        this.init();
    }

    public TransportRouteSign(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.signImageView = new ImageView(getContext());
        this.labelTextView = new TextView(getContext());

        this.init();
    }

    public TransportRouteSign(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.signImageView = new ImageView(getContext());
        this.labelTextView = new TextView(getContext());

        this.init();
    }

    /**
     * Initialize sign
     */
    private void init()
    {
        // Order matters: the label is added after the image so it sits on top of it.
        this.initSignTemplateImage();
        this.initSignLabel();
    }

    /**
     * Initialize sign template image
     */
    private void initSignTemplateImage()
    {
        // Add sign template subview
        this.addView(this.signImageView);

        // Set layout params
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.signImageView.setLayoutParams(layoutParams);
    }

    private void initSignLabel()
    {
        // Add sign label subview
        this.addView(this.labelTextView);

        // Set layout params (TextView is centered inside the container)
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        this.labelTextView.setLayoutParams(layoutParams);

        // Set style
        this.labelTextView.setTextColor(this.getResources().getColor(R.color.white));
        // Keeps the current typeface family and only adds bold.
        this.labelTextView.setTypeface(this.labelTextView.getTypeface(), Typeface.BOLD);
        // Starting size; adjustLabel resets it for each route based on label length.
        this.labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    }

    /**
     * Set transportRoute
     *
     * @param transportRoute TransportRoute model
     */
    public void setTransportRoute(TransportRoute transportRoute)
    {
        // Setting the icon first lets the image size follow this view's width before the label is
        // drawn over it.
        this.adjustIcon(transportRoute);
        this.adjustLabel(transportRoute);
    }

    /**
     * Adjusts the sign image
     *
     * @param transportRoute TransportRoute model
     */
    private void adjustIcon(TransportRoute transportRoute)
    {
        // Get sign image
        Drawable signImage = this.getSignImage(transportRoute);

        // Adjust icon size
        if(signImage != null)
        {
            this.signImageView.setVisibility(View.VISIBLE);

            // Set sign image
            this.signImageView.setImageDrawable(signImage);

            // Get sign image ratio
            float imageWidth = signImage.getIntrinsicWidth();
            float imageHeight = signImage.getIntrinsicHeight();
            // Same aspect-ratio sizing as in TrafficInfoIcon; it depends on this view's layout
            // width, which TransportRouteViewHolder sets.
            float imageRatio = imageHeight / imageWidth;

            // Calc new sign image height
            float newSignImageHeight = this.getLayoutParams().width * imageRatio;

            LayoutParams signImageViewLayoutParams = new LayoutParams(this.getLayoutParams().width, (int) newSignImageHeight);
            this.signImageView.setLayoutParams(signImageViewLayoutParams);
        }
        else
        {
            this.signImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike getSignImage, this path calls methods on the route directly and so needs a non-null
     * route.
     */
    private void adjustLabel(TransportRoute transportRoute)
    {
        String labelString = this.getLabelString(transportRoute);

        // Set label string
        this.labelTextView.setText(labelString);

        // Set label color
        this.labelTextView.setTextColor(this.getLabelColor(transportRoute));

        // Adjust label font size based on label string
        this.labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.getLabelTextSizeDp(labelString));
    }

    /**
     * Get label string to be displayed
     *
     * @param transportRoute TransportRoute
     * @return Label string
     */
    private String getLabelString(TransportRoute transportRoute)
    {
        TransportType transportType = transportRoute.getType();

        // Types in NA_TYPES show a fixed "INFO" label and skip the route identifier and prefix.
        if(TransportType.NA_TYPES.contains(transportType))
        {
            return "INFO";
        }

        String labelString = transportRoute.getRouteIdentifier();

        // A type without a prefix shows just the route identifier.
        String abbreviation = transportType.getAbbreviationPrefix();

        if(abbreviation != null)
        {
            labelString = abbreviation + labelString;
        }

        return labelString;
    }

    /**
     * Get label text size
     *
     * @param labelString   The label string
     * @return Text size
     */
    private int getLabelTextSizeDp(String labelString)
    {
        // Longer labels get smaller text to stay inside the sign: 8 or more characters give 10 dp,
        // 6 to 7 give 12 dp, exactly 5 gives 14 dp, and 4 or fewer or null give 15 dp.
        if(labelString != null)
        {
            if(labelString.length() > 7)
            {
                return 10;
            }

            if(labelString.length() > 5)
            {
                return 12;
            }

            if(labelString.length() > 4)
            {
                return 14;
            }
        }

        return 15;
    }

    /**
     * Get sign image
     *
     * @param transportRoute TransportRoute
     * @return Drawable of template
     */
    private Drawable getSignImage(TransportRoute transportRoute)
    {
        // Return null if route is null
        if(transportRoute == null)
        {
            return null;
        }

        // Return icon from resources based on TransportSource and TransportType
        switch (transportRoute.getSource())
        {
            // Sign template is chosen by source first and then by type; a type with no case here
            // gets the info template.
            case PRIVATE_TRANSPORT:
                switch (transportRoute.getType())
                {
                    // Private Transport: Highway - Autobahn
                    case FREEWAY:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_freeway);

                    // Private Transport: Bundesstrasse - Bundesstraße
                    case NATIONWIDE_ROAD:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_nationwide_road);

                    // Private Transport: Landesstrasse - Landesstraße
                    case COUNTRY_ROAD:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_country_road);

                    // Private Transport: Kreisstrasse - Kreisstraße
                    case DISTRICT_ROAD:
                        // District roads share the country road template.
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_country_road);

                    default:
                        // Private Transport: Info - n/A
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_info);
                }

            case PUBLIC_TRANSPORT_RMV:
                switch (transportRoute.getType())
                {
                    // Public Transport RMV: Regional train - Regionalbahnen
                    case REGIONAL_EXPRESS_TRAIN:
                        // *deliberately no break*

                    case REGIONAL_TRAIN:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_regio);

                    // Public Transport RMV: S-Bahn - S-Bahn
                    case LOCAL_TRAIN:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_sbahn);

                    // Public Transport RMV: U-Bahn - U-Bahn
                    case SUBWAY:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_ubahn);

                    // Public Transport RMV: Tram - Straßenbahn
                    case TRAM:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_tram);

                    // Public Transport RMV: Bus - Omnibus
                    case BUS:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_bus);

                    // Public Transport RMV: Collective taxi - sammeltaxi
                    case COLLECTIVE_TAXI:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_rmv_taxi);

                    default:
                        // Public Transport RMV: Info - n/A
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_info);
                }

            case PUBLIC_TRANSPORT_NVV:
                switch (transportRoute.getType())
                {
                    // Regional express and regional trains share the regional template, trams and
                    // regio trams share the tram template, and buses and collective taxis have
                    // templates of their own.
                    case REGIONAL_EXPRESS_TRAIN:
                        // *deliberately no break*

                    case REGIONAL_TRAIN:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_nvv_regio);

                    case TRAM:
                        // *deliberately no break*

                    case REGIO_TRAM:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_nvv_tram);

                    case BUS:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_nvv_bus);

                    case COLLECTIVE_TAXI:
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_nvv_taxi);

                    default:
                        // Public Transport NVV: Info - n/A
                        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_info);
                }
        }

        // Reached for a source with no case above; it still shows the info template.
        return this.getResources().getDrawable(R.drawable.ic_transport_type_template_info);
    }

    /**
     * Get label color to used to show text
     *
     * @param transportRoute TransportRoute
     * @return Color as int (using color from resources)
     */
    private int getLabelColor(TransportRoute transportRoute)
    {
        // Get type
        TransportType transportRouteType = transportRoute.getType();

        // If type is null, return default: black
        if(transportRouteType == null)
        {
            return this.getResources().getColor(R.color.black);
        }

        // Depending on the type, return color
        switch(transportRouteType)
        {
            // Traffic: Bundesstraße
            case NATIONWIDE_ROAD:
                return this.getResources().getColor(R.color.black);

            // Traffic: Landstraße
            case COUNTRY_ROAD:
                return this.getResources().getColor(R.color.black);

            // Traffic: Kreisstraße
            case DISTRICT_ROAD:
                return this.getResources().getColor(R.color.black);

            // Traffic: Collective Taxi - Sammeltaxi
            case COLLECTIVE_TAXI:
                // Public Transport NVV Collective Taxi - use dedicated color
                if(transportRoute.getSource() == TransportSource.PUBLIC_TRANSPORT_NVV)
                {
                    return this.getResources().getColor(R.color.nvvCollectiveTaxiFont);
                }
                // Fall through

            // Default
            default:
                return this.getResources().getColor(R.color.white);
        }
    }
}
