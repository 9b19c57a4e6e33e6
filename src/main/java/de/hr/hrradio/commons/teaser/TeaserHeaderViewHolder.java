/*
 * Binds a group title row and spaces it according to its list position.
 */
package de.hr.hrradio.commons.teaser;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;

public class TeaserHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView title;

    public TeaserHeaderViewHolder(View itemView) {
        super(itemView);
        initLayout(itemView);
    }

    private void initLayout(View itemView) {
        title = itemView.findViewById(R.id.titleTextView);
    }

    /**
     * A header at adapter position 0 gets no top padding, so the list starts flush. Any later
     * header gets 28 dp above it to set it apart from the previous group, and every header gets 10
     * dp below.
     */
    public void bind(String titleText, int position) {
        DpPixelUtil dpPixelUtil = new DpPixelUtil(itemView.getContext());

        title.setText(titleText);

        int paddingTop = dpPixelUtil.dpToPx(28);
        if(position == 0)
            paddingTop = dpPixelUtil.dpToPx(0);

        int paddingBottom = dpPixelUtil.dpToPx(10);
        title.setPadding(0, paddingTop, 0, paddingBottom);
    }

}
