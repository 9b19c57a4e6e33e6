package de.hr.appcommonslibrary.sophora.model.teaser;

/**
 * Interface of objects that can be played.
 */
public interface Playable {
    /**
     * Get the url to the playable media item.
     * @return url to the media file
     */
    String getMediaUrl();

    /**
     * Get the url to the subtitle file.
     * @return url to the subtitle file
     */
    String getSubtitleUrl();

    /**
     * Get the url to an image.
     * @return url to the image file
     */
    String getImageUrl();
}
