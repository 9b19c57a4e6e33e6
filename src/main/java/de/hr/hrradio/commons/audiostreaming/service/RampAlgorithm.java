package de.hr.hrradio.commons.audiostreaming.service;

/**
 * AudioRamp-Algoritmen zum Überblenden/Unterbrechungen in Audiosignalen
 *
 */
public interface RampAlgorithm {

    /**
     * Nächsthöhere Lautstärke ausgehend von der übergebenen Lautstärke
     *
     * @param volume Aktuelle Ramp-Lautstärke (0.0f - 1.0f)
     * @return Neue Ramp-Lautstärke
     */
    float stepUp(float volume);

    /**
     * Nächstniedrigere Lautstärke ausgehend von der übergebenen Lautstärke
     *
     * @param volume Aktuelle Ramp-Lautstärke (0.0f - 1.0f)
     * @return Neue Ramp-Lautstärke
     */
    float stepDown(float volume);

    /**
     * @return Bezeichnet die Anzahl der Steps, die dieser Algorithmus braucht, um von 0.0f
     * bis 1.0f zu gelangen
     */
    int steps();

    enum style {
        RECTANGLE, LINEAR, LINEAR_FINE, COS2, COS2_FINE, LOG_60, LOG_60_FINE, LOG_90, LOG_90_FINE
    }

    /**
     * Abstraktion für diejenige Ramps, die darauf beruhen, anhand eines vordefinierten Arrays
     * mit fixen werten einen Übergang zu schaffen.
     */
    class StepsAlgorithm implements RampAlgorithm {

        private float[] steps;
        /**
         * Null until the first step. Then the index is found from the given volume, and later
         * steps only move the index and ignore vol.
         */
        private Integer step = null;

        StepsAlgorithm(float[] steps) {
            this.steps = steps;
        }


        @Override
        public int steps() {
            // The number of intervals is one less than the table length, for example 11 values
            // give 10 steps.
            return steps.length - 1;
        }

        @Override
        public float stepUp(float vol) {
            if (step == null) {
                // Finds the first index whose value is at least vol and returns it, so the ramp
                // never starts below vol. The first comparison uses index 1, so index 0 is never
                // tested.
                for (step = 0; steps[++step] < vol; ) ;
            } else step++;
            // The index is clamped so repeated steps stay at the table end.
            if (step > steps()) step = steps();
            return steps[step];
        }

        @Override
        public float stepDown(float vol) {
            if (step == null) {
                // A mirror image of stepUp: it searches downward from the top for the last value
                // not above vol.
                for (step = steps(); steps[--step] > vol; ) ;
            } else step--;
            // The index is clamped at 0 so repeated steps down stay at silence.
            if (step < 0) step = 0;
            return steps[step];
        }
    }

    class Cos2 extends StepsAlgorithm {

        private static float[] STEPS_COS2 = {
                0.0f, 0.024f, .095f, .206f, .345f, .5f, .655f, .794f, .905f, .976f, 1.0f
        };

        Cos2() {
            super(STEPS_COS2);
        }
    }

    class Cos2Fine extends StepsAlgorithm {

        private static float[] STEPS_COS2_FINE = {
                0.0f, .004f, .016f, .035f, .062f, .095f, .136f, .181f, .232f, .287f,
                .345f, .406f, .469f, .531f, .594f, .655f, .713f, .768f, .819f,
                .864f, .905f, .938f, .965f, .984f, .996f, 1.0f
        };

        Cos2Fine() {
            super(STEPS_COS2_FINE);
        }
    }

    /*
     * RampAlgorithm, die mit festen STEPS-Arrays operieren
     */

    // 12 Stützwerte

    class Log60dB extends StepsAlgorithm {

        private static float[] STEPS_LOG60 = {
                0.0f, .001f, 0.002f, 0.004f, 0.0079f, 0.0158f, 0.0316f, 0.0631f, 0.1259f,
                .2512f, .5012f, 1.0f
        };

        Log60dB() {
            super(STEPS_LOG60);
        }
    }

    // 22 Stützwerte

    class Log60dBFine extends StepsAlgorithm {

        private static float[] STEPS_LOG60_FINE = {
                0.0f, .001f, .00141f, 0.002f, .00282f, .00398f, .00562f, .00794f, .01122f,
                .01585f, .02239f, .03162f, .04467f, .0631f, .08913f, .12589f, .17783f, .2512f,
                .35481f, .50119f, .70795f, 1.0f
        };

        Log60dBFine() {
            super(STEPS_LOG60_FINE);
        }
    }

    // 12 Stützwerte

    class Log90dB extends StepsAlgorithm {

        private static float[] STEPS_LOG90 = {
                0.0f, .00003f, .00009f, .00025f, .00071f, .002f, .00562f, .01585f, .04467f,
                .12589f, .35481f, 1.0f
        };

        Log90dB() {
            super(STEPS_LOG90);
        }
    }

    // 22 Stützwerte

    class Log90dBFine extends StepsAlgorithm {

        private static float[] STEPS_LOG90_FINE = {
                0.0f, .00003f, .00005f, .00009f, .00015f, .00025f, .00042f, .00071f, .00119f,
                .002f, .00335f, .00562f, .00944f, .01585f, .02661f, .04467f, .07499f, .12589f,
                .21135f, .35481f, .59566f, 1.0f
        };

        Log90dBFine() {
            super(STEPS_LOG90_FINE);
        }
    }

    // 10 Schritte à 0.1

    class Linear implements RampAlgorithm {


        @Override
        public int steps() {
            // Ten steps of 0.1 take the volume from 0 to 1. Float rounding can overshoot, which
            // the clamp in Ramp catches.
            return 10;
        }

        public float stepUp(float vol) {
            return vol + 0.1f;
        }

        public float stepDown(float vol) {
            return vol - 0.1f;
        }
    }

    // 50 Schritte à 0.02

    class LinearFine implements RampAlgorithm {


        @Override
        public int steps() {
            // Fifty steps of 0.02 take the volume from 0 to 1.
            return 50;
        }

        public float stepUp(float vol) {
            return vol + 0.02f;
        }

        public float stepDown(float vol) {
            return vol - 0.02f;
        }
    }

}
