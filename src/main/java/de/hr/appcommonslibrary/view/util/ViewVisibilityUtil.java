/*
 * Static helpers that show or hide views at once or by fading alpha, and animate a view's height
 * or background colour. Single-view overloads wrap the view in a one-element list or fill in
 * defaults (500 ms, no delay, no listener) and delegate. fadeOut ends with the view GONE at alpha
 * 1, so a later show or fadeIn starts from a known state, and fadeIn always restarts from alpha 0.
 */
package de.hr.appcommonslibrary.view.util;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.Collections;
import java.util.List;

public class ViewVisibilityUtil
{
	public static void show(final View animatedView)
	{
		show(Collections.singletonList(animatedView));
	}

	public static void show(final List<View> animatedColorViews)
	{
		for(final View animatedView : animatedColorViews) {
			// Cancelling first stops a running fade; ViewPropertyAnimator skips withEndAction on
			// cancel, so a pending fadeOut cannot set the view GONE after it was shown.
			animatedView.animate().cancel();
			animatedView.setVisibility(View.VISIBLE);
			animatedView.setAlpha(1.0f);
		}
	}

	public static void hide(final View animatedView)
	{
		hide(Collections.singletonList(animatedView));
	}

	public static void hide(final List<View> animatedViews)
	{
		for(final View view : animatedViews){
			// GONE takes the view out of layout, so surrounding views reflow at once.
			view.setVisibility(View.GONE);
		}
	}

	public static void fadeIn(final View animatedView)
	{
		fadeIn(animatedView, 500);
	}

	public static void fadeIn(final View animatedView, final int duration)
	{
		fadeIn(Collections.singletonList(animatedView), duration);
	}

	public static void fadeIn(final List<View> animatedViews, final int duration)
	{
		for(final View animatedView : animatedViews){
			clearFadeOutAnimation(animatedView);
			// Alpha is zeroed before the view becomes visible so no frame shows it at its old
			// opacity.
			animatedView.setAlpha(0f);
			animatedView.setVisibility(View.VISIBLE);
			// The view's animator is shared, so a listener or start delay left by fadeOut is cleared.
			animatedView.animate().alpha(1f).setDuration(duration).setInterpolator(new DecelerateInterpolator()).setListener(null).setStartDelay(0).start();
		}
	}

	public static ViewPropertyAnimator fadeOut(final View animatedColorView)
	{
		return fadeOut(animatedColorView, null);
	}

	public static ViewPropertyAnimator fadeOut(final View animatedColorView, final AnimatorListenerAdapter listenerAdapter)
	{
		return fadeOut(animatedColorView, 500, null, listenerAdapter);
	}

	public static ViewPropertyAnimator fadeOut(final View animatedColorView, final Integer duration, final Integer startDelay)
	{
		return fadeOut(animatedColorView, duration, startDelay, null);
	}

	public static void fadeOut(final List<View> animatedViews, final int duration)
	{
		for(final View animatedView : animatedViews){
			// Each view gets its own animator with no delay and no listener, so all fades start
			// together.
			fadeOut(animatedView, duration, 0, null);
		}
	}

	/**
	 * duration must be non-null; a null Integer fails on unboxing in setDuration, while startDelay
	 * may be null for no delay.
	 */
	public static ViewPropertyAnimator fadeOut(final View animatedView, final Integer duration, final Integer startDelay, final AnimatorListenerAdapter listenerAdapter)
	{
		// AccelerateInterpolator starts slowly and speeds up; withEndAction runs only when the
		// fade completes, not when it is cancelled.
		final ViewPropertyAnimator viewPropertyAnimator = animatedView.animate().alpha(0f).setDuration(duration).setInterpolator(new AccelerateInterpolator()).withEndAction(
				new Runnable()
				{
					@Override
					public void run()
					{
						animatedView.setVisibility(View.GONE);
						animatedView.setAlpha(1f); // Reset Alpha for better use later
					}
				});

		// setListener and setStartDelay replace whatever an earlier call left on the view's shared
		// animator, so null clears the listener and gives no delay.
		viewPropertyAnimator.setListener(listenerAdapter);
		viewPropertyAnimator.setStartDelay(startDelay != null ? startDelay : 0);

		viewPropertyAnimator.start();
		// Returned already started, so callers may cancel it, which leaves the view visible at its
		// partial alpha.
		return viewPropertyAnimator;
	}

	public static void animateHeight(final View layout, final int fromHeight, final int toHeight, final TimeInterpolator interpolator)
	{
		// Heights step from fromHeight to toHeight over 150 ms; e.g. 0 to 300 writes values rising
		// to 300 into the layout params each frame.
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, toHeight).setDuration(150);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(final ValueAnimator animation)
			{
				final Integer value = (Integer) animation.getAnimatedValue();
				// The view must already have LayoutParams; requestLayout makes the parent measure
				// again with the new height.
				layout.getLayoutParams().height = value;
				layout.requestLayout();
			}
		});
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(valueAnimator);
		// The interpolator set on the AnimatorSet is passed to the height animator it plays.
		animatorSet.setInterpolator(interpolator);
		animatorSet.start();
	}

	public static void animateBackground(final View animatedColorView, int colorFrom, int colorTo)
	{
		// ArgbEvaluator blends the two colours channel by channel, alpha included, over 350 ms,
		// and each frame sets the blend as background.
		final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(350);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(final ValueAnimator animator)
			{
				animatedColorView.setBackgroundColor((int) animator.getAnimatedValue());
			}
		});
		colorAnimation.start();
	}

	public static void clearFadeOutAnimation(final View animatedColorView)
	{
		// wenn eine fadeOutAnimation noch läuft, wird sie abgebrochen und die View zurückgesetzt
		if((animatedColorView.getAnimation() != null) && animatedColorView.getAnimation().hasStarted() && ! animatedColorView.getAnimation().hasEnded()){
			// Only a started, unfinished view Animation, the kind set with startAnimation, is
			// stopped; the view is then left GONE at alpha 1, where fadeOut also ends.
			animatedColorView.clearAnimation();
			animatedColorView.setAlpha(1.0f);
			animatedColorView.setVisibility(View.GONE);
		}
	}
}
