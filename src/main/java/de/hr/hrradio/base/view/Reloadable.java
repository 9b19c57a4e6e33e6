package de.hr.hrradio.base.view;

/**
 * Interface für alle Klassen die für ihren Inhalt reladebar sind.
 */
public interface Reloadable {

	/**
	 * Reloads the content of the implementing class.
	 */
	void reload();

}
