package de.hr.appcommonslibrary.sophora.view.documentweb

/**
 * Functional interface, so a Kotlin lambda can be assigned as listener.
 */
fun interface DocumentWebViewLinkListener {

    /**
     * Callback for handling clicked links.
     *
     * Checkout [UrlTargetParams] to check which variant of urls is supported.
     */
    fun handleLink(urlParams: UrlTargetParams)

}
