package de.hr.hrradio.programdial.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;

/**
 * The station dial with the mini player. Closed, the selected station is shown as mini player on
 * the bottom line. Tapping its logo opens the dial: one dot per station on a half circle that can
 * be rotated; releasing it snaps to a station, switches to it and closes the dial again.
 */
public class ProgramDial extends FrameLayout {

    /**
     * Duration in ms of the open and close animation.
     */
    private static final int ANIMATION_DURATION = 300;

    private final AudioPlaybackController audioPlaybackController;
    private final ProgramDialMathUtil mathUtil;
    private final List<MiniPlayerView> playerViews = new ArrayList<>();
    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ProgramDialListener programDialListener;
    private RadioStationManager.RadioStationChangeListener radioStationChangeListener;

    private State state = State.CLOSED;
    /**
     * True while views animate and for the moment of a station switch in releaseDial. While it is
     * set, taps and station change events are ignored.
     */
    private boolean transitionRunning = false;
    // The view currently shown as mini player, null while the dial is open.
    private MiniPlayerView miniPlayerView;

    // Touch angle and center angle when the drag started.
    private boolean dragging = false;
    private double touchStartAngle;
    private double centerStartAngle;

    /**
     * A null controller selects ProgramSelectorView and switches stations through
     * RadioStationManager only.
     */
    public ProgramDial(Context context, AudioPlaybackController audioPlaybackController) {
        super(context);
        this.audioPlaybackController = audioPlaybackController;
        // Reads a width of 0 here; initGeometricProperties is called again in onSizeChanged.
        this.mathUtil = new ProgramDialMathUtil(context, this);
        init();
    }

    private void init() {
        // FrameLayout skips onDraw otherwise, and the dial circle would never be drawn.
        setWillNotDraw(false);
        initPaints();
        initPlayerViews();
        // Must come last: the listener fires on registration and needs the paints and player views
        // in place.
        initRadioStationChangeListener();
    }

    private void initPaints() {
        dialPaint.setStyle(Paint.Style.FILL);
        dialPaint.setColor(Color.argb(240, 66, 66, 66));

        dotCirclePaint.setStyle(Paint.Style.STROKE);
        dotCirclePaint.setStrokeWidth(DpPixelUtil.dpToPx(1));
        dotCirclePaint.setColor(Color.argb(80, 255, 255, 255));
    }

