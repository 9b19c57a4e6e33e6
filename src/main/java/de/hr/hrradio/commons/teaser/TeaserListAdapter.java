/*
 * Turns a list of teaser groups into a flat list of rows (group headers, big teasers and small
 * teasers) and binds each row with the matching view holder. setData rebuilds the rows and stores
 * the station used to tint big cards. getItemViewType picks the holder kind for each row, and
 * onCreateViewHolder wires the clicks of every teaser holder through delegateOnClickEvent to the
 * listener set from outside. Binding any row also stops a running teaser preview.
 */
package de.hr.hrradio.commons.teaser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.List;

public class TeaserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder; the values only
     * need to differ from each other.
     */
    class ViewType {
        public final static int HEADER = 1;
        public final static int BIG_TEASER = 2;
        public final static int SMALL_TEASER = 3;
    }

    /**
     * One row: a header when headerTitle is non-null, otherwise a teaser whose isBigTeaser flag
     * chooses the card size. getItemViewType relies on teaser rows leaving headerTitle null.
     */
    class AdapterItem {
        String headerTitle;
        TeaserBase teaserBase;
        boolean isBigTeaser;

        public AdapterItem(String headerTitle) {
            this.headerTitle = headerTitle;
        }

        public AdapterItem(TeaserBase teaserBase, boolean isBigTeaser) {
            this.teaserBase = teaserBase;
            this.isBigTeaser = isBigTeaser;
        }
    }

    private final Context context;
    private List<AdapterItem> adapterItems = new ArrayList<>();
    private Station station;
    /**
     * Stays null when the one-argument constructor is used and setFallbackTeaserImgResId is never
     * called; it is handed to every teaser holder on bind.
     */
    private Integer fallbackTeaserImgResId;

    private TeaserListView.OnClickListener onClickListener;

    public TeaserListAdapter(Context context){
        this(context, null);
    }

    public TeaserListAdapter(Context context, Integer fallbackTeaserImgResId) {
        this.context = context;
        this.fallbackTeaserImgResId = fallbackTeaserImgResId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ViewType.HEADER: return createTeaserHeaderViewHolder(parent);
            case ViewType.BIG_TEASER: return createBigTeaserViewHolder(parent);
            case ViewType.SMALL_TEASER: return createSmallTeaserViewHolder(parent);
        }

        return null;
    }

    private TeaserHeaderViewHolder createTeaserHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_teaser_header, parent, false);

        return new TeaserHeaderViewHolder(view);
    }

    private BigTeaserViewHolder createBigTeaserViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_teaser_big, parent, false);

        // The holder gets the adapter's context, which the big card uses to resolve the station
        // color.
        BigTeaserViewHolder teaserViewHolder = new BigTeaserViewHolder(context, view);
        teaserViewHolder.setOnClickListener(new BigTeaserViewHolder.OnClickListener() {
            @Override
            public void onClick(TeaserBase teaserBase) {
                delegateOnClickEvent(teaserBase);
            }
        });
        return teaserViewHolder;
    }

    private SmallTeaserViewHolder createSmallTeaserViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_teaser_small, parent, false);

        SmallTeaserViewHolder teaserViewHolder = new SmallTeaserViewHolder(context, view);
        teaserViewHolder.setOnClickListener(new SmallTeaserViewHolder.OnClickListener() {
            @Override
            public void onClick(TeaserBase teaserBase) {
                delegateOnClickEvent(teaserBase);
            }
        });
        return teaserViewHolder;
    }

    /**
     * Holders report to this method rather than to the outer listener directly, so a listener set
     * after the holders were created still receives clicks.
     */
    private void delegateOnClickEvent(TeaserBase teaserBase) {
        if(onClickListener != null)
            onClickListener.onClick(teaserBase);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind stops any playing preview, whichever row it was in. This keeps a preview's
        // player view from staying inside a row that is being reused for another teaser.
        TeaserPreviewPlayUtil.getInstance().stopPlaying();

        AdapterItem adapterItem = adapterItems.get(position);

        // These instanceof checks rely on onCreateViewHolder having built the holder type that
        // getItemViewType reported for this position.
        if (holder instanceof TeaserHeaderViewHolder) {
            ((TeaserHeaderViewHolder) holder).bind(adapterItem.headerTitle, position);
        }

        if (holder instanceof BigTeaserViewHolder) {
            ((BigTeaserViewHolder) holder).bind(adapterItem.teaserBase, station, fallbackTeaserImgResId);
        }

        if (holder instanceof SmallTeaserViewHolder) {
            ((SmallTeaserViewHolder) holder).bind(adapterItem.teaserBase, fallbackTeaserImgResId);
        }
    }

    @Override
    public int getItemCount() {
        return adapterItems.size();
    }


    @Override
    public int getItemViewType(int position) {
        if(adapterItems.get(position).headerTitle != null)
            return ViewType.HEADER;
        if(adapterItems.get(position).isBigTeaser)
            return ViewType.BIG_TEASER;
        else
            return ViewType.SMALL_TEASER;
    }

    public void setFallbackTeaserImgResId(Integer fallbackTeaserImgResId){
        this.fallbackTeaserImgResId = fallbackTeaserImgResId;
    }

    /**
     * notifyDataSetChanged rebinds the shown rows, and each of those binds runs stopPlaying
     * through onBindViewHolder.
     */
    public void setData(List<TeaserGroup> teaserGroups, Station station, boolean showFirstTeaserAsBigTeaser) {
        this.adapterItems = createAdapterItems(teaserGroups, showFirstTeaserAsBigTeaser);
        this.station = station;
        notifyDataSetChanged();
    }

    /**
     * Headers are added only for titled groups, and only when there is more than one group. A
     * teaser is kept only if it has a webview URL or its type is LINK or FEED. With
     * showFirstTeaserAsBigTeaser set, the big row is the teaser at index 0 of the first group,
     * counted before filtering. For example, groups A [t0 LINK, t1 other without URL] and B [u0
     * FEED] give: header A, t0 big, header B, u0 small, with t1 dropped. If t0 were dropped, no
     * row would be big.
     */
    private List<AdapterItem> createAdapterItems(List<TeaserGroup> teaserGroups, boolean showFirstTeaserAsBigTeaser){
        List<AdapterItem> adapterItems = new ArrayList<>();

        for(TeaserGroup teaserGroup: teaserGroups) {

            if (teaserGroup.getTitle() != null && teaserGroups.size() > 1) {
                adapterItems.add(new AdapterItem(teaserGroup.getTitle()));
            }

            for (TeaserBase teaser : teaserGroup.getTeasers()) {
                if(teaser.getWebviewUrl() != null || teaser.getPrimaryType() == PrimaryType.LINK || teaser.getPrimaryType() == PrimaryType.FEED){
                    if(showFirstTeaserAsBigTeaser) {
                        boolean isBigTeaser =
                                teaserGroup.getTeasers().indexOf(teaser) == 0
                                        &&
                                        teaserGroups.indexOf(teaserGroup) == 0;
                        adapterItems.add(new AdapterItem(teaser, isBigTeaser));

                    }else {
                        adapterItems.add(new AdapterItem(teaser, false));
                    }
                }
            }
        }
        return adapterItems;
    }

    public void setOnClickListener(TeaserListView.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
