package de.hr.hrradio.commons.modules.mastervalues.view;

import de.hr.hrradio.commons.modules.mastervalues.MasterValue;

import java.util.List;

/**
 * Listener to get all changes of the Spinner
 */
public interface OnItemSelectedListener {

    /**
     * Called when the selection changes
     * @param items All selected items
     */
    void itemsSelected(List<MasterValue> items);
}
