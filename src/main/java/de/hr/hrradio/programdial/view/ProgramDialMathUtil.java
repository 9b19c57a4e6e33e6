/*
 * Computes the pixel geometry of a semicircular station dial and of a row of station markers along
 * the bottom, and maps touch points back to angles and station indices. The constructor calls
 * initGeometricProperties, which derives the diameter, radius, tab bar distance and circle-center
 * offset from the container width; every later position depends on those fields, so it must be
 * called again once the container has its real size. centerAngle is shared state: setCenterAngle
 * rotates the dial and shifts where every station is drawn, and resetCenterAngle returns it to 90
 * degrees. Each station's signed offset from the selected station comes from RadioStationManager.
 */
package de.hr.hrradio.programdial.view;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;

public class ProgramDialMathUtil {

    /**
     * Upper bound in dp on the width the dial is built from; containers wider than this still get
     * a dial sized for this width.
     */
    public static int MAX_WIDTH_DP = 500;
    /**
     * Degrees between neighbouring stations on the dial, and also the width of each station's
     * angle range used for hit testing and snapping.
     */
    public static double ANGLE_GAP = 15;

    /**
     * Default only; initGeometricProperties overwrites it with 75 % of the available width.
     */
    public int miniPlayerWidthSmartphone = DpPixelUtil.dpToPx(200);
    public int miniPlayerHeight = DpPixelUtil.dpToPx(50);
    public int siblingDiameterOnClosedDial = DpPixelUtil.dpToPx(8);
    public int siblingDiameterOnOpenedDial = DpPixelUtil.dpToPx(16);
    public int selectedSiblingDiameterOnOpenedDial = DpPixelUtil.dpToPx(47);
    public int globalBottomPadding = DpPixelUtil.dpToPx(20);

    /**
     * Angle in degrees at which the selected station is drawn; at 90 the cosine is 0, so that
     * station sits at the dial's horizontal center.
     */
    private double centerAngle = 90;
    private double distanceToTabbar;
    private float windowWidthInPx;
    private float radius;
    /**
     * How far the circle center lies from the view bottom, in px; subtracted from every y position
     * on the dial.
     */
    private float distanceFromCircleCenterToViewBottom;
    private int programDialDiameter;

    private float availableWidthInPx;

    private final View viewContainer;
    private final Context context;
    private boolean reducedModeIsActive = false;

    public ProgramDialMathUtil(Context context, View viewContainer) {
        this.context = context;
        this.viewContainer = viewContainer;
        // Before layout, View.getWidth() returns 0, so until this is called again every derived
        // size is 0.
        initGeometricProperties();
        reducedModeIsActive = TabletSupportUtil.reducedModeIsActive(context);
    }

    /*
     visualizes the geometric and trigonometry calculations

                 /-----------/
                 /           /
                /     z     /
               /    |\      /
              /     | \    /
             /  p   |  \  /
            /       |   \/
           /        |g  /
          /   .     | \ /
         /c         |d\/
        /           |  /
       /     .      | /
      /     b       |/
     /     .        a
    / ===============
   /     /           /
  /     /           /
 /     /           /
/     /           /
--------------------


    - z: Spielereinleitung
    - p: Programmteil Kreis
    - c: center of circle
    - b: bottom of screen
    - a: intersection point of circle and tabbar
    - g: radius of circle
    - d: distance between b and c
    */

    public void initGeometricProperties() {
        windowWidthInPx = viewContainer.getWidth();

        // Example: a 1080 px wide container at density 3 compares 1080 with 500 dp = 1500 px and
        // keeps 1080.
        availableWidthInPx = Math.min(windowWidthInPx, DpPixelUtil.dpToPx(MAX_WIDTH_DP));

        // The circle is 8.5 % wider than the available width, so it overhangs both sides: 1080
        // becomes 1171 px, the radius 585 (integer division), the tab bar distance about 355.9 and
        // the center offset about 229.1.
        programDialDiameter = (int) (availableWidthInPx * 1.085);
        radius = programDialDiameter / 2;
        distanceToTabbar = programDialDiameter / 3.29;

        distanceFromCircleCenterToViewBottom = (float) (radius - distanceToTabbar);

        // 75 % of width
        miniPlayerWidthSmartphone = (int) (availableWidthInPx * 0.75);
    }

