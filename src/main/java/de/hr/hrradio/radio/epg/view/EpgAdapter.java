/*
 * RecyclerView adapter that lists one station's program teasers. getItemViewType selects the row
 * type, and onCreateViewHolder inflates the matching layout and attaches a click listener that
 * opens the teaser's document with the RADIO tracking level. onBindViewHolder hands each teaser
 * and the current station to the holder. setEpg replaces both the list and the station and rebinds
 * everything.
 */
package de.hr.hrradio.radio.epg.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.document.DocumentUtil;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.WandaLevel2;

import java.util.ArrayList;
import java.util.List;

/**
 * DER ADAPTER VOR EINEN RECYCLER VIEW FÜR EINE EPG LISTE
 */
public class EpgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setEpg replaces this with the caller's list object, so later changes to that list appear
     * here only after another notify call.
     */
    private List<RadioProgramTeaser> radioProgramTeasers = new ArrayList<RadioProgramTeaser>();
    private Station station;

    class ViewType {
        public final static int RADIO_PROGRAM = 2;
        public final static int RADIO_PROGRAM_SMALL = 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the small type, so each row is built by
        // createSmallProgramViewHolder.
        return ViewType.RADIO_PROGRAM_SMALL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // For a view type not matched below, null is returned.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case ViewType.RADIO_PROGRAM:
                viewHolder = createBigProgramViewHolder(parent);
                break;
            case ViewType.RADIO_PROGRAM_SMALL:
                viewHolder = createSmallProgramViewHolder(parent);
                break;
        }

        return viewHolder;
    }

    private ProgramTeaserViewHolder createBigProgramViewHolder(final ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listrow_radio_program_teaser, parent, false);
        ProgramTeaserViewHolder programTeaserViewHolder = new BigProgramTeaserViewHolder(view);
        programTeaserViewHolder.setOnClickListener(new ProgramTeaserViewHolder.OnClickListener() {
            @Override
            public void onClick(RadioProgramTeaser teaser) {

                // The parent's context is captured when the holder is created and used at click
                // time to open the document.
                openDocument(parent.getContext(), teaser);
            }
        });
        return programTeaserViewHolder;
    }

    private ProgramTeaserViewHolder createSmallProgramViewHolder(final ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listrow_small_radio_program_teaser, parent, false);
        ProgramTeaserViewHolder programTeaserViewHolder =
                new SmallProgramTeaserViewHolder(view, new DpPixelUtil(parent.getContext()).dpToPx(18));
        programTeaserViewHolder.setOnClickListener(new ProgramTeaserViewHolder.OnClickListener() {
            @Override
            public void onClick(RadioProgramTeaser teaser) {

                openDocument(parent.getContext(), teaser);
            }
        });
        return programTeaserViewHolder;
    }

    /**
     * Öffnet das Sophora-Dokument des übergebenen Teasers
     */
    private void openDocument(Context context, TeaserBase teaser) {
        DocumentUtil.openSophoraDocument(context, teaser, true, WandaLevel2.RADIO);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Relies on the list size matching getItemCount; holders of any other class are left
        // unbound.
        RadioProgramTeaser radioProgramTeaser = radioProgramTeasers.get(position);
        if (holder instanceof ProgramTeaserViewHolder) {
            ((ProgramTeaserViewHolder) holder).bindData(radioProgramTeaser, station);
        }
    }

    @Override
    public int getItemCount() {
        return radioProgramTeasers.size();
    }

    public void setEpg(List<RadioProgramTeaser> radioProgramTeasers, Station station) {
        // The station is stored before notifying, so each rebind sees the new station together
        // with the new list.
        this.station = station;
        this.radioProgramTeasers = radioProgramTeasers;
        // A full data set change rebinds every visible row, with no per-item animations.
        notifyDataSetChanged();
    }

    public List<RadioProgramTeaser> getRadioProgramTeasers() {
        return radioProgramTeasers;
    }

    public Station getStation() {
        return station;
    }
}
