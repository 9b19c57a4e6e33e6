/*
 * Animates a list of mini player views between their bottom-line positions and their program-dial
 * positions with a single value animator running from 0 to 1. The constructor records each view's
 * current size. On every frame, each view's station is run through the dial math helper to get
 * both target bounds. The margins are then interpolated from one bound to the other, the size from
 * the recorded size to the target, and both are written back through setLayoutParams. The target
 * dial state passed in fixes the direction.
 */
package de.hr.hrradio.programdial.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerViewsAnimator {

    private int animationDuration;
    private AnimatorListenerAdapter animatorListener;
    private List<MiniPlayerView> miniPlayerViews;
    private ProgramDialMathUtil programDialMathUtil;
    /**
     * Filled in the constructor from getWidth and getHeight, so views must be measured by then; a
     * view that reports 0 by 0 grows from zero.
     */
    private Map<MiniPlayerView, PlayerViewsAnimator.Size> initialPlayerViewSizes = new HashMap<>();
    private ProgramDial.State transitionTo;

    public PlayerViewsAnimator(List<MiniPlayerView> miniPlayerViews,
                               ProgramDialMathUtil programDialMathUtil,
                               ProgramDial.State transitionTo,
                               int animationDuration,
                               AnimatorListenerAdapter animatorListener) {
        this.miniPlayerViews = miniPlayerViews;
        this.programDialMathUtil = programDialMathUtil;
        this.animationDuration = animationDuration;
        this.animatorListener = animatorListener;
        this.transitionTo = transitionTo;

        initInitialPlayerViewSizes();
    }

    private void initInitialPlayerViewSizes() {
        for(MiniPlayerView miniPlayerView : miniPlayerViews) {
            initialPlayerViewSizes.put(miniPlayerView, new Size(miniPlayerView.getWidth(), miniPlayerView.getHeight()));
        }
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                for(MiniPlayerView miniPlayerView: miniPlayerViews) {

                    // Both bounds are recomputed for every view on every frame rather than cached.
                    ProgramDial.Bounds playerPositionOnBottomLine = programDialMathUtil.calculatePlayerPositionOnBottomLine(miniPlayerView.getStation());

                    ProgramDial.Bounds playerPositionOnProgramDial = programDialMathUtil.calculatePlayerPositionOnProgramDial(miniPlayerView.getStation());

                    Float animatedFraction = (Float) updatedAnimation.getAnimatedValue();

                    // The cast requires FrameLayout params; only the left and bottom margins and
                    // the size are driven.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) miniPlayerView.getLayoutParams();

                    Point transitionPoint = calculatePlayerViewTransitionPosition(playerPositionOnBottomLine, playerPositionOnProgramDial, animatedFraction);
                    params.leftMargin = transitionPoint.x;
                    params.bottomMargin = transitionPoint.y;

                    Size transitionSize = calculatePlayerViewTransitionSize(miniPlayerView, playerPositionOnBottomLine, playerPositionOnProgramDial, animatedFraction);
                    params.width = transitionSize.width;
                    params.height = transitionSize.height;

                    // Goes through MiniPlayerView.setLayoutParams, which also resizes the logo and
                    // container and updates the corner radius from the new height on each frame.
                    miniPlayerView.setLayoutParams(params);
                }
            }
        });

        // The listener is optional; a null listener is simply not attached.
        if(animatorListener != null) {
            animator.addListener(animatorListener);
        }

        animator.setDuration(animationDuration);

        animator.start();
    }

    private Point calculatePlayerViewTransitionPosition(ProgramDial.Bounds playerPositionOnBottomLine, ProgramDial.Bounds playerPositionOnProgramDial, float animatedFraction) {
        // Closing moves from the dial bounds to the bottom line; any other target state moves the
        // other way.
        if(transitionTo == ProgramDial.State.CLOSED) {
            return calculatePointOnRoute(
                    new Point(playerPositionOnProgramDial.x, playerPositionOnProgramDial.y),
                    new Point(playerPositionOnBottomLine.x, playerPositionOnBottomLine.y),
                    animatedFraction);
        } else {
            return calculatePointOnRoute(
                    new Point(playerPositionOnBottomLine.x, playerPositionOnBottomLine.y),
                    new Point(playerPositionOnProgramDial.x, playerPositionOnProgramDial.y),
                    animatedFraction);
        }
    }

    private Size calculatePlayerViewTransitionSize(MiniPlayerView miniPlayerView, ProgramDial.Bounds playerPositionOnBottomLine, ProgramDial.Bounds playerPositionOnProgramDial, float animatedFraction) {
        // The size starts from the recorded size rather than from the start bounds. For example, a
        // recorded width of 200, a target of 100 and a fraction of 0.5 give 200 + (100 - 200) *
        // 0.5 = 150, truncated to int.
        Size intialPlayerWidthHeight = initialPlayerViewSizes.get(miniPlayerView);

        Size targetPlayerWidthHeight;
        if(transitionTo == ProgramDial.State.CLOSED) {
            targetPlayerWidthHeight = new Size(playerPositionOnBottomLine.width, playerPositionOnBottomLine.height);
        } else {
            targetPlayerWidthHeight = new Size(playerPositionOnProgramDial.width, playerPositionOnProgramDial.height);
        }

        int transitionWidth = (int) (intialPlayerWidthHeight.width + (targetPlayerWidthHeight.width - intialPlayerWidthHeight.width) * animatedFraction);
        int tranistionHeight = (int) (intialPlayerWidthHeight.height + (targetPlayerWidthHeight.height - intialPlayerWidthHeight.height) * animatedFraction);
        return new Size(transitionWidth, tranistionHeight);
    }

    /**
     * Linear interpolation truncated to int: going from x 100 to x 300 at a fraction of 0.25 gives
     * 100 * 0.75 + 300 * 0.25 = 150.
     */
    private Point calculatePointOnRoute(Point routeStart, Point routeEnd, float animatedFraction) {
        float x = routeStart.x * (1 - animatedFraction) + routeEnd.x * animatedFraction;
        float y = routeStart.y * (1 - animatedFraction) + routeEnd.y * animatedFraction;
        return new Point((int)x, (int)y);
    }

    /**
     * Non-static inner holder for a width and height pair, used both for recorded sizes and for
     * interpolated sizes.
     */
    class Size
    {
        int width;
        int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
