/*
 * Builds the overview row at the top of the message list: for each source that has messages, a
 * header followed by a grid of route tiles, and each tile reports its route to the click listener.
 * Messages arrive through setData and are regrouped and resorted on every bind. The width passed
 * at construction sets the column count and the tile width.
 */
package de.hr.hrradio.traffic.view.message.overview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.util.TransportUtil;
import de.hr.hrradio.traffic.view.message.overview.routes.TransportRouteViewHolder;
import de.hr.hrradio.traffic.view.message.overview.routes.TransportSourceSectionHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransportOverviewSection {

	/**
	 * Starts empty, so a bind before setData leaves the container empty.
	 */
	private List<TransportMessage> transportMessages = new ArrayList<>();
	private int parentViewWidthPx;
	private TransportRouteViewHolder.OnClickListener onClickListener;


	public TransportOverviewSection(TransportRouteViewHolder.OnClickListener onClickListener, int parentViewWidthPx) {
		this.onClickListener = onClickListener;
		this.parentViewWidthPx = parentViewWidthPx;
	}


	public void setData(List<TransportMessage> transportMessages) {
		this.transportMessages = transportMessages;
	}


	public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
		// A plain anonymous holder is enough because onBindItemViewHolder builds all of the row's
		// content itself.
		return new RecyclerView.ViewHolder(itemView) {};
	}


	/**
	 * Fills the row's container: per source with messages its header, then a grid of the routes
	 * that have messages, each once and in message order. Signs with 6 dp padding each side (about
	 * 68 dp per tile) fill the width between 14 dp margins.
	 */
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionPosition) {
		ViewGroup container = (ViewGroup) holder.itemView;
		// Clearing first keeps headers and grids from piling up when the same holder is bound
		// again.
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		int gridWidthPx = parentViewWidthPx - DpPixelUtil.dpToPx(28);
		// At a density of 3 and a width of 1080 px, the grid is 1080 - 84 = 996 px and 996 / 204
		// gives 4 columns; Math.max keeps at least one column on very narrow widths.
		int columns = Math.max(1, gridWidthPx / DpPixelUtil.dpToPx(68));

		Map<TransportSource, List<TransportMessage>> messagesBySource = TransportUtil.groupMessagesBySource(transportMessages);
		for (TransportSource source : TransportUtil.sortTransportSources(messagesBySource.keySet())) {
			View header = inflater.inflate(R.layout.listrow_transport_source_section_header, container, false);
			new TransportSourceSectionHeaderViewHolder(header).bindData(source);
			container.addView(header);

			GridLayout grid = new GridLayout(container.getContext());
			grid.setColumnCount(columns);
			grid.setPadding(DpPixelUtil.dpToPx(14), 0, DpPixelUtil.dpToPx(14), 0);
			List<TransportRoute> routes = new ArrayList<>();
			for (TransportMessage message : messagesBySource.get(source)) {
				// Routes are deduplicated with contains, that is with equals, and only within the
				// current source.
				if (!routes.contains(message.getRoute())) {
					routes.add(message.getRoute());
					View tile = inflater.inflate(R.layout.listrow_transport_route, grid, false);
					// The tile width is the column width minus 12 dp; in the example above, 996 /
					// 4 - 36 = 213 px.
					TransportRouteViewHolder routeHolder = new TransportRouteViewHolder(tile, gridWidthPx / columns - DpPixelUtil.dpToPx(12));
					routeHolder.setOnClickListener(onClickListener);
					routeHolder.bindData(message.getRoute());
					grid.addView(tile);
				}
			}
			container.addView(grid);
		}
	}
}
