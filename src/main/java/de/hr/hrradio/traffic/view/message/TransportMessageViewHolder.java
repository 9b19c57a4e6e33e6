package de.hr.hrradio.traffic.view.message;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.view.signs.TrafficInfoIcon;
import de.hr.hrradio.traffic.view.signs.TransportRouteSign;

public class TransportMessageViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView text;
    private TransportRouteSign transportRouteSign;
    private TrafficInfoIcon trafficInfoIcon;
    /**
     * Per-context converter, used for the 10 dp top padding of the body text.
     */
    private DpPixelUtil dpPixelUtil;

    public TransportMessageViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
        text = itemView.findViewById(R.id.text);
        transportRouteSign = itemView.findViewById(R.id.transportRouteSign);
        trafficInfoIcon = itemView.findViewById(R.id.trafficMessageTypeSign);
        dpPixelUtil = new DpPixelUtil(itemView.getContext());
    }

    public void bindData(TransportMessage transportMessage) {
        bindStreetSign(transportMessage);
        bindTrafficInfoIcon(transportMessage);
        bindTitle(transportMessage);
        bindSubtitle(transportMessage);
        bindText(transportMessage);
        adjustLayout();
    }

    private void bindStreetSign(TransportMessage transportMessage) {
        if (transportMessage.getRoute() != null) {
            transportRouteSign.setVisibility(View.VISIBLE);
            transportRouteSign.setTransportRoute(transportMessage.getRoute());
        } else {
            // GONE rather than INVISIBLE, so the sign takes no space in the row.
            transportRouteSign.setVisibility(View.GONE);
        }
    }

    private void bindTrafficInfoIcon(TransportMessage transportMessage) {
        trafficInfoIcon.setAlertSignType(transportMessage.getInfo());
    }

    private void bindTitle(TransportMessage transportMessage) {
        var title = transportMessage.getTitle();
        if (title == null || title.isEmpty()) {
            titleTextView.setVisibility(View.GONE);
            titleTextView.setText("");
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
    }

    private void bindSubtitle(TransportMessage transportMessage) {
        var subtitle = transportMessage.getSubtitle();
        // Example: a route whose source is PUBLIC_TRANSPORT_RMV hides the subtitle even when it
        // has text, while a PRIVATE_TRANSPORT route or a message with no route shows it.
        if (subtitle == null || subtitle.isEmpty() || isPublicTransportMessage(transportMessage)) {
            subtitleTextView.setVisibility(View.GONE);
        } else {
            subtitleTextView.setVisibility(View.VISIBLE);
            subtitleTextView.setText(subtitle);
        }
    }

    private boolean isPublicTransportMessage(TransportMessage transportMessage) {
        // True only for a route whose source is non-null and is not PRIVATE_TRANSPORT; a route
        // with a null source counts as not public.
        return transportMessage.getRoute() != null
                && transportMessage.getRoute().getSource() != null
                && transportMessage.getRoute().getSource() != TransportSource.PRIVATE_TRANSPORT;
    }


    private void bindText(TransportMessage transportMessage) {
        // Starts empty so that a missing description still yields a string; for example, a null
        // description with an NVV route gives just the newline and ©NVV.
        String content = "";
        if (transportMessage.getDescription() != null) {
            content = transportMessage.getDescription();
        }
        var copyrightInfo = getCopyrightInfo(transportMessage);
        if (copyrightInfo != null) {
            content += copyrightInfo;
        }
        text.setText(content);
    }

    private String getCopyrightInfo(TransportMessage transportMessage) {
        // Route, route type and source must all be non-null. Any source other than
        // PUBLIC_TRANSPORT_NVV and PUBLIC_TRANSPORT_RMV falls through to null, so nothing is
        // appended.
        if (transportMessage.getRoute() != null && transportMessage.getRoute().getType() != null
                && transportMessage.getRoute().getSource() != null) {
            TransportRoute route = transportMessage.getRoute();
            switch (route.getSource()) {
                case PUBLIC_TRANSPORT_NVV:
                    return "\n©NVV";
                case PUBLIC_TRANSPORT_RMV:
                    return "\n©RMV";
            }
        }
        return null;
    }

    private void adjustLayout() {
        // The body gets no top padding when it is the only visible text, and 10 dp converted to
        // pixels otherwise, so it sits below the title or subtitle.
        if (titleTextView.getVisibility() == View.GONE && subtitleTextView.getVisibility() == View.GONE) {
            text.setPadding(0, 0, 0, 0);
        } else {
            text.setPadding(0, dpPixelUtil.dpToPx(10), 0, 0);
        }
    }
}
