/*
 * One square tile in the route chooser grid. The constructor looks up the views, sizes the tile to
 * itemSize on both sides, wires the click and greys the check icon. bindData then stores the
 * route, picks the checked or unchecked icon, and fills the sign and the accessibility text. A
 * click reports the currently bound route to the listener set from outside. Changing the selection
 * state is left to that caller, which must rebind to update the icon.
 */
package de.hr.hrradio.traffic.view.favorites;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.view.signs.TransportRouteSign;

/**
 * ViewHolder-Implementierung für Einträge in {@link TransportRoutesChooserView}.
 *
 * Beim Selektieren des Eintrages durch den Anwender wird der
 * {@link OnClickListener} aufgerufen.
 */
public class TransportRouteChooserViewHolder extends RecyclerView.ViewHolder {

    private ViewGroup contentContainer;
    private TransportRouteSign transportRouteSign;
    private ImageView selectionIndicatorIcon;
    /**
     * Route from the latest bindData; null until the first bind.
     */
    private TransportRoute transportRoute;
    private OnClickListener onClickListener;
    private Context context;

    public TransportRouteChooserViewHolder(View itemView, int itemSize) {
        super(itemView);

        context = itemView.getContext();
        initLayout(itemView);
        initContentContainer(itemSize);
        initCheckedIndicatorIcon();
    }

    private void initLayout(View itemView) {
        contentContainer = itemView.findViewById(R.id.contentContainer);
        transportRouteSign = itemView.findViewById(R.id.transportRouteSign);
        selectionIndicatorIcon = itemView.findViewById(R.id.selectionIndicatorIcon);
    }

    /**
     * Kachelinhalt entsprechend übergebener Kachelgröße setzen und click listener hinzufügen
     */
    private void initContentContainer(int itemSize) {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        // Width and height both take itemSize, so every tile is square.
        params.width = itemSize;
        params.height = itemSize;
        contentContainer.setLayoutParams(params);

        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is ignored. The reported route is the one bound
                // last, so a recycled holder reports the route it currently shows.
                if (onClickListener != null) {
                    onClickListener.onClick(transportRoute);
                }
            }
        });
    }

    private void initCheckedIndicatorIcon() {
        int tintColor = context.getResources().getColor(R.color.gray1);
        // The ImageView keeps this filter when adjustSelectionIndicatorIcon swaps drawables, so
        // both check icons are drawn in gray1.
        selectionIndicatorIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    public void bindData(TransportRoute transportRoute, boolean selected) {
        this.transportRoute = transportRoute;
        adjustSelectionIndicatorIcon(selected);
        bindTrafficTypeSign(transportRoute);
        bindContentDescription(transportRoute);
    }

    private void bindContentDescription(TransportRoute transportRoute) {
        // Builds "<type title> <route identifier>" for screen readers; needs a route with a
        // non-null type.
        String contentDescription = transportRoute.getType().getTitle() + " " + transportRoute.getRouteIdentifier();
        contentContainer.setContentDescription(contentDescription);
    }

    private void bindTrafficTypeSign(TransportRoute transportRoute) {
        transportRouteSign.setTransportRoute(transportRoute);
    }

    /**
     * Checkbox bzw. Häkchen entsprechend des Selektionsstatus anpassen
     */
    private void adjustSelectionIndicatorIcon(boolean selected) {
        if (selected) {
            selectionIndicatorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_selected));
        } else {
            selectionIndicatorIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_not_selected));
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Receives the tapped tile's bound route.
     */
    interface OnClickListener {
        void onClick(TransportRoute route);
    }
}
