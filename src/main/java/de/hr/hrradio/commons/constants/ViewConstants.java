package de.hr.hrradio.commons.constants;

/**
 * Class for view constants
 */
public class ViewConstants {

    /**
     * This padding in DP should be added to the bottom of list or scroll views which get overlayed
     * by controls at the bottom
     */
    public static int BOTTOM_PADDING_FOR_CONTROLS_DP = 150;

    /**
     * Age in minutes after which data counts as stale; the value is in minutes, not milliseconds.
     */
    public static int DATA_STALE_LIMIT_IN_MIN = 5;
}
