package de.hr.hrradio.base.view;

import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * Contract for one page in a pager: its loading state, title, station binding, reload, tracking
 * and cleanup.
 */
public interface PageItem {

	/**
	 * Diese Methode muss den {@link DataLoadingManager} zurückliefern, der vom Pager genutzt wird, um zu erfahren, ob
	 * das jeweilige PageItem noch am Laden ist oder nicht.
	 *
	 * @return DataLoadingManager
	 */
	DataLoadingManager getDataLoadingManager();

	/**
	 * Hier kann festgelegt werden wofür ein PageItem steht.
	 * @return Name des PageItems
	 */
	String getPageTitle();

	/**
	 * Gibt die vom PageItem belegten Ressourcen frei.
	 */
	void releaseRessources();

	/**
	 * Hier wird der Inhalt des PageItems neu geladen.
	 */
	void reload();

	/**
	 * Hier kann ein neuer Sender gesetzt werden
	 * @param station
	 */
	void setStation(Station station);
	
	/**
	 * The PageItem should send its tracking page impression.
	 */
	void trackPI();
	
}
