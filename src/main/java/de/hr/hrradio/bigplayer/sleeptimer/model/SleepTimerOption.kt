/*
 * Wraps a sleep countdown length in minutes as a MasterValue, keyed by its minute count.
 */
package de.hr.hrradio.bigplayer.sleeptimer.model

import de.hr.hrradio.commons.modules.mastervalues.MasterValue

class SleepTimerOption(var sleepCountdownMin: Int) : MasterValue {
    override fun getIdentifier(): Any = sleepCountdownMin
    /**
     * Zero minutes is shown as "Aus"; any other count as "<n> Minuten".
     */
    override fun getDisplayString(): String = if(sleepCountdownMin == 0) "Aus" else "$sleepCountdownMin Minuten"
    override fun getInfoText(): String = ""
}
