package de.hr.hrradio.commons.modules.mastervalues;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for master value lists
 */
public class MasterValueUtil {

    /**
     * Gets identifiers from masterValues
     * @param masterValues All master values
     * @return List of identifier
     */
    public static List<Object> getIdentifiers(List<MasterValue> masterValues) {
        List<Object> selectedIdentifiers = new ArrayList<>();

        // Keeps order and duplicates; null identifiers are added as they are.
        for (MasterValue masterValue : masterValues) {
            selectedIdentifiers.add(masterValue.getIdentifier());
        }
        return selectedIdentifiers;
    }

    /**
     * Converts masterValues of Type <T extends MasterValue> into a list of identifier
     * @param masterValues All master values
     * @return List of identifiers
     */
    public static List<Object> convertToIdentifiers(List<? extends MasterValue> masterValues) {
        List<Object> selectedIdentifiers = new ArrayList<>();

        for (MasterValue masterValue : masterValues) {
            selectedIdentifiers.add(masterValue.getIdentifier());
        }
        return selectedIdentifiers;
    }

}
