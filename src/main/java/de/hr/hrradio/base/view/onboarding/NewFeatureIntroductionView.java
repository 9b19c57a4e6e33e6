package de.hr.hrradio.base.view.onboarding;

import android.content.Context;

import de.hr.hrradio.R;

import java.util.Collections;
import java.util.List;

/**
 * Third onboarding page: presents the sleep timer of the big player.
 */
public class NewFeatureIntroductionView extends OnboardingAnimationView {

	/**
	 * User-facing German texts. To present another feature, change the headline, the description
	 * and the animation together.
	 */
	private static final String HEADLINE = "Neu: Mit dem Sleeptimer entspannt einschlafen";
	private static final String DESCRIPTION = "Dazu den Player öffnen, auf den Sleeptimer tippen und auswählen, nach wie vielen Minuten das Radio von selbst ausgeht.";
	private static final int ANIMATION = R.raw.new_feature;

	public NewFeatureIntroductionView(Context context) {
		// The base class lays out the headline, the text and the animation.
		super(context, HEADLINE, DESCRIPTION, ANIMATION);
	}

	/**
	 * The animation keeps its own colours; nothing is tinted.
	 */
	@Override
	protected List<LottieValueCallbackPackage> getLottieValueCallbackPackages() {
		return Collections.emptyList();
	}

}
