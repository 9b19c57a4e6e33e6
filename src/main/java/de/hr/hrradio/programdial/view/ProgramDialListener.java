package de.hr.hrradio.programdial.view;

/**
 * Informs about taps on the mini player and about the dial opening or closing.
 */
public interface ProgramDialListener {

    /**
     * The mini player was tapped outside the station logo.
     */
    void miniPlayerClicked();

    /**
     * Called only on a real change, after the state is set and possibly before the animation ends.
     */
    void dialStateChanged(ProgramDial.State state);
}