    /*
    Calculates the position of a station on the bottom panel
     */
    public ProgramDial.Bounds calculatePlayerPositionOnBottomLine(Station station) {

        // Negative deltas are stations before the selected one and are placed to the left;
        // positive deltas go to the right.
        int delta = RadioStationManager.getInstance().getDifferenceToSelectedStation(station);

        ProgramDial.Bounds rect = new ProgramDial.Bounds();

        // The selected station's player is centered horizontally; in reduced mode it shrinks to a
        // square with side miniPlayerHeight, and the neighbours line up against that narrower box.
        float m_minPlayerCenterX = windowWidthInPx / 2;
        float m_minPlayerLeft = m_minPlayerCenterX - miniPlayerWidthSmartphone / 2;
        float m_minPlayerRight = m_minPlayerCenterX + miniPlayerWidthSmartphone / 2;



        if(reducedModeIsActive) {
            m_minPlayerCenterX = windowWidthInPx / 2;
            m_minPlayerLeft = m_minPlayerCenterX - miniPlayerHeight / 2;
            m_minPlayerRight = m_minPlayerCenterX + miniPlayerHeight / 2;
        }

        int deltaPadding;
        // Left neighbours step outward by one marker diameter plus 10 dp each. With 8 dp = 24 px,
        // 10 dp = 30 px and a player left edge of 135, delta -1 gives x 81 and delta -2 gives x
        // 27. Width and height stay 0 because only the marker position is used, and y centers the
        // marker on the player's height.
        if (delta < 0) {
            deltaPadding = DpPixelUtil.dpToPx(10);
            rect.x = (int) (m_minPlayerLeft + (delta * (siblingDiameterOnClosedDial + deltaPadding)));
            rect.y = globalBottomPadding + miniPlayerHeight / 2 - siblingDiameterOnClosedDial / 2;
            rect.width = 0;
            rect.height = 0;
        }
        else if (delta > 0) {
            deltaPadding = DpPixelUtil.dpToPx(10);
            // Right neighbours start 10 dp past the player's right edge and add one gap plus one
            // diameter per further step: with right edge 945, delta 1 gives 975 and delta 2 gives
            // 945 + 60 + 24 = 1029.
            rect.x = (int) (m_minPlayerRight + (deltaPadding * delta) + ((delta - 1) * siblingDiameterOnClosedDial));
            rect.y = globalBottomPadding + miniPlayerHeight / 2 - siblingDiameterOnClosedDial / 2;
            rect.width = 0;
            rect.height = 0;
        }
        else {
            // The selected station fills the whole player box, which is square in reduced mode.
            rect.x = (int) m_minPlayerLeft;
            rect.y = globalBottomPadding;

            if(reducedModeIsActive) {
                rect.width = miniPlayerHeight;
                rect.height = miniPlayerHeight;
            }
            else {
                rect.width = miniPlayerWidthSmartphone;
                rect.height = miniPlayerHeight;
            }
        }
        return rect;
    }


    /*
    Calculates the position/size of a station on the program dial. Used for drawing.
     */
    public ProgramDial.Bounds calculatePlayerPositionOnProgramDial(Station station) {

        ProgramDial.Bounds bounds = new ProgramDial.Bounds();

        int delta = RadioStationManager.getInstance().getDifferenceToSelectedStation(station);

        // beta is the station's current distance in degrees from 90 after the dial has been
        // rotated by centerAngle; only its absolute value matters.
        double beta = ANGLE_GAP * delta + 90 - centerAngle;
        double abs = Math.abs(beta);

        double angleChangeSpecificDeltaAdditionWidth = 0;
        // Within one gap of 90 degrees the marker grows linearly toward the selected size. With 16
        // dp = 48 px and 47 dp = 141 px, abs 7.5 adds 93 × 0.5 = 46.5, giving 94 px; at abs 0 it
        // is the full 141 px.
        if (abs <= ANGLE_GAP) {
            angleChangeSpecificDeltaAdditionWidth = (selectedSiblingDiameterOnOpenedDial - siblingDiameterOnOpenedDial) * (1 - abs / ANGLE_GAP);
        }

        bounds.width = (int) (siblingDiameterOnOpenedDial + angleChangeSpecificDeltaAdditionWidth);
        bounds.height = (int) (siblingDiameterOnOpenedDial + angleChangeSpecificDeltaAdditionWidth);



        // Positive deltas get smaller angles; their larger cosine puts them to the right, the same
        // side as on the bottom line.
        double angle = centerAngle + delta * -1 * ANGLE_GAP;
        Point point = calculatePositionOnProgramDial(angle);
        // The computed point is the marker's center, so half its size is subtracted to get the
        // top-left corner.
        bounds.x = point.x - bounds.width / 2;
        bounds.y = point.y - bounds.height / 2;

        return bounds;
    }

    /*
        Calculates the position of a station on the Program Dial
        param angle - the angle in degree (not radian!)
    */
    public Point calculatePositionOnProgramDial(double angle) {
        // Stations sit on a circle 25 dp inside the dial's outer radius.
        int teilerLine = DpPixelUtil.dpToPx(25);

        double angleInRadian;
        angleInRadian = Math.toRadians(angle);
        int circlePositionX = (int) (Math.cos(angleInRadian) * (radius - teilerLine));
        // Moves x from the circle center to container coordinates; radius − (diameter − width)/2
        // is about half the width. With 585 and (1171 − 1080)/2 = 45.5, 90 degrees gives x 539.
        circlePositionX = (int) (circlePositionX + (radius  - (programDialDiameter - windowWidthInPx) / 2.0f));
        angleInRadian = Math.toRadians(angle);
        int circlePositionY = (int) (Math.sin(angleInRadian) * (radius - teilerLine));
        // Example at 90 degrees: the inset radius is 585 − 75 = 510, and subtracting the 229 px
        // center offset gives y 281.
        circlePositionY = (int) (circlePositionY - distanceFromCircleCenterToViewBottom);
        return new Point(circlePositionX, circlePositionY);
    }


