package de.hr.appcommonslibrary.util;

/**
 * Thread that waits the given delay and then runs {@link #doAfterSleep()}, unless it was
 * cancelled or interrupted in the meantime.
 */
public abstract class SleepThread extends Thread {

    private final int delayMs;

    /**
     * Volatile because cancel() is called on a thread other than the one running run().
     */
    private volatile boolean cancelled = false;

    public SleepThread(int delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            // Interrupted while waiting: end quietly without the action.
            return;
        }
        // cancel() only sets the flag. A cancel during the sleep lets the thread wait out the
        // delay and then skip the action.
        if (!cancelled) {
            doAfterSleep();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public abstract void doAfterSleep();
}
