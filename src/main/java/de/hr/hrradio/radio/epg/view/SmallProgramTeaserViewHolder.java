/*
 * Small teaser variant of the program row. Its image comes from the teaser's own image first and
 * from the author's image second. It uses the 16:9 variant in the tablet reduced mode and the
 * small 1:1 URL otherwise. The live label appears only for live teasers and takes the station link
 * color.
 */
package de.hr.hrradio.radio.epg.view;

import android.view.View;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;

public class SmallProgramTeaserViewHolder extends ProgramTeaserViewHolder {
    public SmallProgramTeaserViewHolder(View itemView) {
        super(itemView, null);
    }

    public SmallProgramTeaserViewHolder(View view, Integer topMargin) {
        super(view, topMargin);
    }

    @Override
    protected void adjustLiveLabelAppearance(RadioProgramTeaser radioProgramTeaser, Station station) {
        if (radioProgramTeaser.isLive()) {
            liveLabel.setVisibility(View.VISIBLE);
            liveLabel.setTextColor(context.getResources().getColor(station.getLinkColor()));
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so live and non-live rows keep
            // the same layout.
            liveLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected String getImageUrl() {

        if (teaserHasImage(radioProgramTeaser)) {
            if (TabletSupportUtil.reducedModeIsActive(context)) {
                return radioProgramTeaser.getImage().getImageVariants().getVariant16to9();
            } else {
                return radioProgramTeaser.getImage().get1To1SmallImageUrl();
            }
        } else if (teaserHasAuthorWithImage(radioProgramTeaser)) {
            if (TabletSupportUtil.reducedModeIsActive(context)) {
                return radioProgramTeaser.getAuthor().getImage().getImageVariants().getVariant16to9();
            } else {
                return radioProgramTeaser.getAuthor().getImage().get1To1SmallImageUrl();
            }
        }
        // Returning null makes the base class fall back to the station's program image, if it has
        // one.
        return null;
    }
}
