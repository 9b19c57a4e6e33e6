package de.hr.hrradio.commons.audiostreaming.controller;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Wird ausgelöst, sobald sich der Player-Status der Audiowiedergabe oder die Trackdaten aktualisieren
 */
public interface AudioServiceListener {

    /**
     * @param state der PlaybackState
     */
    void onPlaybackStateChanged(PlaybackStateCompat state);
}
