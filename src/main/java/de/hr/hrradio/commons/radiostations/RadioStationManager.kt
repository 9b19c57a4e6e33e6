/*
 * Holds the fixed list of HR stations in one shared instance, tracks which station is selected and
 * resolves the stream URL to play for a station. Stations are selected by index into that list,
 * and each selection notifies the station listeners, which also receive the current station as
 * soon as they register. Stream URLs come from a region stream saved in the default shared
 * preferences when the station has region streams, and otherwise from the standard per-station
 * streams in ServiceUrlLoader.URL_CONFIG. Saving a region stream writes its id to the preferences
 * and notifies the region stream listeners.
 */
package de.hr.hrradio.commons.radiostations

import android.content.Context

import androidx.preference.PreferenceManager

import de.hr.hrradio.base.service.ServiceUrlConfig
import de.hr.hrradio.base.service.ServiceUrlLoader

/**
 * Manager für die HR-Sender.
 */
class RadioStationManager private constructor() {
    interface RadioStationChangeListener {
        fun onStationChange(station: Station)
    }

    interface RegioStreamChangeListener {
        fun onRegioStreamChange(regioStream: ServiceUrlConfig.RegioStream)
    }

    companion object {
        /**
         * Created eagerly with the companion, so the station list is built before any caller can
         * reach the manager; the field and getInstance return the same object.
         */
        @JvmField
        val instance: RadioStationManager = RadioStationManager()
        
        @JvmStatic
        fun getInstance(): RadioStationManager {
            return instance
        }
    }

    private val radioStationChangeListeners = ArrayList<RadioStationChangeListener>()
    private val regioStreamChangeListeners = ArrayList<RegioStreamChangeListener>()
    /**
     * Order matters: indexes 0 to 5 are hr1, hr2, hr3, hr4, hrinfo and youfm, which
     * getStationForBuildFlavor and every index-based method rely on.
     */
    private val stations = ArrayList<Station>()
    @JvmField
    var selectedStation: Station

    init {
        // The list must be filled before a station is selected, because getStationForBuildFlavor
        // indexes into it.
        initStations()
        selectedStation = getStationForBuildFlavor()
    }

    fun getStations(): List<Station> {
        return stations
    }

    fun getSelectedStation(): Station {
        return selectedStation
    }

    private fun initStations() {
        var station = RadioStationConstants.createHR1()
        stations.add(station)

        station = RadioStationConstants.createHR2()
        stations.add(station)

        station = RadioStationConstants.createHR3()
        stations.add(station)

        station = RadioStationConstants.createHR4()
        stations.add(station)

        station = RadioStationConstants.createHRINFO()
        stations.add(station)

        station = RadioStationConstants.createYOUFM()
        stations.add(station)

        selectedStation = getStationForBuildFlavor()
    }

    fun getStationForBuildFlavor(): Station {
        // Default station of this build
        val defaultStation = "hr1"
        // With the fixed value the hr1 branch is taken and index 0 is returned; a name that
        // matches no branch also falls back to index 0.
        when(defaultStation) {
            "hr1" -> return stations[0]
            "hr2" -> return stations[1]
            "hr3" -> return stations[2]
            "hr4" -> return stations[3]
            "hrinfo" -> return stations[4]
            "youfm" -> return stations[5]
        }
        return stations[0]
    }

    fun getSelectedStationIndex(): Int {
        return getStationIndex(selectedStation)
    }

    fun setSelectedStationIndex(stationIndex: Int) {
        // An index outside 0 until the list size throws on the list lookup before any listener is
        // called; listeners are notified even when the same station is selected again.
        selectedStation = stations[stationIndex]
        for (listener in radioStationChangeListeners) {
            listener.onStationChange(stations[stationIndex])
        }
    }

    fun getStationIndex(station: Station): Int {
        // Returns -1 when the station is not in the list; the lookup uses equals, not identity.
        return stations.indexOf(station)
    }

    fun getDifferenceToSelectedStation(station: Station): Int {
        return getDifferenceToSelectedStation(stations.indexOf(station))
    }

