package de.hr.hrradio.traffic.view.message.overview.routes;

import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one source and its routes for a sectioned list; the item size and click listener are kept
 * to be handed on to the route rows.
 */
public class TransportSourceSection
{
    private final TransportSource transportSource;

    // Content
    private List<TransportRoute> transportRoutes = new ArrayList<>();

    private int clusterItemSize;
    private TransportRouteViewHolder.OnClickListener onClickListener;

    /**
     * Creates a cluster section
     *
     * @param transportSource       Cluster section content
     * @param clusterItemSize       Initial width of a cluster item
     * @param onClickListener       Listener, which is called when a transport route item is clicked
     */
    public TransportSourceSection(TransportSource transportSource, int clusterItemSize, TransportRouteViewHolder.OnClickListener onClickListener)
    {
        this.transportSource = transportSource;

        this.clusterItemSize = clusterItemSize;
        this.onClickListener = onClickListener;
    }

    /**
     * Adds the content of the section
     *
     * @param transportRoutes   List of transport routes
     */
    public void setData(List<TransportRoute> transportRoutes)
    {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // here.
        this.transportRoutes = transportRoutes;
    }
}
