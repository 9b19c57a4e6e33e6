/*
 * Keeps the remaining time reported by each tick in remaining, and resets it to null when the
 * countdown finishes.
 */
package de.hr.hrradio.commons.modules.countdowntimer

abstract class CountDownTimer(millisInFuture: Long, countDownInterval: Long) : android.os.CountDownTimer(millisInFuture, countDownInterval) {
    var remaining: Long? = null

    override fun onTick(remaining: Long) {
        this.remaining = remaining
    }

    override fun onFinish() {
        this.remaining = null
    }
}
