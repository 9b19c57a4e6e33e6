/*
 * Moves a toolbar view out of and back into sight by changing its vertical translation. It also
 * fades the background alpha between fully transparent and opaque, optionally recoloring the
 * status bar. Scroll deltas shift the translation between 0 (fully shown) and minus the toolbar's
 * bottom (fully hidden), and showToolbarWithAnimation slides it back to 0. While that slide runs,
 * a flag makes the scroll methods ignore input. Fades share one ValueAnimator, and two flags
 * record which fade is running so repeated requests for the same target are skipped.
 */
package de.hr.appcommonslibrary.toolbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import de.hr.appcommonslibrary.R;

public class ToolbarManager {

    private Context context;
    private View toolbar;
    private Window window;
    private ValueAnimator toolbarTransparencyAnimator;
    /**
     * When true, scrolling up stops once the toolbar has moved up by its top offset, keeping it
     * fully on screen.
     */
    private boolean keepViewVisible;

    /**
     * Set while the slide-in runs; both scroll methods do nothing while it is set.
     */
    private boolean toolbarAnimationInProgress = false;
    /**
     * These record the target of the running fade; the animator's end or cancel callback resets
     * them.
     */
    private boolean transparentAnimationRunning = false;
    private boolean opaqueAnimationRunning = false;

    public ToolbarManager(Context context, View toolbar) {
        this(context, toolbar, false);
    }

    public ToolbarManager(Context context, View toolbar, boolean keepViewVisible) {
        this.context = context;
        this.toolbar = toolbar;
        this.keepViewVisible = keepViewVisible;
        // window stays null for other contexts, so the status bar can only be recolored when an
        // Activity was passed.
        if (context instanceof Activity) {
            window = ((Activity) context).getWindow();
        }
    }

    public void showToolbar() {
        toolbar.setTranslationY(0);
    }

