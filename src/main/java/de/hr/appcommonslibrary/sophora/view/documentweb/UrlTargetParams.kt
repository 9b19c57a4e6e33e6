package de.hr.appcommonslibrary.sophora.view.documentweb

import de.hr.appcommonslibrary.sophora.model.document.PrimaryType

/**
 * Modell-Klasse für die verschiedenen URLs eines Ziels (Standard-, Webview- und JSON-URL) samt Primärtyp.
 */
class UrlTargetParams(defaultUrl: String?, webviewUrl: String?, jsonUrl: String?, primaryType: PrimaryType?) {
    /**
     * Every property is read-only and set exactly once in the init block. Any of them may be null.
     */
    val webviewUrl: String?
    val jsonUrl: String?
    val primaryType: PrimaryType?
    val defaultUrl: String?

    /**
     * This builds a target that has only a default URL. The webview URL, JSON URL and primary type
     * stay null.
     */
    constructor(defaultUrl: String) : this(defaultUrl, null, null, null)

    init {
        this.defaultUrl = defaultUrl
        this.webviewUrl = webviewUrl
        this.jsonUrl = jsonUrl
        this.primaryType = primaryType
    }
}
