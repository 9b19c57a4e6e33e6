/*
 * Holds mutable tracking settings; the no-argument constructor sets every nullable field to null
 * and tracking to false.
 */
package de.hr.appcommonslibrary.sophora.view.documentweb

data class TrackingSettings(
        var atiSiteId: Int?,
        var atiSecondLevel: Int?,
        var atiTrackingHost: String?,
        var tracking: Boolean = false,
        var atiChapters: String?,
        var atiVisitorId: String?) {

    constructor() : this(null, null, null, atiChapters = null, atiVisitorId = null)
}
