/*
 * Builds a flat list of rows for choosing transport routes. The constructor groups the given
 * routes by transport type. It then adds one header row per type, in the order
 * TransportUtil.sortTransportTypes returns, each followed by that type's routes. Header rows and
 * route rows get different layouts and view holders based on their item type. Tapping a route
 * toggles it in the selected list and rebinds every row, so each route row shows its selected
 * state. The selected list is shared by reference with callers through its getter and setter.
 */
package de.hr.hrradio.traffic.view.favorites;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportType;
import de.hr.hrradio.traffic.util.TransportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TransportRoutesChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int clusterItemSize;
    /**
     * Rows in display order; getItemViewType, onBindViewHolder and getItemCount all index into
     * this same list, so a position always maps to one header or route row.
     */
    private final List<ListItem> items = new ArrayList<>();
    /**
     * Membership is tested with equals, so a route counts as selected when an equal instance is in
     * this list, not only the same object.
     */
    private List<TransportRoute> selectedTransportRoutes = new ArrayList<>();

    public TransportRoutesChooserAdapter(List<TransportRoute> items, int clusterItemSize) {
        this.clusterItemSize = clusterItemSize;
        setData(items);
    }

    /**
     * Clears first so the rows are rebuilt from scratch. For example, routes [bus A, train B, bus
     * C] give: bus header, A, C, train header, B, if the sort puts buses first.
     */
    private void setData(List<TransportRoute> items) {
        this.items.clear();
        var typedGroupedRoutes = createTypedGroupedRoutes(items);
        var types = TransportUtil.sortTransportTypes(typedGroupedRoutes.keySet());
        for (var type : types) {
            this.items.add(new GroupHeaderItem(type));
            var routes = typedGroupedRoutes.get(type);
            for (var route : routes) {
                this.items.add(new TransportRouteItem(route));
            }
        }
    }

    /**
     * Groups routes by getType() in a HashMap, whose key order is undefined and is only fixed
     * later by sorting; within one type the input order is kept.
     */
    private Map<TransportType, List<TransportRoute>> createTypedGroupedRoutes(List<TransportRoute> items) {
        var typedGroupedRoutes = new HashMap<TransportType, List<TransportRoute>>();
        for (var route : items) {
            if (typedGroupedRoutes.get(route.getType()) == null) {
                typedGroupedRoutes.put(route.getType(), new ArrayList<>());
            }
            typedGroupedRoutes.get(route.getType()).add(route);
        }
        return typedGroupedRoutes;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_HEADER is treated as a route row.
        if (viewType == ListItem.TYPE_HEADER) {
            View header = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listrow_favorite_traffic_header, parent, false);
            return new FavoriteTrafficHeaderViewHolder(header);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listrow_transport_route_chooser_item, parent, false);
            TransportRouteChooserViewHolder transportRouteChooserViewHolder = new TransportRouteChooserViewHolder(view, clusterItemSize);
            // Toggles the route and then refreshes every row, because selection is only read at
            // bind time and holders are reused across positions.
            transportRouteChooserViewHolder.setOnClickListener(transportRoute -> {
                addRemoveToSelectedItems(transportRoute);
                notifyDataSetChanged();
            });
            return transportRouteChooserViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        if (item.getType() == ListItem.TYPE_HEADER) {
            ((FavoriteTrafficHeaderViewHolder) holder).bindData(((GroupHeaderItem) item).getTransportType().getTitle());
        } else {
            TransportRoute transportRoute = ((TransportRouteItem) item).getTransportRoute();
            // A row counts as selected when any entry in the selected list equals its route.
            Optional<TransportRoute> selectedRoute = selectedTransportRoutes.stream()
                    .filter(route -> route.equals(transportRoute))
                    .findFirst();
            ((TransportRouteChooserViewHolder) holder).bindData(transportRoute, selectedRoute.isPresent());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Removes the first equal entry if one is present, and appends the route otherwise; this
     * changes whatever list was last handed to setSelectedTransportRoutes.
     */
    public void addRemoveToSelectedItems(TransportRoute transportRoute) {
        if (selectedTransportRoutes.contains(transportRoute))
            selectedTransportRoutes.remove(transportRoute);
        else
            selectedTransportRoutes.add(transportRoute);
    }

    public List<TransportRoute> getSelectedTransportRoutes() {
        return selectedTransportRoutes;
    }

    /**
     * Rebinds all rows so their selected markers match the new list.
     */
    public void setSelectedTransportRoutes(List<TransportRoute> selectedTransportRoutes) {
        this.selectedTransportRoutes = selectedTransportRoutes;
        notifyDataSetChanged();
    }
}
