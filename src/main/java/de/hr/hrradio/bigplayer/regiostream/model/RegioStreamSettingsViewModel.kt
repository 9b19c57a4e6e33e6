package de.hr.hrradio.bigplayer.regiostream.model

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import de.hr.hrradio.base.service.ServiceUrlConfig
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.radiostations.RadioStationManager

/**
 * Part of model
 *
 * Provides the available regio streams of the selected station and
 * manages the regio stream preference.
 */
class RegioStreamSettingsViewModel(application: Application, val audioPlaybackController: AudioPlaybackController) :
    AndroidViewModel(application) {

    /**
     * Get the list of the available regio streams for the selected station
     */
    val regioStreams: List<ServiceUrlConfig.RegioStream>?
        get() {
            val selectedStation = RadioStationManager.instance.selectedStation
            // Null when the config has no regio streams at all; otherwise the list for the
            // currently selected station.
            return ServiceUrlLoader.URL_CONFIG.regioStreams?.getForStation(selectedStation.id)?.filterNotNull()
        }

    /**
     * Gets the currently selected regio stream preference
     */
    val preferenceRegioStream: ServiceUrlConfig.RegioStream?
        get() {
            val applicationContext: Context = getApplication<Application>().applicationContext
            val selectedStation = RadioStationManager.instance.selectedStation
            // Read on every access, so it reflects a preference just changed by selectRegioStream.
            return RadioStationManager.instance.getPreferenceRegioStream(
                applicationContext,
                selectedStation
            )
        }

    /**
     * Sets a regio stream preference
     */
    fun selectRegioStream(regioStream: ServiceUrlConfig.RegioStream) {
        val applicationContext: Context = getApplication<Application>().applicationContext
        // The preference is stored before any restart so playLive picks it up.
        RadioStationManager.instance.setPreferenceRegioStream(applicationContext, regioStream)

        // A new preference only takes effect on a fresh stream, so running playback is stopped and
        // restarted live; when stopped, it is only stored.
        if (audioPlaybackController.isRunning()) {
            audioPlaybackController.stop()

            audioPlaybackController.playLive()
        }
    }
}