    fun getDifferenceToSelectedStation(stationIndex: Int): Int {
        // Example: with hr3 (index 2) selected, index 4 gives 2 and index 0 gives -2.
        return stationIndex - getSelectedStationIndex()
    }

    /**
     * Gibt den Sender zur ID zurück.
     *
     * @param stationId ID für den [Station] Wert der zurückgegeben werden soll
     * @return Instanz des Senders, wenn die ID gefunden wurde, ansonsten wird null zurückgegeben
     */
    fun getStation(stationId: Station.StationID): Station? {
        for (station in stations) {
            // IDs are compared by reference, not with equals.
            if (station.id === stationId) {
                return station
            }
        }
        return null
    }

    val selectedStationLinkColorResId: Int
        get() = selectedStation.linkColor

    fun getStreamUrl(context: Context, station: Station): String? {
        // Regio Stream URL
        val regioStream = getPreferenceRegioStream(context, station)
        // A region stream takes precedence over the standard stream whenever
        // getPreferenceRegioStream finds one for the station.
        if (regioStream != null) {
            return regioStream.url
        }

        // Standard Stream URL
        val radioStreams: ServiceUrlConfig.StationSet? = ServiceUrlLoader.URL_CONFIG.streams
        return if (radioStreams != null) {
            radioStreams.getForStation(station.id)
        } else {
            null
        }
    }

    fun getPreferenceRegioStream(context: Context?, station: Station): ServiceUrlConfig.RegioStream? {
        if (context == null) {
            return null
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val regioStreamId = preferences.getString("selectedRegioStreamId", null)
        val regioStreams: ServiceUrlConfig.RegioStreamSet? = ServiceUrlLoader.URL_CONFIG?.regioStreams
        // Null entries are dropped, so the id comparison below only sees real streams.
        val stationRegioStreams = regioStreams?.getForStation(station.id)?.filterNotNull()
        if (stationRegioStreams != null && stationRegioStreams.isNotEmpty()) {
            for (regioStream in stationRegioStreams) {
                if (regioStream.id == regioStreamId) {
                    return regioStream
                }
            }
            // When no id has been saved, or the saved id belongs to no stream of this station, the
            // default stream for this station is used instead.
            return getDefaultRegioStream(stationRegioStreams)
        }
        return null
    }

    private fun getDefaultRegioStream(regioStreams: List<ServiceUrlConfig.RegioStream>): ServiceUrlConfig.RegioStream? {
        for (regioStream in regioStreams) {
            // The stream with id RS_RHEINMAIN is preferred as the default; without it the first
            // stream of the list is used.
            if (regioStream.id == "RS_RHEINMAIN") {
                return regioStream
            }
        }
        if (regioStreams.isNotEmpty()) {
            return regioStreams[0]
        }
        return null
    }

    fun setPreferenceRegioStream(context: Context?, regioStream: ServiceUrlConfig.RegioStream) {
        // Without a context nothing is stored and no listener is notified.
        if (context == null) {
            return
        }
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val preferencesEditor = preferences.edit()
        preferencesEditor.putString("selectedRegioStreamId", regioStream.id)
        // Wieder aufs "Handy" schreiben
        preferencesEditor.apply()
        fireRegioStreamChangeEvent(regioStream)
    }

    fun addRadioStationChangeListener(listener: RadioStationChangeListener) {
        radioStationChangeListeners.add(listener)
        // A new listener is called back at once with the current station, so it does not have to
        // ask for it separately.
        listener.onStationChange(selectedStation)
    }

    fun removeRadioStationListener(listener: RadioStationChangeListener) {
        radioStationChangeListeners.remove(listener)
    }

    fun addRegioStreamChangeListener(listener: RegioStreamChangeListener) {
        // Unlike station listeners, region stream listeners get no immediate callback and only
        // hear about later saves.
        regioStreamChangeListeners.add(listener)
    }

    fun removeRegioStreamChangeListener(listener: RegioStreamChangeListener) {
        regioStreamChangeListeners.remove(listener)
    }

    private fun fireRegioStreamChangeEvent(regioStream: ServiceUrlConfig.RegioStream) {
        for (listener in regioStreamChangeListeners) {
            listener.onRegioStreamChange(regioStream)
        }
    }
}
