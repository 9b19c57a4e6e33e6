/*
 * Shows the transport route chooser as a grid of spanCount columns filled by a
 * TransportRoutesChooserAdapter, in which each group header spans a whole row and each route takes
 * one cell. The constructor stores spanCount and clusterItemSize before calling init, because both
 * the adapter and the span lookup read them. The initially selected routes are handed to the
 * adapter, and the current selection is read back from it.
 */
package de.hr.hrradio.traffic.view.favorites;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;

import java.util.List;

public class TransportRoutesChooserView extends LayoutRessourceView {

    private final int spanCount;
    private final int clusterItemSize;
    private RecyclerView recyclerView;
    private TransportRoutesChooserAdapter transportRoutesAdapter;

    public TransportRoutesChooserView(Context context, List<TransportRoute> transportRoutes, List<TransportRoute> selectedTransportRoutes, int spanCount, int clusterItemSize) {
        super(context);
        this.spanCount = spanCount;
        this.clusterItemSize = clusterItemSize;
        init(transportRoutes, selectedTransportRoutes);
    }

    private void init(List<TransportRoute> transportRoutes, List<TransportRoute> selectedTransportRoutes) {
        initLayout();
        initRecyclerView(transportRoutes, selectedTransportRoutes);
    }


    private void initLayout() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    private void initRecyclerView(List<TransportRoute> transportRoutes, List<TransportRoute> selectedTransportRoutes) {
        transportRoutesAdapter = new TransportRoutesChooserAdapter(transportRoutes, clusterItemSize);
        // Setting the selection right after construction makes every row start in the right state;
        // the adapter keeps this list by reference, so later taps change it too.
        transportRoutesAdapter.setSelectedTransportRoutes(selectedTransportRoutes);
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        // Group headers take the full row, routes one cell each
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With spanCount 3, a header returns 3, so the route after it always starts a new
                // row and routes fill three cells per row.
                if (transportRoutesAdapter.getItemViewType(position) == ListItem.TYPE_HEADER) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(transportRoutesAdapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Returns the adapter's live list, so it reflects taps made after construction.
     */
    public List<TransportRoute> getSelectedTransportRoutes() {
        return transportRoutesAdapter.getSelectedTransportRoutes();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_transport_routes_chooser;
    }
}
