package de.hr.hrradio.commons.modules.mastervalues;

/**
 * Interface to wrap needed data of all master value inputs
 */
public interface MasterValue {


    /**
     * Getter to return the reference of the represented object/item
     * @return The identifier of the master value
     */
    Object getIdentifier();

    /**
     * Getter for the display String of the current master value
     * @return the display string to identify the current master value
     */
    String getDisplayString();

    /**
     * Returns additional info text
     * @return The additional info text
     */
    String getInfoText();
}
