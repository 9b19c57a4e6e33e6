/*
 * Bottom-sheet dialog that walks the user through three fixed onboarding pages: the
 * data-protection notice, the station-switch animation and the feature introduction. Swiping is
 * turned off and the dialog cannot be cancelled, so the single button is the only way forward.
 * Each tap advances one page and updates the button's label; on the last page it dismisses the
 * dialog.
 */
package de.hr.hrradio.base.view.onboarding;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;

import java.util.ArrayList;
import java.util.List;

public class OnboardingDialog extends BottomSheetDialog {

	private static final String LOG_TAG = "OnboardingDialog";

	private final List<OnboardingPage> onboardingPages = new ArrayList<>();
	private final Activity activity;
	private DisableableViewPager viewPager;
	private Button nextButton;

	public OnboardingDialog(Activity activity) {
		super(activity, R.style.BottomSheetTheme);
		this.activity = activity;
		init();
	}

	private void init() {
		// List order is page order, and each entry pairs its view with the label the button shows
		// while that page is visible.
		onboardingPages.add(new OnboardingPage(new DsgvoDisclaimerView(getContext()), "Akzeptieren und weiter"));
		onboardingPages.add(new OnboardingPage(new StationSwitchAnimationView(getContext()), "Weiter"));
		onboardingPages.add(new OnboardingPage(new NewFeatureIntroductionView(getContext()), "Weiter"));
		initLayout();
		initViewPager();
		initNextButton();
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private void initLayout() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_onboarding, null);
		// setContentView comes first so the view sits inside the sheet container whose
		// BottomSheetBehavior is fetched through its parent.
		setContentView(view);
		BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
		// Not hideable, together with setCancelable(false) and setCanceledOnTouchOutside(false),
		// keeps the sheet from being dragged or tapped away.
		behavior.setHideable(false);
		behavior.setPeekHeight(DpPixelUtil.dpToPx(1500));
		viewPager = findViewById(R.id.viewPager);
		nextButton = findViewById(R.id.nextButton);
	}

	private void initViewPager() {
		viewPager.setAdapter(new FirstStartViewPagerAdapter());
		viewPager.setPagingEnabled(false);
	}

	private void initNextButton() {
		// Starts with the first page's label because the pager opens at index 0.
		nextButton.setText(onboardingPages.get(0).nextButtonText);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toNextPage();
			}
		});
		Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
		int color = getContext().getResources().getColor(selectedStation.getLinkColor());
		nextButton.setBackgroundTintList(ColorStateList.valueOf(color));
	}

	private void toNextPage() {
		// With three pages: on index 1 the next index 2 is below 3, so page 2 shows with its
		// label; on index 2 the next index 3 is not below 3, and the dialog closes.
		int nextIndex = viewPager.getCurrentItem() + 1;
		if(nextIndex < viewPager.getAdapter().getCount()) {
			viewPager.setCurrentItem(nextIndex);
			nextButton.setText(onboardingPages.get(nextIndex).nextButtonText);
		} else {
			dismiss();
		}
	}

	class OnboardingPage {
		View view;
		String nextButtonText;

		public OnboardingPage(View view, String nextButtonText) {
			this.view = view;
			this.nextButtonText = nextButtonText;
		}
	}

	class FirstStartViewPagerAdapter extends ExtendedPagerAdapter<View> {

		@Override
		protected View createView(int position, ViewGroup container) {
			// Returns the view built once in init, so each position always maps to the same
			// instance.
			return onboardingPages.get(position).view;
		}

		@Override
		public int getCount() {
			return onboardingPages.size();
		}

	}

}
