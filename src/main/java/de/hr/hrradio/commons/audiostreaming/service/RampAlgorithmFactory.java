/*
 * Turns a ramp style into a matching RampAlgorithm, building a new object on each call.
 */
package de.hr.hrradio.commons.audiostreaming.service;

/**
 * Erzeugt RampAlgorithmen für die in dem Gerät zum Überblenden von AudioBuffern verwendeten Klassen
 *
 */
public class RampAlgorithmFactory {


    /**
     * A new object per call matters because the table-based algorithms remember their step index
     * after the first stepUp or stepDown, so a shared object would carry that position into the
     * next ramp.
     */
    public static RampAlgorithm create(RampAlgorithm.style style) {
        switch (style) {
            case LINEAR:
                return new RampAlgorithm.Linear();
            case LINEAR_FINE:
                return new RampAlgorithm.LinearFine();
            case COS2:
                return new RampAlgorithm.Cos2();
            case COS2_FINE:
                return new RampAlgorithm.Cos2Fine();
            case LOG_60:
                return new RampAlgorithm.Log60dB();
            case LOG_60_FINE:
                return new RampAlgorithm.Log60dBFine();
            case LOG_90:
                return new RampAlgorithm.Log90dB();
            case LOG_90_FINE:
                return new RampAlgorithm.Log90dBFine();
            default:
                break;
        }
        // Reached only for RECTANGLE, the one style without a case, which yields null.
        return null;
    }
}