    /**
     * Converts a touch point into degrees around the circle center. atan returns −90..90; a touch
     * right of center has a negative horizontal leg and is shifted by 180, so results fall in
     * 0..180. A touch exactly above the center divides by 0.0, which yields infinity and 90
     * degrees; if both legs are 0 the result is NaN.
     */
    public double calculateAngleRelativeToCircleCenter(double x, double y) {

        // visualizes the geometric calculations

			    /*
			    -----------------
			    |\     |       /
			    | \    |      /
			    |  \   |     /
			    |   \  |    /
			    |    \a|b  /
			    |     \|  /
			    |s-----|/
			    |      /
			    |     /
			    |    /
			    |   /
			    |d /
			    |
			    |/
			    /   <-- e
			    /   <-- f
			    /   <-- g

			    - a: center point of circle
			    - b: current touch position
			    - s: screen bounds
			    - d: distanceFromCircleCenterToViewBottom - g
			    - e: currentTouch.y
			    - f: tabbarBounds.y
			    - g: gap between tabbar and bottom of screen

			     tan(angleRadian) = gegenKathete / ankathete
			*/

        double ankathete = windowWidthInPx / 2 - x;
        // The height minus y is the touch's distance to the view bottom; adding the center offset
        // measures it down to the circle center below.
        double gegenkathete = viewContainer.getHeight() - y + distanceFromCircleCenterToViewBottom;

        double angle = Math.toDegrees(Math.atan(gegenkathete / ankathete));

        // Example: a negative horizontal leg of 200 with a vertical leg of 200 gives atan −45,
        // which is shifted to 135.
        if (angle < 0) {
            angle = angle + 180;
        }
        return angle;
    }

    /*
    Calculates the angle range of a station with index stationIndex
    relative to the selected station
     */
    public ProgramDial.AngleRange calculateAngleRangeRelativeToSelectedStation(int stationIndex) {
        int deltaToSelectedStation = RadioStationManager.getInstance().getDifferenceToSelectedStation(stationIndex);
        // Each range is centered on delta × gap with half a gap on either side: delta 2 gives
        // 22.5..37.5 and delta 0 gives −7.5..7.5. These are offsets relative to the selected
        // station, not absolute dial angles.
        double rangeStartForStation = deltaToSelectedStation * ANGLE_GAP - ANGLE_GAP / 2;
        double rangeEndForStation = rangeStartForStation + ANGLE_GAP;
        return new ProgramDial.AngleRange(rangeStartForStation, rangeEndForStation);
    }

    /**
     * Scans the stations in list order and returns the index of the first one whose range contains
     * the angle, or null when no range does.
     */
    public Integer calculateStationIndexForAngleMovement(double angle) {
        for (Station station : RadioStationManager.getInstance().getStations()) {
            boolean angleInRange = calculateAngleRangeRelativeToSelectedStation(RadioStationManager.getInstance().getStationIndex(station)).isInRange(angle);
            if (angleInRange) {
                return RadioStationManager.getInstance().getStationIndex(station);
            }
        }
        return null;
    }

    /**
     * Distance from the center of the range the angle falls in. For example, 25 lies in
     * 22.5..37.5, whose center is 30, so the result is −5. It is 0 when no station matches, and
     * the local centerAngle here hides the field.
     */
    public double calculateAngleOffsetToSnapPoint(double currentAngle) {
        double offSetAngle = 0;
        Integer stationIndex = calculateStationIndexForAngleMovement(currentAngle);
        if (stationIndex != null) {
            ProgramDial.AngleRange angleRange = calculateAngleRangeRelativeToSelectedStation(stationIndex);
            double centerAngle = (angleRange.endAngle + angleRange.startAngle) / 2;
            offSetAngle =  (currentAngle - centerAngle);
        }
        return offSetAngle;
    }


    public double getCenterAngle() {
        return centerAngle;
    }

    public void setCenterAngle(double centerAngle) {
        this.centerAngle = centerAngle;
    }

    /*
    bring the program dial back to initial state
     */
    public void resetCenterAngle() {
        // 90 is also the field's initial value.
        setCenterAngle(90);
    }

    public int getProgramDialDiameter() {
        return programDialDiameter;
    }

    public float getRadius() {
        return radius;
    }

    public double getDistanceToTabbar() {
        return distanceToTabbar;
    }
}
