package de.hr.hrradio.base.view;

/**
 * Interface für Views, die an den Anfang ihres Inhalts springen können.
 */
public interface Scrollable {
	/**
	 * Moves the view back to the beginning of its content.
	 */
	void jumpToTop();

}
