/*
 * Feeds a horizontal list of days and marks which one is selected, passing the station into every
 * row. A tap stores the new selection, tells the day-change listener and rebinds all rows so the
 * highlight moves. Setting the days or the station reselects today's entry.
 */
package de.hr.hrradio.radio.epg.view.daychooser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.util.DateUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpgDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Date> days = new ArrayList<>();
    private Date selectedDate;
    private Station station;

    private OnDayChangeListener onDayChangeListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_epg_day, parent, false);

        final EpgDayViewHolder viewHolder = new EpgDayViewHolder(view);
        viewHolder.setOnClickListener(new EpgDayViewHolder.OnClickListener() {
            @Override
            public void onClick(Date date) {
                // The selection is stored before the listener is called and before the rows
                // rebind, so the rebind already highlights the tapped day.
                selectedDate = date;
                onDayChangeListener.onDayChange(date);
                notifyDataSetChanged();
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Date currentDate = days.get(position);
        final EpgDayViewHolder dayViewHolder = (EpgDayViewHolder) viewHolder;
        // Date.equals compares exact milliseconds, so the highlight works only because
        // selectedDate is taken from the entries of days themselves.
        dayViewHolder.bind(currentDate, currentDate.equals(selectedDate), station);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public void setOnDayChangeListener(OnDayChangeListener onDayChangeListener) {
        this.onDayChangeListener = onDayChangeListener;
    }

    public void setDays(List<Date> days) {
        this.days = days;
        setSelectedDateToCurrent();
        // Rows are not refreshed while no station is set yet; setStation later triggers the
        // refresh itself.
        if (station != null) {
            notifyDataSetChanged();
        }
    }

    public void setStation(Station station) {
        this.station = station;
        setSelectedDateToCurrent();
        notifyDataSetChanged();
    }

    private void setSelectedDateToCurrent() {
        // The last entry that counts as today wins. If no entry is today, or the list is empty,
        // selectedDate keeps its previous value.
        for (Date day : days) {
            if (DateUtil.isToday(day)) {
                selectedDate = day;
            }
        }
    }

    public interface OnDayChangeListener {
        void onDayChange(Date date);
    }
}
