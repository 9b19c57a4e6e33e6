/*
 * Onboarding page that explains switching stations, with an animation recoloured to station
 * colours. Four layers are tinted. Two wave layers take the selected station's link colour, and
 * the other two take the link colour of a neighbouring station chosen by getAnotherStation.
 */
package de.hr.hrradio.base.view.onboarding;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

import java.util.Arrays;
import java.util.List;

public class StationSwitchAnimationView extends OnboardingAnimationView {

	/**
	 * Static, because the values are handed to the super constructor, where instance fields cannot
	 * yet be used.
	 */
	public static String HEADLINE = "Schnell zu einem anderen Radiosender des hr wechseln";
	public static String DESCRIPTION = "Dazu im Miniplayer auf das Logo tippen und durch Drehen am Rad einen anderen Sender auswählen.";
	public static int ANIMATION = R.raw.switch_stations;

	public StationSwitchAnimationView(Context context) {
		super(context, HEADLINE, DESCRIPTION, ANIMATION);
	}

	/**
	 * attrs and defStyleAttr are ignored; every constructor builds the same page.
	 */
	public StationSwitchAnimationView(Context context, AttributeSet attrs) {
		super(context, HEADLINE, DESCRIPTION, ANIMATION);
	}

	public StationSwitchAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, HEADLINE, DESCRIPTION, ANIMATION);
	}

	@Override
	protected List<LottieValueCallbackPackage> getLottieValueCallbackPackages() {
		// Runs during the base constructor, which is why it reads only the static station manager
		// and the context. The colour is resolved once here and captured by the callbacks below.
		final int stationColor = getContext().getResources().getColor(RadioStationManager.getInstance().getSelectedStation().getLinkColor());

		// The ** segment matches the named layer at any nesting depth in the animation. Each
		// getValue call builds a PorterDuffColorFilter in SRC_ATOP mode, which paints the colour
		// only over the layer's existing pixels and keeps its transparency.
		LottieValueCallbackPackage lvcp1 = new LottieValueCallbackPackage(
				new KeyPath("**", "Wellenfarbe"),
				LottieProperty.COLOR_FILTER,
				new SimpleLottieValueCallback<ColorFilter>() {
					@Override
					public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
						return new PorterDuffColorFilter(stationColor, PorterDuff.Mode.SRC_ATOP);
					}
				});

		LottieValueCallbackPackage lvcp2 = new LottieValueCallbackPackage(
				new KeyPath("**", "Welle_Transparent"),
				LottieProperty.COLOR_FILTER,
				new SimpleLottieValueCallback<ColorFilter>() {
					@Override
					public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
						return new PorterDuffColorFilter(stationColor, PorterDuff.Mode.SRC_ATOP);
					}
				});

		final int anotherStationColor = getContext().getResources().getColor(getAnotherStation().getLinkColor());

		LottieValueCallbackPackage lvcp3 = new LottieValueCallbackPackage(
				new KeyPath("**", "Wellezwei"),
				LottieProperty.COLOR_FILTER,
				new SimpleLottieValueCallback<ColorFilter>() {
					@Override
					public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
						return new PorterDuffColorFilter(anotherStationColor, PorterDuff.Mode.SRC_ATOP);
					}
				});

		LottieValueCallbackPackage lvcp4 = new LottieValueCallbackPackage(
				new KeyPath("**", "Wellezwei_Transparent"),
				LottieProperty.COLOR_FILTER,
				new SimpleLottieValueCallback<ColorFilter>() {
					@Override
					public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
						return new PorterDuffColorFilter(anotherStationColor, PorterDuff.Mode.SRC_ATOP);
					}
				});

		return Arrays.asList(lvcp1, lvcp2, lvcp3, lvcp4);
	}

	/**
	 * Picks the next station in the list, or the previous one when the selected station is last.
	 * With four stations, index 0 gives index 1 and index 3 gives index 2. At least two stations
	 * are needed, since with only one the else branch asks for index -1.
	 */
	private Station getAnotherStation() {
		int stationCount = RadioStationManager.getInstance().getStations().size();
		int selectedStationIndex = RadioStationManager.getInstance().getSelectedStationIndex();
		if(selectedStationIndex + 1 < stationCount) {
			return RadioStationManager.getInstance().getStations().get(selectedStationIndex+1);
		} else {
			return RadioStationManager.getInstance().getStations().get(selectedStationIndex-1);
		}
	}

}
