/*
 * Holds the title TextView of a source header row and applies the margins passed by the adapter
 * once, at creation, so bindData only has to set the text.
 */
package de.hr.hrradio.traffic.view.message;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;

public class TransportMessageHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTextView;

    public TransportMessageHeaderViewHolder(View itemView, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        super(itemView);
        initLayout(itemView, leftMargin, rightMargin, topMargin, bottomMargin);
    }


    private void initLayout(View view, int leftMargin, int rightMargin, int topMargin, int bottomMargin) {
        titleTextView = view.findViewById(R.id.titleTextView);

        // The cast requires the title's layout params to be FrameLayout params; the margins are in
        // pixels and are changed in place on the existing params.
        var lp = (FrameLayout.LayoutParams) titleTextView.getLayoutParams();
        lp.leftMargin = leftMargin;
        lp.rightMargin = rightMargin;
        lp.topMargin = topMargin;
        lp.bottomMargin = bottomMargin;
    }


    public void bindData(String sectionTitle) {
        titleTextView.setText(sectionTitle);
    }
}
