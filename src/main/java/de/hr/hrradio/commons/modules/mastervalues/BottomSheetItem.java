/*
 * A plain master value holding an identifier, a title used as the display string and an optional
 * info text. Equality and hash code depend on the identifier alone, so two items with the same
 * identifier but different titles are equal.
 */
package de.hr.hrradio.commons.modules.mastervalues;

/**
 * The Bottomsheet item to be creating liste rows
 */
public class BottomSheetItem implements MasterValue {

    private Object identifier;
    private String title;
    private String rightInfoText;

    /**
     * Leaves the info text null, which the bottom sheet adapter renders as an empty string.
     */
    public BottomSheetItem(Object identifier, String title) {
        this.identifier = identifier;
        this.title = title;
    }

    public BottomSheetItem(Object identifier, String title, String rightInfoText) {
        this.identifier = identifier;
        this.title = title;
        this.rightInfoText = rightInfoText;
    }

    @Override
    public Object getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Object identifier) {
        this.identifier = identifier;
    }

    @Override
    public String getDisplayString() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRightInfoText(String rightInfoText) {
        this.rightInfoText = rightInfoText;
    }

    @Override
    public String getInfoText() {
        return rightInfoText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, an instance of a subclass never equals a plain
        // BottomSheetItem.
        if (o == null || getClass() != o.getClass()) return false;

        BottomSheetItem that = (BottomSheetItem) o;

        return identifier != null ? identifier.equals(that.identifier) : that.identifier == null;

    }

    @Override
    public int hashCode() {
        // A null identifier hashes to 0, which matches equals treating two null identifiers as
        // equal.
        return identifier != null ? identifier.hashCode() : 0;
    }
}
