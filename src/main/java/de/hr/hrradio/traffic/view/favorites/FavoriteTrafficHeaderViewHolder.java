/*
 * Holds one header row of a list: the constructor looks up the title view once, and bindData sets
 * its text each time the row is bound.
 */
package de.hr.hrradio.traffic.view.favorites;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;

public class FavoriteTrafficHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTextView;

    public FavoriteTrafficHeaderViewHolder(View itemView) {
        super(itemView);
        initLayout(itemView);
    }

    private void initLayout(View itemView) {
        titleTextView = itemView.findViewById(R.id.titleTextView);
    }

    public void bindData(String title) {
        titleTextView.setText(title);
    }
}