    public void showToolbarWithAnimation() {
        // Skips when the toolbar is already at 0 or a slide is in progress, so repeated calls
        // don't restart the animation.
        if (!isToolbarVisible() && !toolbarAnimationInProgress) {
            toolbar.animate().cancel();
            final Interpolator interpolator = new AccelerateDecelerateInterpolator();
            toolbarAnimationInProgress = true;
            toolbar.animate()
                    .translationY(0)
                    .setInterpolator(interpolator)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            toolbarAnimationInProgress = false;
                        }
                    })
                    .start();
        }
    }

    public void cancelToolbarAnimation() {
        toolbar.animate().cancel();
        toolbarAnimationInProgress = false;
    }

    /**
     * Moves the toolbar along with the user's scrolling.
     *
     * @param direction handed over to function from listener, determines direction of
     *                  user touch behaviour used to calculate toolbar movement.
     */
    public void handleScrollActivity(int direction) {
        // direction < 0 --> toolbar is moved back into view
        // direction >= 0 --> toolbar is moved out of view
        if (direction < 0) {
            // Example: direction -12 becomes scrollToolbarDown(12), moving the toolbar 12 pixels
            // back toward 0.
            scrollToolbarDown(direction * -1);
        } else {
            scrollToolbarUp(direction);
        }
    }

    public void scrollToolbarUp(int value) {
        if (!isToolbarInvisible() && !toolbarAnimationInProgress) {
            cancelToolbarAnimation();

            // Example: top 24, height 56, bottom 80 gives -80 without keepViewVisible and -24 with
            // it, which only shifts the toolbar up to the parent's top.
            int minTranslation = -toolbar.getBottom() + (keepViewVisible ? toolbar.getHeight() : 0);
            // Example: translation -10, value 30, minimum -80 gives max(-40, -80) = -40.
            toolbar.setTranslationY(Math.max(toolbar.getTranslationY() - value, minTranslation));
        }
    }

    public void scrollToolbarDown(int value) {
        if (!isToolbarVisible() && !toolbarAnimationInProgress) {
            cancelToolbarAnimation();
            // Clamped so the toolbar never moves below its laid-out position; for example, -20 +
            // 30 gives 0.
            toolbar.setTranslationY(Math.min(toolbar.getTranslationY() + value, 0));
        }
    }

    public boolean isToolbarVisible() {
        // Exact comparison works because showToolbar, this clamp and the slide all end on exactly
        // 0.
        return toolbar.getTranslationY() == 0;
    }

    public boolean isToolbarInvisible() {
        // With keepViewVisible and a non-zero height, scrollToolbarUp clamps above -bottom, so
        // this stays false.
        return toolbar.getTranslationY() == -toolbar.getBottom();
    }

    /**
     * Sets transparency of the toolbar.
     *
     * @param toolbarTransparent should the toolbar be completly transparent
     * @param animate            should the transparency change be animated
     * @param statusbarReset     also make the statusbar transparent, or reset it to the dark toolbar
     *                           color. Requires the context to be an Activity.
     */
    public void setTransparency(boolean toolbarTransparent, boolean animate, boolean statusbarReset) {
        setToolbarTransparency(toolbarTransparent, animate);
        if (statusbarReset) {
            setStatusBarTransparency(toolbarTransparent);
        }
    }

    private void setToolbarTransparency(boolean toolbarTransparent, boolean animate) {
        // Requests 255 only when the toolbar is neither opaque nor fading to opaque, and requests
        // 0 by the same rule.
        if (!toolbarTransparent && !isOpaque()) {
            changeToolbarBackgroundAlpha(255, animate);
        } else if (toolbarTransparent && !isTransparent()) {
            changeToolbarBackgroundAlpha(0, animate);
        }
    }

    private void setStatusBarTransparency(boolean statusbarTransparent) {
        if (statusbarTransparent) {
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(context.getResources().getColor(R.color.toolbarBackgroundDark));
        }
    }

    private void changeToolbarBackgroundAlpha(int alpha, boolean animate) {
        // Canceling fires the old animator's cancel callback, which clears both running flags
        // before new ones are set below.
        if (toolbarTransparencyAnimator != null) {
            toolbarTransparencyAnimator.cancel();
        }
        int duration = 300;
        if (animate) {
            // Starts from the current alpha, so an interrupted fade continues from where it
            // stopped; for example, 120 down to 0 over 300 ms.
            toolbarTransparencyAnimator = ValueAnimator.ofInt(toolbar.getBackground().getAlpha(), alpha);
            toolbarTransparencyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    toolbar.getBackground()
                            .setAlpha(
                                    (Integer) animation.getAnimatedValue()
                            );
                }
            });
            toolbarTransparencyAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    transparentAnimationRunning = false;
                    opaqueAnimationRunning = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    transparentAnimationRunning = false;
                    opaqueAnimationRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Set only after the old animator was canceled, so its callback cannot wipe these
            // flags.
            transparentAnimationRunning = alpha == 0;
            opaqueAnimationRunning = alpha == 255;
            toolbarTransparencyAnimator.setDuration(duration).start();
        } else {
            toolbar.getBackground().setAlpha(alpha);
        }
    }

    private boolean isTransparent() {
        // A fade toward opaque counts as not transparent even while alpha is still 0, so a
        // transparency request can reverse it.
        if(isOpaqueAnimationRunning()) {
            return false;
        } else {
            return (toolbar.getBackground().getAlpha() == 0) || isTransparentAnimationRunning();
        }
    }

    private boolean isTransparentAnimationRunning() {
        return transparentAnimationRunning;
    }

    private boolean isOpaque() {
        // Mirrors isTransparent: a running fade to 0 overrides an alpha that still reads 255.
        if(isTransparentAnimationRunning()) {
            return false;
        } else {
            return (toolbar.getBackground().getAlpha() == 255) || isOpaqueAnimationRunning();
        }
    }

    private boolean isOpaqueAnimationRunning() {
        return opaqueAnimationRunning;
    }
}
