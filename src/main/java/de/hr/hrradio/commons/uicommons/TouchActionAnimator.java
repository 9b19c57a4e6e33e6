/*
 * Gives views a press effect with springs. A touch down on the trigger view shrinks every
 * animation view to scaleSizeInPercent on both axes, and lifting or cancelling springs them back
 * to 1.0. Each start first cancels and clears both lists of animations, so a quick press and
 * release never leaves two springs working on the same property. The listener always returns
 * false, so the trigger's own click handling still runs.
 */
package de.hr.hrradio.commons.uicommons;

import android.view.MotionEvent;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TouchActionAnimator {

    /**
     * Scale targets: 0.8 shrinks a button to 80% of its size, and 0.95 shrinks a card to 95%.
     */
    public static float SCALE_SIZE_BUTTON = 0.8f;
    public static float SCALE_SIZE_CARD = 0.95f;

    private final float scaleSizeInPercent;
    private View triggerView;
    /**
     * Views that are scaled; they can differ from the trigger view, which only receives the
     * touches.
     */
    private List<View> animationViews;
    /**
     * Springs from the most recent press or release, kept so the next touch can cancel them.
     */
    private List<SpringAnimation> downAnimations = new ArrayList<>();
    private List<SpringAnimation> upAnimations = new ArrayList<>();

    public TouchActionAnimator(View triggerView, List<View> animationViews, float scaleSizeInPercent) {
        this.triggerView = triggerView;
        this.animationViews = animationViews;
        this.scaleSizeInPercent = scaleSizeInPercent;
        init();
    }

    public TouchActionAnimator(View triggerView, float scaleSizeInPercent) {
        // Scales only the trigger view itself.
        this(triggerView, Collections.singletonList(triggerView), scaleSizeInPercent);
    }

    private void init() {
        triggerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Non-clickable views get no animation, and the event passes on unchanged.
                if (!v.isClickable()) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startTouchDownAnimation(animationViews);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    startTouchUpAnimation(animationViews);
                }
                // false leaves the event for the view's own click and press handling.
                return false;
            }
        });
    }

    private void startTouchDownAnimation(List<View> views) {
        cancelAnimations();

        for (View view : views) {
            downAnimations.addAll(createTouchDownAnimations(view));
        }

        for (SpringAnimation springAnimation : downAnimations) {
            springAnimation.start();
        }
    }

    private List<SpringAnimation> createTouchDownAnimations(View target) {
        SpringAnimation animationX = new SpringAnimation(target, DynamicAnimation.SCALE_X, scaleSizeInPercent);
        SpringAnimation animationY = new SpringAnimation(target, DynamicAnimation.SCALE_Y, scaleSizeInPercent);

        // Low stiffness makes the shrink slow and soft rather than snappy.
        animationX.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
        animationY.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);

        return Arrays.asList(animationX, animationY);
    }

    private void cancelTouchDownAnimation() {
        for (SpringAnimation springAnimation : downAnimations) {
            // cancel stops each spring where it is, so the next animation starts from the current
            // scale.
            springAnimation.cancel();
        }
        downAnimations.clear();
    }

    private void startTouchUpAnimation(List<View> views) {
        cancelAnimations();

        for (View view : views) {
            upAnimations.addAll(createTouchUpAnimation(view));
        }

        for (SpringAnimation springAnimation : upAnimations) {
            springAnimation.start();
        }
    }

    private List<SpringAnimation> createTouchUpAnimation(View target) {
        // Target 1.0 restores natural size however far the shrink had got before release.
        SpringAnimation animationX = new SpringAnimation(target, DynamicAnimation.SCALE_X, 1.0f);
        SpringAnimation animationY = new SpringAnimation(target, DynamicAnimation.SCALE_Y, 1.0f);

        animationX.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
        animationY.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);

        return Arrays.asList(animationX, animationY);
    }

    private void cancelTouchUpAnimation() {
        for (SpringAnimation springAnimation : upAnimations) {
            springAnimation.cancel();
        }
        upAnimations.clear();
    }

    private void cancelAnimations() {
        cancelTouchDownAnimation();
        cancelTouchUpAnimation();
    }
}
