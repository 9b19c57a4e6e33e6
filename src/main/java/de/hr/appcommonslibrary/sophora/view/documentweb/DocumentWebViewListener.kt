package de.hr.appcommonslibrary.sophora.view.documentweb

import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser

/**
 * Callbacks from a document WebView to the owning application; image clicks, sharing, media
 * playback state and tracking values extracted from the page.
 */
interface DocumentWebViewListener {
    /**
     * Callback to handle clicks on images in a Sophora text.
     */
    fun handleImgClick(image: ImageTeaser)

    /**
     * Called with the content to be shared.
     */
    fun onShare(sharedContent: String)

    /**
     * Notification that a media started playing.
     * This can be used by the owning application to e.g. pause other videos.
     */
    fun onMediaPlaybackStarted()

    /**
     * Notification that a media stopped playing.
     */
    fun onMediaPlaybackStopped()

    /**
     * Piano tracking values extracted from the html page.
     */
    fun onPianoTrackingParams(pianoTrackingParams: Map<String, String>)
}
