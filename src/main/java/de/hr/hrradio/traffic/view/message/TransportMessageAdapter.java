/*
 * Drives the traffic message RecyclerView. updateMessages rebuilds a flat list of rows, and each
 * row's type picks its layout and view holder. Overview and footer rows hand holder creation and
 * binding to the section objects passed into updateMessages. Both section fields start unset, so
 * updateMessages must be called before any row is created or bound. Header rows show the source
 * title, and message rows are bound by TransportMessageViewHolder.
 */
package de.hr.hrradio.traffic.view.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.view.message.footer.TransportFooterSection;
import de.hr.hrradio.traffic.view.message.overview.TransportOverviewSection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Shows the route overview, then traffic messages grouped under one header per transport source,
 * then the footer.
 */
public class TransportMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; each index lines up with a RecyclerView position.
     */
    private final List<ListItem> items = new ArrayList<>();
    /**
     * Set only in updateMessages; used both to create and to bind the single overview row, and
     * footerSection is used the same way for the footer row.
     */
    private TransportOverviewSection overviewSection;
    private TransportFooterSection footerSection;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ListItem.TYPE_OVERVIEW) {
            return overviewSection.getItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_transport_overview, parent, false));
        } else if (viewType == ListItem.TYPE_FOOTER) {
            return footerSection.getItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_transport_footer, parent, false));
        } else if (viewType == ListItem.TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_transport_section_header, parent, false);
            // The header title gets 20 dp margins on the left, right and top and none at the
            // bottom, converted to pixels for the current screen density.
            return new TransportMessageHeaderViewHolder(
                    view,
                    DpPixelUtil.dpToPx(20),
                    DpPixelUtil.dpToPx(20),
                    DpPixelUtil.dpToPx(20),
                    0);
        } else {
            // Any other view type, which in practice is TYPE_MESSAGE, gets a message row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_transport_message, parent, false);
            return new TransportMessageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        if (item.getType() == ListItem.TYPE_OVERVIEW) {
            // Position 0 is passed because each section is bound as a block of one item, whatever
            // the row's position in the list.
            overviewSection.onBindItemViewHolder(holder, 0);
        } else if (item.getType() == ListItem.TYPE_FOOTER) {
            footerSection.onBindItemViewHolder(holder, 0);
        } else if (item.getType() == ListItem.TYPE_HEADER) {
            ((TransportMessageHeaderViewHolder) holder).bindData(((GroupHeaderItem) item).getTransportSource().getTitle());
        } else {
            ((TransportMessageViewHolder) holder).bindData(((TransportMessageItem) item).getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Replaces all rows: the overview first and the footer last; sources are ordered by their sort
     * index, and the message order inside each source is kept as given.
     */
    public void updateMessages(Map<TransportSource, List<TransportMessage>> messages, TransportOverviewSection overviewSection, TransportFooterSection footerSection) {
        this.overviewSection = overviewSection;
        this.footerSection = footerSection;
        items.clear();
        // Overview and footer rows carry no data, so a lambda implementing getType is enough.
        items.add(() -> ListItem.TYPE_OVERVIEW);
        var sources = new ArrayList<>(messages.keySet());
        // Example: sort indices 2 and 1 put the source with index 1 first; List.sort is stable, so
        // sources with equal indices keep the map's key iteration order.
        sources.sort(Comparator.comparingInt(TransportSource::getSortIndex));
        for (var source : sources) {
            items.add(new GroupHeaderItem(source));
            // A source mapped to an empty list still gets a header row, with no messages below it.
            var sectionMessages = messages.get(source);
            for (var message : sectionMessages) {
                items.add(new TransportMessageItem(message));
            }
        }
        items.add(() -> ListItem.TYPE_FOOTER);
        // Full refresh, because the row count and order may all have changed.
        notifyDataSetChanged();
    }
}
