package de.hr.hrradio.traffic.view.message.overview.routes;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.view.signs.TransportRouteSign;

/**
 * Row view holder for one transport route; the route bound last is the one passed to the click
 * listener, so a recycled holder always reports its current route.
 */
public class TransportRouteViewHolder extends RecyclerView.ViewHolder
{
    private ViewGroup container;
    private TransportRouteSign transportRouteSign;
    private OnClickListener onClickListener;
    private TransportRoute transportRoute;

    /**
     * Creates a TransportRouteViewHolder
     *
     * @param view The view containing the UI elements
     * @param transportRouteSignWidth Width of the transport route sign
     */
    public TransportRouteViewHolder(View view, int transportRouteSignWidth)
    {
        super(view);
        // Must run first: the container and sign fields are still null until the views are looked
        // up here.
        this.initLayout(view);
        this.initContainer();
        // Relies on the sign already having layout params from the inflated layout; a sign created
        // without a parent would have none here.
        this.initTransportRouteSign(transportRouteSignWidth);
    }

    /**
     * Initialize UI elements
     *
     * @param view The view containing the UI elements
     */
    private void initLayout(View view)
    {
        this.container = view.findViewById(R.id.container);
        this.transportRouteSign = view.findViewById(R.id.transportRouteSign);
    }

    /**
     * Initialize container
     */
    private void initContainer()
    {
        // One listener is attached for the holder's lifetime; the target listener and route are
        // read at click time, so both may be set or replaced after construction.
        this.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clicks before a listener is set are silently ignored.
                if (TransportRouteViewHolder.this.onClickListener != null)
                {
                    TransportRouteViewHolder.this.onClickListener.onClick(TransportRouteViewHolder.this.transportRoute);
                }
            }
        });
    }

    private void initTransportRouteSign(int transportRouteSignWidth)
    {
        // Initialize layout params
        ViewGroup.LayoutParams layoutParams = this.transportRouteSign.getLayoutParams();
        // TransportRouteSign derives its image height from this width, so it has to be set before
        // bindData.
        layoutParams.width = transportRouteSignWidth;
        this.transportRouteSign.setLayoutParams(layoutParams);
    }

    /**
     * Bind data (transportRoute) to view holder
     *
     * @param transportRoute  TransportRoute containing the data
     */
    public void bindData(TransportRoute transportRoute)
    {
        // Stored before the sign is updated so a click always reports the route currently shown.
        this.transportRoute = transportRoute;

        //  Initialize TransportRouteSign
        this.transportRouteSign.setTransportRoute(transportRoute);
    }

    /**
     * Set the listener to be notified on a click on the UI element
     *
     * @param onClickListener The listener
     */
    public void setOnClickListener(OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }

    /**
     * Interface that notifies when the user clicks on the transportRoute element
     */
    public interface OnClickListener
    {
        /**
         * Notify when the user clicks on the transportRoute element
         */
        public void onClick(TransportRoute transportRoute);
    }
}
