/*
 * Toolbar title view that inflates its own layout into itself. Callers can then set the title
 * text, the station logo image and its background colour, and the visibility of the logo
 * container.
 */
package de.hr.hrradio.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * Custom-Toolbar mit einem StationLogo für den den jeweiligen Sender und einem Sendernamen.
 */
public class CustomToolbarStationTitleView extends FrameLayout {

	private TextView titleTextView;
	private ImageView stationLogoImageView;
	private View stationLogo;

	public CustomToolbarStationTitleView(Context context) {
		super(context);
		init();
	}

	public CustomToolbarStationTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomToolbarStationTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CustomToolbarStationTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// attachToRoot is true, so the layout's views become children of this FrameLayout;
		// initLayout depends on that to find them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_custom_toolbar_station_title, this, true);
		initLayout();
	}

	private void initLayout() {
		stationLogo = findViewById(R.id.stationLogo);
		stationLogoImageView = findViewById(R.id.stationLogoImageView);
		titleTextView = findViewById(R.id.title);
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	/**
	 * Both Station getters are used as resource ids: one for the drawable, one for a colour
	 * painted behind the logo.
	 */
	public void setStationLogoFor(Station station) {
		stationLogoImageView.setImageDrawable(getResources().getDrawable(station.getLogoResId()));
		stationLogoImageView.setBackgroundColor(getResources().getColor(station.getPrimaryLogoColor()));

	}

	/**
	 * Takes a View visibility constant and applies it to the whole logo container, not just the
	 * image inside it.
	 */
	public void setStationLogoVisibility(int visibility) {
		stationLogo.setVisibility(visibility);
	}
}
