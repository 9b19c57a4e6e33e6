/*
 * View holder for the large program teaser row. It prefers the teaser's own 16:9 image, falls back
 * to the 16:9 image of the teaser's author, and returns null when neither exists. The live label
 * is shown only while the teaser is live; INVISIBLE rather than GONE keeps the label's space, so
 * the row layout does not shift.
 */
package de.hr.hrradio.radio.epg.view;

import android.view.View;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * DER BEZEIGER FÜR EINEN BIG RADIO PROGRAMM TEASER
 */
public class BigProgramTeaserViewHolder extends ProgramTeaserViewHolder {

    public BigProgramTeaserViewHolder(View itemView) {
        // With no top margin given, null is passed on to the parent holder.
        super(itemView, null);
    }

    public BigProgramTeaserViewHolder(View itemView, Integer topMargin) {
        super(itemView, topMargin);
    }

    @Override
    protected String getImageUrl() {
        if (teaserHasImage(radioProgramTeaser)) {
            return radioProgramTeaser.getImage().getImageVariants().getVariant16to9();
        } else {
            if (teaserHasAuthorWithImage(radioProgramTeaser)) {
                return radioProgramTeaser.getAuthor().getImage().getImageVariants().getVariant16to9();
            } else
                return null;
        }
    }

    @Override
    protected void adjustLiveLabelAppearance(RadioProgramTeaser teaser, Station station) {
        // LIVE Anzeige
        if (teaser.isLive()) {
            liveLabel.setVisibility(View.VISIBLE);
        } else {
            // kein LIVE Programm
            liveLabel.setVisibility(View.INVISIBLE);
        }
    }
}
