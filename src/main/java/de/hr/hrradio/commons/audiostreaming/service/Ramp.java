package de.hr.hrradio.commons.audiostreaming.service;

import android.util.Log;

/**
 * Thread, der einen Übergang zwischen Mute und Full vornimmt nach einem definierten Algorithmus.
 * Er startet bei einer übergebenen Startlautstärke und bricht gewollt bei Erreichen des Endwertes
 * ab.
 * Der Ramp sendet seine Wertänderung und Abbruchgründe über einen Listener.
 */
public abstract class Ramp extends Thread {

    private static final String LOG_TAG = "Ramp";
    /**
     * Static and shared by every ramp; each ramp builds its algorithm from it in the constructor.
     */
    public static RampAlgorithm.style algorithm;

    static {
        algorithm = RampAlgorithm.style.COS2_FINE;
    }

    /**
     * Beschreibung zum Loggen
     */
    private final String description;
    /**
     * Dauer des Einblendens (in ms)
     */
    public static long rampDurationOn = 160;
    /**
     * Dauer des Ausblendens (in ms)
     */
    public static long rampDurationOff = 180;
    private final Long stepMillies;

    protected RampAlgorithm algo;
    protected float volume;
    protected float endVolume;
    private final RampListener listener;

    /**
     * The listener gets startVolume immediately, before the thread starts, so the volume is set
     * even if the ramp never runs.
     */
    private Ramp(float startVolume, Long milliseconds, RampListener listener) {
        volume = startVolume;
        algo = RampAlgorithmFactory.create(algorithm);
        // Step duration is the total time divided by the algorithm's steps. For example, 180 ms
        // over the 25 COS2_FINE steps gives 7 ms per step, because of integer division.
        stepMillies = milliseconds / algo.steps();

        description = getClass().getSimpleName() + ", " +
                milliseconds + " ms " + algo.getClass().getSimpleName();
        this.listener = listener;
        listener.changeVolume(startVolume);
    }

    @Override
    public void run() {
        Log.i(LOG_TAG, description + String.format(" (%.2f -> %.2f)", volume, endVolume));

        try {
            // traverse returns false when the thread was interrupted between steps, so the
            // interrupted flag becomes its negation.
            boolean completed = traverse();
            listener.rampCompleted(this.getClass(), !completed);
        } catch (InterruptedException e) {
            Log.w(LOG_TAG, String.format("Unerwarteter Abbruch von %s bei vol=%.4f", description, volume), e);
            listener.rampCompleted(this.getClass(), true);
        }
    }


    protected boolean waitForNextStep() throws InterruptedException {
        Log.v(LOG_TAG, "waitForNextStep" + getName());
        // An interrupt that has already been seen ends the ramp without sleeping; an interrupt
        // during sleep arrives as InterruptedException.
        if (isInterrupted()) return false;
        Ramp.sleep(stepMillies);
        return true;
    }

    public abstract boolean traverse() throws InterruptedException;

    public interface RampListener {

        /**
         * Ändert Lautstärke von Audiospuren
         *
         * @param volume Neuer Lautstärkewert von 0 bis 1
         */
        void changeVolume(float volume);

        /**
         * Wird aufgerufen, wenn der Ramp entweder intern sauber zu Ende lief,
         * oder von außen abgebrochen wurde
         *
         * @param ramp        Der fertige Rampentyp
         * @param interrupted <code>false</code>, wenn Ramp vollständig durchlaufen wurde,
         *                    <code>true</code>, wenn Thread von außen unterbrochen wurde
         */
        void rampCompleted(Class<? extends Ramp> ramp, boolean interrupted);
    }

    public static class Off extends Ramp {

        public Off(float startVolume, RampListener listener) {
            super(startVolume, rampDurationOff, listener);
            // endVolume is set after super(), so the target is fixed only once the subclass
            // constructor has finished.
            endVolume = 0.0f;
        }

        @Override
        public boolean traverse() throws InterruptedException {
            while (volume > endVolume) {
                volume = algo.stepDown(volume);
                // The result is clamped to 0 so that linear steps cannot undershoot; the loop then
                // ends.
                volume = Math.max(volume, endVolume);
                super.listener.changeVolume(volume);
                if (!waitForNextStep()) return false;
            }
            return true;
        }
    }

    public static class On extends Ramp {

        public On(float startVolume, RampListener listener) {
            super(startVolume, rampDurationOn, listener);
            endVolume = 1.0f;
        }

        @Override
        public boolean traverse() throws InterruptedException {
            while (volume < endVolume) {
                volume = algo.stepUp(volume);
                // The result is clamped to 1 because float additions such as 0.1f can overshoot.
                volume = Math.min(volume, endVolume);
                super.listener.changeVolume(volume);
                if (!waitForNextStep()) return false;
            }
            return true;
        }
    }
}
