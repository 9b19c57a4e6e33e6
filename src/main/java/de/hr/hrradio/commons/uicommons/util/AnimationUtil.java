/*
 * Static helpers that change a view's visibility, alpha, size, position and background colour,
 * either at once or through Android animators. The fade pair is meant to interlock. fadeIn first
 * clears a running legacy view Animation through clearFadeOutAnimation, then starts from alpha 0
 * on a visible view. fadeOut runs on the view's shared ViewPropertyAnimator, and its end action
 * sets the view GONE and restores alpha to 1. The size and colour helpers drive ValueAnimators
 * whose update callbacks write layout params or the background colour on every frame. The class
 * keeps no state; every method acts only on the views passed in.
 */
package de.hr.hrradio.commons.uicommons.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

public class AnimationUtil {

    public static void show(final View view){
        show(Collections.singletonList(view));
    }

    /**
     * Cancelling the property animator first stops a pending fadeOut end action, which would
     * otherwise hide the view again after it is shown, because that action runs only when an
     * animation ends normally. Alpha is forced to 1 because a fade may have left it anywhere
     * between 0 and 1.
     */
    public static void show(List<View> views) {
        for(View view: views) {
            view.animate().cancel();
            view.setVisibility(View.VISIBLE);
            view.setAlpha(1.0F);
        }
    }

    public static void hide(final View view){
        hide(Collections.singletonList(view));
    }

    /**
     * Only visibility changes; alpha and any running animation are left as they are.
     */
    public static void hide(List<View> views) {
        for(View view: views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Defaults to 500 ms with no delay.
     */
    public static void fadeIn(final View view){
        AnimationUtil.fadeIn(view, 500, 0);
    }

    public static void fadeIn(final View view, int durationInMillis, int delayInMillis) {
        fadeIn(Collections.singletonList(view), durationInMillis, delayInMillis);
    }

    /**
     * Each view gets its own animation with the same duration and delay, so a list fades in
     * together. The decelerating interpolator starts fast and slows toward full opacity.
     */
    public static void fadeIn(List<View> views, int durationInMillis, int delayInMillis) {
        for(View view: views) {
            // Kurz vorher ablaufende Animationen abbrechen
            clearFadeOutAnimation(view);
            // View erstmal unsichtbar setzen und dann animieren und das Ende der Animation
            // auf sichtbar setzen
            view.setAlpha(0F);
            // Visibility is set only after alpha is 0, so the view never shows at its old alpha
            // before the animation starts.
            view.setVisibility(View.VISIBLE);
            view.animate()
                    .alpha(1.0F)
                    .setDuration(durationInMillis)
                    .setStartDelay(delayInMillis)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    /**
     * Defaults to 500 ms with no delay and no listener.
     */
    public static ViewPropertyAnimator fadeOut(final View view){
        return AnimationUtil.fadeOut(view, 500);
    }

    public static ViewPropertyAnimator fadeOut(final View view, AnimatorListenerAdapter animatorListener) {
        return AnimationUtil.fadeOut(view, 500, null, animatorListener);
    }

    public static ViewPropertyAnimator fadeOut(final View view, Integer durationInMillis){
        return AnimationUtil.fadeOut(view, durationInMillis, null);
    }

    public static ViewPropertyAnimator fadeOut(final View view, Integer durationInMillis, Integer delayInMillis){
        return AnimationUtil.fadeOut(view, durationInMillis, delayInMillis, null);
    }

    /**
     * Each view is started with zero delay and no listener. The animators are not returned.
     */
    public static void fadeOut(List<View> views, int durationInMillis) {
        for(View view: views) {
            AnimationUtil.fadeOut(view, durationInMillis, 0, null);
        }
    }

    /**
     * durationInMillis is unboxed for setDuration, so null throws NullPointerException, while a
     * null delay means 0. The accelerating interpolator ends fast. The returned animator has
     * already been started.
     */
    public static ViewPropertyAnimator fadeOut(final View view, Integer durationInMillis, Integer delayInMillis,  AnimatorListenerAdapter animatorListener) {
        ViewPropertyAnimator viewPropertyAnimator = view.animate()
                .alpha(0.0F)
                .setDuration(durationInMillis)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The end action leaves the view gone at full opacity, so making it
                        // visible by other means does not leave it transparent.
                        view.setVisibility(View.GONE);
                        view.setAlpha(1.0F);
                    }
                });

        // The listener is always set because the view's animator is reused; null clears one left
        // by an earlier call.
        viewPropertyAnimator.setListener(animatorListener);

        // The start delay also persists on the reused animator, so it is reset to 0 explicitly;
        // otherwise a delay from an earlier call would carry over.
        if(delayInMillis != null){
            viewPropertyAnimator.setStartDelay(delayInMillis);
        } else {
            viewPropertyAnimator.setStartDelay(0);
        }

        viewPropertyAnimator.start();

        return viewPropertyAnimator;
    }

    /**
     * The reveal circle is centred 75 dp in from the right edge at half the height, and its radius
     * grows from 0 to the view's width over 350 ms. For example, at density 3 and a width of 1080
     * px the centre x is 1080 - 225 = 855. A view that has not been laid out has width 0, so its
     * end radius is 0.
     */
    public static void makeCircularRevealEffect(final View view, AnimatorListenerAdapter listener) {
        Animator anim = ViewAnimationUtils.createCircularReveal(
                view,
                view.getWidth() - (DpPixelUtil.dpToPx(75)),
                view.getHeight()/2,
                0,
                view.getWidth());


        // The view is made visible before the start so the growing circle can be seen.
        view.setVisibility(View.VISIBLE);
        if(listener != null) {
            anim.addListener(listener);
        }

        anim.setDuration(350);
        anim.start();
    }

    /**
     * The duration is fixed at 150 ms. Each frame writes the animated int straight into the
     * existing layout params and requests a layout, so the view must already have layout params.
     * The interpolator is set on the set, which applies it to its single child.
     */
    public static void animateHeight(final View view, int fromHeight, int toHeight, TimeInterpolator interpolator){
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, toHeight).setDuration(150);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Integer value = (Integer) animator.getAnimatedValue();
                view.getLayoutParams().height = value.intValue();
                view.requestLayout();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(valueAnimator);
        animatorSet.setInterpolator(interpolator);
        animatorSet.start();
    }

