/*
 * Base class for onboarding pages made of a headline, a description and a Lottie animation. The
 * constructor stores the three values, then looks up and fills the views. Finally it registers on
 * the animation view every colour callback the subclass returns from
 * getLottieValueCallbackPackages.
 */
package de.hr.hrradio.base.view.onboarding;

import android.content.Context;
import android.graphics.ColorFilter;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.hrradio.R;

import java.util.List;

public abstract class OnboardingAnimationView extends LayoutRessourceView {

	private TextView headlineTextView;
	private TextView descriptionTextView;
	private LottieAnimationView lottieAnimationView;
	private final String headline;
	private final String description;
	private final int lottieAnimationRawResId;

	public OnboardingAnimationView(Context context, String headline, String description, int lottieAnimationRawResId) {
		super(context);
		// The fields are assigned before init(), which reads them; swapping the order would show
		// null texts and pass 0 as the animation id.
		this.headline = headline;
		this.description = description;
		this.lottieAnimationRawResId = lottieAnimationRawResId;
		init();
	}

	private void init() {
		initLayout();
		initHeadlineTextView();
		initDescriptionTextView();
		initLottieAnimationView();
		initHighlightColorInAnimation();
	}

	private void initLayout() {
		headlineTextView = findViewById(R.id.headlineTextView);
		descriptionTextView = findViewById(R.id.descriptionTextView);
		lottieAnimationView = findViewById(R.id.lottieAnimationView);
	}

	private void initHeadlineTextView() {
		headlineTextView.setText(headline);
	}

	private void initDescriptionTextView() {
		descriptionTextView.setText(description);
	}

	private void initLottieAnimationView() {
		lottieAnimationView.setAnimation(lottieAnimationRawResId);
	}

	@Override
	protected int getLayoutRessource() {
		return R.layout.view_onboarding_animation;
	}

	/**
	 * Callbacks are registered once here, so changing a package through its setters afterwards has
	 * no effect on the animation.
	 */
	private void initHighlightColorInAnimation() {
		for(LottieValueCallbackPackage lvcp: getLottieValueCallbackPackages()) {
			lottieAnimationView.addValueCallback(lvcp.keyPath, lvcp.colorFilter, lvcp.lottieValueCallback);
		}
	}

	/**
	 * Called from the base constructor, before subclass instance fields are initialised, so
	 * implementations may only rely on static members, the context and state that already exists
	 * elsewhere.
	 */
	protected abstract List<LottieValueCallbackPackage> getLottieValueCallbackPackages();

	/**
	 * Groups the three arguments of addValueCallback: the layer path, the animated property and
	 * the callback that supplies its value. The colorFilter slot is used as the property key, such
	 * as LottieProperty.COLOR_FILTER.
	 */
	public static class LottieValueCallbackPackage {
		private KeyPath keyPath;
		private ColorFilter colorFilter;
		private SimpleLottieValueCallback lottieValueCallback;

		public LottieValueCallbackPackage(KeyPath keyPath, ColorFilter colorFilter, SimpleLottieValueCallback lottieValueCallback) {
			this.keyPath = keyPath;
			this.colorFilter = colorFilter;
			this.lottieValueCallback = lottieValueCallback;
		}

		public KeyPath getKeyPath() {
			return keyPath;
		}

		public void setKeyPath(KeyPath keyPath) {
			this.keyPath = keyPath;
		}

		public ColorFilter getColorFilter() {
			return colorFilter;
		}

		public void setColorFilter(ColorFilter colorFilter) {
			this.colorFilter = colorFilter;
		}

		public SimpleLottieValueCallback getLottieValueCallback() {
			return lottieValueCallback;
		}

		public void setLottieValueCallback(SimpleLottieValueCallback lottieValueCallback) {
			this.lottieValueCallback = lottieValueCallback;
		}
	}

}