    /**
     * One view per station, all at size 0 until the dial has a width. Without a controller the
     * player-less ProgramSelectorView is used.
     */
    private void initPlayerViews() {
        for (Station station : RadioStationManager.getInstance().getStations()) {
            final MiniPlayerView playerView;
            if (audioPlaybackController != null) {
                playerView = new PlayerView(getContext(), station, audioPlaybackController);
            } else {
                playerView = new ProgramSelectorView(getContext(), station);
            }

            // Size 0 keeps the view invisible until positioned. The gravity makes the margins
            // count from the bottom-left corner, as Bounds expects.
            playerView.setLayoutParams(new LayoutParams(0, 0, Gravity.BOTTOM | Gravity.START));

            // Tap on the mini player (outside the logo and its buttons)
            playerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Siblings on the bottom line ignore taps; only the current mini player
                    // reacts.
                    if (isClosedAndIdle() && playerView == miniPlayerView && programDialListener != null) {
                        programDialListener.miniPlayerClicked();
                    }
                }
            });

            // Tap on the station logo of the mini player opens the dial
            playerView.getStationLogo().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClosedAndIdle() && playerView == miniPlayerView) {
                        open();
                    }
                }
            });

            playerViews.add(playerView);
            addView(playerView);
        }
    }

    /**
     * The listener is called at once on registration, which assigns the first mini player.
     */
    private void initRadioStationChangeListener() {
        radioStationChangeListener = new RadioStationManager.RadioStationChangeListener() {
            @Override
            public void onStationChange(Station station) {
                // A running transition assigns the views itself when it ends.
                if (transitionRunning) {
                    return;
                }
                // The closed mini player already shows this station, so nothing needs to change.
                if (state == State.CLOSED && getPlayerView(station) == miniPlayerView) {
                    return;
                }
                assignPlayerViewRoles();
                positionPlayerViews();
            }
        };
        RadioStationManager.getInstance().addRadioStationChangeListener(radioStationChangeListener);
    }

    public void setProgramDialListener(ProgramDialListener listener) {
        this.programDialListener = listener;
    }

    /**
     * The manager holds the listener, which refers to this view. Without removal the view stays
     * reachable and keeps getting station events.
     */
    public void releaseRessources() {
        if (radioStationChangeListener != null) {
            RadioStationManager.getInstance().removeRadioStationListener(radioStationChangeListener);
            radioStationChangeListener = null;
        }
        for (MiniPlayerView playerView : playerViews) {
            playerView.releaseRessources();
        }
    }

    private boolean isClosedAndIdle() {
        return state == State.CLOSED && !transitionRunning;
    }

    private MiniPlayerView getPlayerView(Station station) {
        for (MiniPlayerView playerView : playerViews) {
            // Stations are compared by reference.
            if (playerView.getStation() == station) {
                return playerView;
            }
        }
        return null;
    }

    // region state

    private void setState(State newState) {
        // Skipping equal states means the listener hears only real changes.
        if (state == newState) {
            return;
        }
        state = newState;
        invalidate();
        if (programDialListener != null) {
            programDialListener.dialStateChanged(newState);
        }
    }

    /**
     * Shows each view as mini player, selected sibling or sibling, depending on the state and the
     * selected station.
     */
    private void assignPlayerViewRoles() {
        Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
        // Stays null while open, or when no view has the selected station.
        miniPlayerView = null;

        for (MiniPlayerView playerView : playerViews) {
            boolean selected = playerView.getStation() == selectedStation;

            if (!selected) {
                playerView.showAsSibling();
                playerView.hideProgramSelectorIcon();
            } else if (state == State.CLOSED) {
                miniPlayerView = playerView;
                playerView.showAsMiniPlayer();
                if (playerView instanceof PlayerView) {
                    ((PlayerView) playerView).showPlayPauseIcon();
                }
                playerView.showProgramSelectorIcon();
            } else {
                playerView.showAsSelectedSibling();
                if (playerView instanceof PlayerView) {
                    ((PlayerView) playerView).hidePlayPauseIcon();
                }
                playerView.hideProgramSelectorIcon();
            }
        }
    }

    /**
     * Puts every view at its place for the current state. Does nothing before the dial has a
     * width, as all positions derive from it.
     */
    private void positionPlayerViews() {
        if (getWidth() == 0) {
            return;
        }
        for (MiniPlayerView playerView : playerViews) {
            Bounds bounds;
            if (state == State.OPENED) {
                bounds = mathUtil.calculatePlayerPositionOnProgramDial(playerView.getStation());
            } else {
                bounds = mathUtil.calculatePlayerPositionOnBottomLine(playerView.getStation());
            }
            applyBounds(playerView, bounds);
        }
    }

    private void applyBounds(MiniPlayerView playerView, Bounds bounds) {
        LayoutParams params = (LayoutParams) playerView.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.START;
        params.width = bounds.width;
        params.height = bounds.height;
        params.leftMargin = bounds.x;
        params.bottomMargin = bounds.y;
        // Set again so MiniPlayerView adapts logo size and corner radius.
        playerView.setLayoutParams(params);
    }

    private void open() {
        // Each opening starts unrotated, whatever was left from before.
        mathUtil.resetCenterAngle();
        setState(State.OPENED);
        // Roles are set before animating, so no view is the mini player while open and all move in
        // sibling looks.
        assignPlayerViewRoles();
        startTransition(State.OPENED);
    }

    private void close() {
        // Roles are not assigned here; finishTransition does it once the views reach the bottom
        // line.
        setState(State.CLOSED);
        startTransition(State.CLOSED);
    }

    /**
     * Animates all views to their places for the target state. The views keep their sibling
     * looks while moving; the mini player is assigned when a closing transition ends.
     */
    private void startTransition(State transitionTo) {
        // Without a width nothing can be animated or placed; the state still ends consistent.
        if (getWidth() == 0) {
            finishTransition();
            return;
        }
        transitionRunning = true;
        new PlayerViewsAnimator(playerViews, mathUtil, transitionTo, ANIMATION_DURATION, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishTransition();
            }
        }).start();
    }

    private void finishTransition() {
        // Cleared first so that station changes after this point are handled again.
        transitionRunning = false;
        if (state == State.CLOSED) {
            assignPlayerViewRoles();
        }
        positionPlayerViews();
        invalidate();
    }

    // endregion

    // region size and drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view reaches up to the top of the dial, so the opened dial fits in.
        int dialHeight = (int) Math.ceil(mathUtil.getDistanceToTabbar());
        if (dialHeight > getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredWidth(), resolveSize(dialHeight, heightMeasureSpec));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Geometry derives from the width only, so a pure height change needs no recalculation.
        if (w != oldw) {
            mathUtil.initGeometricProperties();
            // Positions and height follow the new width; done after this layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    // During a transition the animator places the views, and finishTransition
                    // positions them at its end.
                    if (!transitionRunning) {
                        positionPlayerViews();
                    }
                    requestLayout();
                    invalidate();
                }
            });
        }
    }

    private boolean isDialVisible() {
        return state == State.OPENED || transitionRunning;
    }

    private float getDialCenterY() {
        // The circle center lies below the bottom edge of the view.
        return (float) (getHeight() + mathUtil.getRadius() - mathUtil.getDistanceToTabbar());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isDialVisible() || getWidth() == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getDialCenterY();
        canvas.drawCircle(centerX, centerY, mathUtil.getRadius(), dialPaint);

        // The circle the station dots sit on: the dot at 90° is top.y above the bottom edge.
        Point top = mathUtil.calculatePositionOnProgramDial(90);
        // For example, top.y 250, center y 700 and height 400 give radius 550.
        float dotCircleRadius = top.y + (centerY - getHeight());
        canvas.drawCircle(centerX, centerY, dotCircleRadius, dotCirclePaint);
    }

    private boolean isInsideDial(float x, float y) {
        double dx = x - getWidth() / 2f;
        double dy = y - getDialCenterY();
        double radius = mathUtil.getRadius();
        // Squared distances are compared, so no square root is needed.
        return dx * dx + dy * dy <= radius * radius;
    }

    // endregion

    // region touch

    /**
     * While the dial is shown, touches on it belong to the dial, not to the dots.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Taking the down event here keeps it from the player views under the dial. Later
            // events are taken only while dragging.
            return isDialVisible() && isInsideDial(event.getX(), event.getY());
        }
        return dragging;
    }

    /**
     * Rotates the opened dial while dragging. Touches outside the dial return false, so they
     * reach the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isDialVisible() || !isInsideDial(event.getX(), event.getY())) {
                    return false;
                }
                // Touches during a transition are swallowed.
                if (state == State.OPENED && !transitionRunning) {
                    dragging = true;
                    touchStartAngle = mathUtil.calculateAngleRelativeToCircleCenter(event.getX(), event.getY());
                    centerStartAngle = mathUtil.getCenterAngle();
                    if (getParent() != null) {
                        // Keeps scrolling parents from taking over the drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Touch angles run from the left, placement angles from the right.
                    double angle = mathUtil.calculateAngleRelativeToCircleCenter(event.getX(), event.getY());
                    // For example, a start center of 90 and a touch moving from 60 to 80 give 70,
                    // before limiting.
                    mathUtil.setCenterAngle(limitCenterAngle(centerStartAngle - (angle - touchStartAngle)));
                    positionPlayerViews();
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    releaseDial();
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancelled drag returns to the unrotated position without switching, and
                    // the dial stays open.
                    mathUtil.resetCenterAngle();
                    positionPlayerViews();
                }
                return true;
        }
        // Other actions, such as further pointers, are consumed only while dragging.
        return dragging;
    }

    /**
     * Keeps the rotation between the first and the last station.
     */
    private double limitCenterAngle(double centerAngle) {
        int stationCount = RadioStationManager.getInstance().getStations().size();
        int selectedIndex = RadioStationManager.getInstance().getSelectedStationIndex();
        double minMovement = -selectedIndex * ProgramDialMathUtil.ANGLE_GAP;
        double maxMovement = (stationCount - 1 - selectedIndex) * ProgramDialMathUtil.ANGLE_GAP;
        // For example, 5 stations, selected index 1 and ANGLE_GAP 30 allow a movement from -30 to
        // 90. The center angle then stays within 60 to 180.
        double movement = Math.max(minMovement, Math.min(maxMovement, centerAngle - 90));
        return 90 + movement;
    }

    /**
     * Snaps to the station at the top, switches to it when it is another one, and closes.
     */
    private void releaseDial() {
        double movement = mathUtil.getCenterAngle() - 90;
        // May be null, in which case the station stays as it is.
        Integer stationIndex = mathUtil.calculateStationIndexForAngleMovement(movement);

        // The snap is applied before any switch, so the views sit on the snap point first.
        mathUtil.setCenterAngle(mathUtil.getCenterAngle() - mathUtil.calculateAngleOffsetToSnapPoint(movement));
        positionPlayerViews();

        int selectedIndex = RadioStationManager.getInstance().getSelectedStationIndex();
        // The null check must stay first, as the comparison unboxes stationIndex.
        if (stationIndex != null && stationIndex != selectedIndex) {
            // The station change listener fires during the switch; the closing transition
            // assigns the views instead.
            transitionRunning = true;
            Station station = RadioStationManager.getInstance().getStations().get(stationIndex);
            if (audioPlaybackController != null) {
                audioPlaybackController.switchTo(station);
            } else {
                RadioStationManager.getInstance().setSelectedStationIndex(stationIndex);
            }
            transitionRunning = false;
        }

        mathUtil.resetCenterAngle();
        // This runs while the state is still OPENED, so the selected view becomes the selected
        // sibling during closing. The mini player is set when the close ends.
        assignPlayerViewRoles();
        close();
    }

    // endregion

    public enum State {
        CLOSED,
        OPENED
    }

    /**
     * Place and size of a player view: x is the left margin, y the bottom margin (px).
     */
    public static class Bounds {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    /**
     * Angle range of a station slot; the start belongs to it, the end does not.
     */
    public static class AngleRange {
        public double startAngle;
        public double endAngle;

        public AngleRange(double startAngle, double endAngle) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
        }

        public boolean isInRange(double angle) {
            // For example, range 75 to 105 holds 75 but not 105, so adjacent ranges never both
            // match.
            return startAngle <= angle && angle < endAngle;
        }
    }
}