    /**
     * Starts from the view's current laid-out width and height.
     */
    public static void animateSize(final View view, int width, int height, TimeInterpolator interpolator, int duration) {
        animateSize(view, view.getWidth(), width, view.getHeight(),height, interpolator, duration);
    }

    /**
     * Width and height run as two ValueAnimators played together in one set. The duration set on
     * the set overrides those of its children, and a null interpolator leaves the default. Each
     * callback changes one dimension and reassigns the params, which triggers a new layout.
     */
    public static void animateSize(final View view, int fromWidth, int toWidth, int fromHeight, int toHeight, TimeInterpolator interpolator, int duration){

        ValueAnimator heightValueAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
        heightValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so the cast unboxes safely.
                int value = (int) animation.getAnimatedValue();
                view.getLayoutParams().height = value;
                view.setLayoutParams(view.getLayoutParams());
            }
        });
        ValueAnimator widthValueAnimator = ValueAnimator.ofInt(fromWidth, toWidth);
        widthValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                view.getLayoutParams().width = value;
                view.setLayoutParams(view.getLayoutParams());
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(widthValueAnimator, heightValueAnimator);

        if(interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }

        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /**
     * ArgbEvaluator interpolates the alpha, red, green and blue channels separately, so the colour
     * moves smoothly rather than as a single int. Each frame sets the result as the background
     * colour.
     */
    public static void animateBackground(final View view, int fromColor, int toColor, int duration) {

        ValueAnimator colorValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorValueAnimator.setDuration(duration);
        colorValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        colorValueAnimator.start();
    }

    /**
     * Acts only on a legacy view Animation that has started and not ended. Animations run through
     * view.animate() are not seen by this check. It clears the animation and leaves the state a
     * finished fade-out would leave: alpha 1 and GONE.
     */
    public static void clearFadeOutAnimation(View view) {
        if (view.getAnimation() != null
                && view.getAnimation().hasStarted()
                && !view.getAnimation().hasEnded()) {

            view.clearAnimation();
            view.setAlpha(1.0F);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * translationX and translationY are target translation values, not offsets added to the
     * current ones. With a null interpolator the shared animator keeps whichever interpolator it
     * last had.
     */
    public static void moveView(final View view, final int translationX, final int translationY, int duration, TimeInterpolator interpolator, final boolean updateLayoutMargins, final AnimatorListenerAdapter animatorListener, ValueAnimator.AnimatorUpdateListener updateListener) {

        ViewPropertyAnimator viewPropertyAnimator = view.animate()
                .translationX(translationX)
                .translationY(translationY)
                .setDuration(duration);

        if(interpolator != null) {
            viewPropertyAnimator.setInterpolator(interpolator);
        }

        if(updateListener != null) {
            viewPropertyAnimator.setUpdateListener(updateListener);
        }

        final ViewPropertyAnimator viewPropertyAnimatorFinal = viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When folding into margins, a positive y translation moves the view down, so it
                // reduces the bottom margin. Example: translation (40, 30) with margins left 10
                // and bottom 100 gives left 50 and bottom 70 at translation 0. The params must be
                // FrameLayout.LayoutParams, or the cast throws ClassCastException.
                if(updateLayoutMargins) {
                    // Setzen der neuen Position nach Ende der Animation, Setzen der
                    // Translationswerte auf 0 und Anpassen der LayoutParams
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                    FrameLayout.LayoutParams layoutParams
                            = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin += translationX;
                    layoutParams.bottomMargin -= translationY;
                    view.setLayoutParams(layoutParams);
                }

                if(animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }

                // Both listeners are removed after the end because view.animate() returns the same
                // animator every time; otherwise they would fire again on later animations such as
                // fades.
                viewPropertyAnimator.setUpdateListener(null);
                viewPropertyAnimator.setListener(null);
            }
        });

        viewPropertyAnimatorFinal.start();
    }

    /**
     * Keeps the default interpolator and passes no update listener.
     */
    public static void moveView(final View view, final int translationX, final int translationY, int duration, final boolean updateLayoutMargins, final AnimatorListenerAdapter animatorListener) {

        moveView(view, translationX, translationY, duration, null,  updateLayoutMargins, animatorListener, null);
    }

    /**
     * Same steps as animateBackground: per-channel ARGB interpolation applied as the background
     * colour on each frame.
     */
    public static void changeBackgroundColor(final View view, int fromColor, int toColor, int duration) {

        ValueAnimator colorValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorValueAnimator.setDuration(duration);
        colorValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        colorValueAnimator.start();
    }
}
