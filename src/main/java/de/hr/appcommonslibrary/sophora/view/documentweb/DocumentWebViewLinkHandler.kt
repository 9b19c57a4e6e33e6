package de.hr.appcommonslibrary.sophora.view.documentweb

import android.content.Context
import android.webkit.ValueCallback
import android.webkit.WebView

import de.hr.appcommonslibrary.sophora.model.document.PrimaryType
import de.hr.appcommonslibrary.view.util.BrowserUtil

import org.json.JSONObject

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Routes link clicks from a WebView showing a Sophora document: same-page links go back to the
 * WebView, others to a listener, the internal link handling or the external browser.
 */
class DocumentWebViewLinkHandler(
    val context: Context,
    val coroutineScope: CoroutineScope,
    val webView: WebView,
    val internalDomains: List<String>
) {

    /**
     * If set (not null) this listener will be used to handle any incoming link click, no matter whether it is an internal
     * or an external link.
     */
    var linkListener: DocumentWebViewLinkListener? = null

    /**
     * If set (not null) this listener will be used to handle internal link clicks only.
     */
    var internalLinkListener: DocumentWebViewLinkListener? = null

    /**
     * Handles a link url which was clicked or externally triggered and returns if the link was handled
     * or not. "handled" means the activity finished the click handling internally or the handling
     * was done by an external browser.
     *
     *
     * The handling can be done by the registered [linkListener] (called: "delegated") or directly (if
     * the link is an internal link). It also can be decided to leave the handling to the webview itself
     * (if the link targets the same page as the currently loaded page)
     *
     * @param url the click url
     * @return returns true if the link was handled here, false if it is left to the webview itself.
     */
    fun handleLinkClick(url: String): Boolean {
        if (shouldHandledByWebview(url)) {
            return false
        }
        when {
            // Launched because building the target params for internal links suspends on
            // JavaScript evaluation; the click itself is reported as handled right away.
            linkListener != null -> coroutineScope.launch {
                delegateLinkClick(url)
            }
            isInternalLink(url) -> coroutineScope.launch {
                handleInternalLink(url)
            }
            else -> {
                // External links without a general listener always go to the browser, never to
                // internalLinkListener.
                BrowserUtil.openInBrowser(context, url)
            }
        }
        return true
    }

    private suspend fun delegateLinkClick(url: String) {
        // External links skip the page lookup, so the listener gets only the raw url.
        if (!isInternalLink(url)) {
            linkListener?.handleLink(UrlTargetParams(url))
            return
        }

        val urlTargetParams = extractUrlTargetParams(url)
        linkListener?.handleLink(urlTargetParams)
    }

    private suspend fun handleInternalLink(url: String) {
        val urlTargetParams: UrlTargetParams = extractUrlTargetParams(url)
        val webviewUrl: String? = urlTargetParams.webviewUrl

        // Without a webview url in the page, or without a listener, the browser is the fallback.
        if (webviewUrl.isNullOrEmpty() || internalLinkListener == null) {
            BrowserUtil.openInBrowser(context, url)
        } else {
            internalLinkListener?.handleLink(urlTargetParams)
        }
    }

    /**
     * A url counts as internal if it starts with http or https and the domain occurs after the
     * scheme with at least one character following it.
     */
    private fun isInternalLink(url: String): Boolean =
        internalDomains.any { Regex("(http(s*)://).*$it.+").matches(url) }

    private fun shouldHandledByWebview(url: String): Boolean = isSamePageAsCurrent(url)

    private fun isSamePageAsCurrent(url: String): Boolean {
        val currentWebviewUrl: String = webView.url ?: return false

        // Query and anchor are dropped so a jump to an anchor on the current page compares as the
        // same page.
        var firstUrl: String = url.removeHttpGetParamsAndAnchor()
        var secondUrl: String = currentWebviewUrl.removeHttpGetParamsAndAnchor()
        val isInternal: Boolean = isInternalLink(firstUrl) && isInternalLink(secondUrl)

        if (isInternal) {
            // For internal urls the ".html" suffix and everything from "~" on are also ignored in
            // the comparison.
            firstUrl = firstUrl.replace(".html", "").removeSophoraParams()
            secondUrl = secondUrl.replace(".html", "").removeSophoraParams()
        }

        return firstUrl.equals(secondUrl, ignoreCase = true)
    }

    private fun String.removeHttpGetParamsAndAnchor(): String =
        this.replace(Regex("#.+"), "").replace(Regex("\\?.+"), "")

    private fun String.removeSophoraParams(): String = this.replace(Regex("~.+"), "")

    /**
     * Runs three JavaScript evaluations one after another; a missing attribute becomes null.
     */
    private suspend fun extractUrlTargetParams(url: String): UrlTargetParams {
        val webviewUrl: String? = extractHtmlDataAttributeSuspend(url, "data-webviewurl")
        val jsonUrl: String? = extractHtmlDataAttributeSuspend(url, "data-json-url")
        val primaryType: String? = extractHtmlDataAttributeSuspend(url, "data-primary-type")

        return UrlTargetParams(url, webviewUrl, jsonUrl, PrimaryType.parse(primaryType))
    }

    private fun extractHtmlDataAttribute(
        url: String,
        dataAttributeName: String,
        valueCallback: ValueCallback<String?>
    ) {
        // The url and attribute name are JSON-quoted so they form valid JavaScript strings, and
        // CSS.escape keeps the selector valid; only the first matching anchor is read.
        val javascriptExpression =
                "document.querySelectorAll(\"[href='\" + CSS.escape(${JSONObject.quote(url)}) + \"']\")" +
                "[0].getAttribute(${JSONObject.quote(dataAttributeName)})"

        // -> string result *with* surrounding «""» – or null
        webView.evaluateJavascript(javascriptExpression) { result: String? ->
            if (result.isNullOrEmpty() || result == "null") {
                valueCallback.onReceiveValue(null)
            } else {
                // evaluateJavascript returns the value JSON-encoded, e.g. "\"abc\"" becomes "abc";
                // all double quotes are removed, including any inside the value.
                valueCallback.onReceiveValue(result.replace(Regex("[\"]+"), ""))
            }
        }
    }

    /**
     * Resumes exactly once per callback from evaluateJavascript.
     */
    private suspend fun extractHtmlDataAttributeSuspend(url: String, dataAttributeName: String): String? =
        suspendCoroutine { continuation ->
            extractHtmlDataAttribute(url, dataAttributeName) { result: String? ->
                continuation.resume(result)
            }
        }

}
