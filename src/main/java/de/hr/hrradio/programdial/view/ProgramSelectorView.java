/*
 * Mini player view used for swiping between stations; on top of MiniPlayerView it has no special
 * features and no resources to release.
 */
package de.hr.hrradio.programdial.view;

import android.content.Context;

import de.hr.hrradio.commons.radiostations.Station;

/**
 * Die View für das Wischen von Sender zu Sender.
 */
public class ProgramSelectorView extends MiniPlayerView {

    public ProgramSelectorView(Context context, Station station) {
        super(context, station);
        initSpecialFeatures();
    }

    @Override
    public void releaseRessources() {
    }

    @Override
    protected void initSpecialFeatures() {
    }
}
