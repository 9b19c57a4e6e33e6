package de.hr.appcommonslibrary.sophora.view.documentweb

/**
 * Both flags default to false, so the no-argument instance keeps the privacy button and the
 * standard share behaviour.
 */
data class WebviewAppSettings(
        /**
         * Allows suppressing the privacy settings button
         */
        var hidePrivacySettingsButton: Boolean = false,

        /**
         * Allows firing the javascript event from when the share button is clicked.
         */
        var fireCustomJsShareEvent: Boolean = false) {
}
