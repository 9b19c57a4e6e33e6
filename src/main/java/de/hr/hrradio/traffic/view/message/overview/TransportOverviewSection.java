package de.hr.hrradio.traffic.view.message.overview;

import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.view.message.overview.routes.TransportRouteViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the messages and click listener for the route overview at the top of the list. The width
 * is fixed at construction, so it is created only once the parent has been laid out.
 */
public class TransportOverviewSection {

	private List<TransportMessage> transportMessages = new ArrayList<>();
	private int parentViewWidthPx;
	private TransportRouteViewHolder.OnClickListener onClickListener;


	public TransportOverviewSection(TransportRouteViewHolder.OnClickListener onClickListener, int parentViewWidthPx) {
		this.onClickListener = onClickListener;
		this.parentViewWidthPx = parentViewWidthPx;
	}


	public void setData(List<TransportMessage> transportMessages) {
		// The list is stored by reference, not copied.
		this.transportMessages = transportMessages;
	}
}
