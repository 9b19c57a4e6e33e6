/*
 * Offers a fixed list of sleep timer lengths and passes a chosen or cancelled timer to the
 * playback controller, which holds the running countdown.
 */
package de.hr.hrradio.bigplayer.sleeptimer.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController

class SleepTimerSettingsViewModel(val playbackController: AudioPlaybackController) : ViewModel() {
    var settingsOptions: List<SleepTimerOption> = listOf(
        SleepTimerOption(1),
        SleepTimerOption(5),
        SleepTimerOption(15),
        SleepTimerOption(30),
        SleepTimerOption(60),
        SleepTimerOption(90),
        SleepTimerOption(120))

    /**
     * Read once when the view model is created, from whether the controller reports a sleep time;
     * starting or stopping here does not update it.
     */
    var showStopOption by mutableStateOf(playbackController.sleepTimeSeconds != null)

    fun startSleepTimer(sleepTimerOption: SleepTimerOption) {
        // The controller takes seconds, so 15 minutes becomes 900.
        playbackController.activateSleepTimer(sleepTimerOption.sleepCountdownMin*60)
    }

    fun stopSleepTimer(){
        playbackController.stopSleepTimer()
    }

    override fun onCleared() {

    }
}
