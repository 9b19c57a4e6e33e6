/*
 * Supplies the single footer row of the message list: it creates the row's view holder and binds
 * the text given at construction to it.
 */
package de.hr.hrradio.traffic.view.message.footer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TransportFooterSection {

	private String footerText;


	public TransportFooterSection(String footerText) {
		this.footerText = footerText;
	}


	public RecyclerView.ViewHolder getItemViewHolder(View itemView) {
		return new TransportFooterViewHolder(itemView);
	}


	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionPosition) {
		// Only footer holders get bound; any other holder is left unchanged.
		if (holder instanceof TransportFooterViewHolder) {
			TransportFooterViewHolder footerHolder = (TransportFooterViewHolder)holder;
			footerHolder.bindData(footerText);
		}
	}


	public int getContentItemsTotal() {
		return 1;
	}

}
