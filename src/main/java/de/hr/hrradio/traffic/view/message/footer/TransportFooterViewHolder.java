/*
 * Holds the footer row; it looks up the text view once at creation and sets the footer text on
 * each bind.
 */
package de.hr.hrradio.traffic.view.message.footer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.hrradio.R;

public class TransportFooterViewHolder extends RecyclerView.ViewHolder {

	private TextView textView;

	public TransportFooterViewHolder(View itemView) {
		super(itemView);

		initLayout(itemView);
	}


	private void initLayout(View v) {
		textView = v.findViewById(R.id.textView);
	}


	public void bindData(String footerText) {
		textView.setText(footerText);
	}

}
