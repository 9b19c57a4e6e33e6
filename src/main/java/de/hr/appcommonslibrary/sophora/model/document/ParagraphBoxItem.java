package de.hr.appcommonslibrary.sophora.model.document;

/**
 * Interface for all implementing classes of items in a paragraph box
 */
public interface ParagraphBoxItem {

	// get the jcr primary type
	PrimaryType getPrimaryType();
}
