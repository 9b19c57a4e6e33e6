package de.hr.appcommonslibrary.sophora.model.teaser;

import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;

/**
 * Interface for sophora objects that can be played AND
 * that have a teaser representation.
 */
public interface PlayableTeaser extends Playable {
    /**
     * Get the primary type of this teaser.
     * @return primary type for this teaser
     */
    PrimaryType getPrimaryType();

    /**
     * Get the formatted air date.
     * @return formatted air date
     */
    String getFormattedAirDate();

    /**
     * Get the formatted duration of the media item.
     * @return formatted media duration
     */
    String getFormattedDuration();

    /**
     * Get the source of the media item.
     * @return source of the media item
     */
    String getSource();

    /**
     * Get the shareable url for a teaser item.
     * @return shareable url for this teaser item.
     */
    String getSharingUrl();

    /**
     * Is this an audio?
     * @return true if this is an audio
     */
    boolean isAudio();

    /**
     * What is the title of this item? (for display)
     * @return displayable title of the teaser
     */
    String getTitle();
}
