/*
 * Hosts a WebView that loads one document URL and a centered progress bar that shows while the
 * page loads. loadHtmlDocument first writes data-policy, app and tracking settings as cookies
 * through a fresh cookie handler, and only in that handler's callback loads the URL, with tracking
 * parameters added when tracking is on. The per-load WebViewClient leaves navigation to the
 * WebView until the first onPageFinished, then routes each link to the link handler, registers JS
 * events and restores the scroll position. releaseRessourcesAndStoreState and restoreState form a
 * pair: release blanks the page and clears the load flags, so a later restoreState reloads the
 * last URL.
 */
package de.hr.appcommonslibrary.sophora.view.documentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import de.hr.appcommonslibrary.networking.view.InjectableView
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope

/**
 * There is no (Context, AttributeSet) constructor, so this view is built in code and not inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
internal class DocumentWebView(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val internalDomains: List<String>,
    fontScale: Float,
    private var appearanceSettings: AppearanceSettings?,
    private val useForceDarkModeFeature: Boolean,
    private val activateImgHandling: Boolean = false,
) : FrameLayout(context),
    InjectableView {

    /**
     * Set from outside, this is applied only on the next loadHtmlDocument, when
     * syncSettingsToCookie writes it as a cookie.
     */
    private var dataPolicySettings: List<DataPolicySetting>? = null
    /**
     * Replaced with a new handler for the URL on every call to syncSettingsToCookie.
     */
    private var cookieSettingsHandler: DocumentWebViewCookieSettingsHandler? = null
    val dataPolicySettingsFromWebviewCookie: List<DataPolicySetting>? = cookieSettingsHandler?.getDataPolicySettingsFromWebviewCookie()

    /**
     * Read in loadHtmlDocument and decodeTrackingParamsIntoUrl; when tracking is false the URL is
     * loaded unchanged.
     */
    private var trackingSettings: TrackingSettings = TrackingSettings()

    @Suppress("PropertyName")
    private val JS_INTERFACE_QUALIFIER = "_android_de_hr_hrradio_DocumentWebActivity"
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null

    private var fullscreenWebChromeClient: FullscreenWebChromeClient? = null
    private var isLoading: Boolean = false
    /**
     * Set true on the first onPageFinished after a load starts; while false,
     * shouldOverrideUrlLoading lets the WebView follow URLs itself.
     */
    private var pageFinishedLoading: Boolean = false

    private var webviewUrl: String? = null
    /**
     * Saved on release and before fullscreen, then applied on the first onPageFinished and after
     * leaving fullscreen.
     */
    private var storedScrollPosition: Int = 0

    private lateinit var jsHandler: DocumentWebViewJSHandler
    private lateinit var linkHandler: DocumentWebViewLinkHandler

    init {
        // Must run before setFontScale, because setFontScale writes into the WebView settings
        // created here.
        init()
        setFontScale(fontScale)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        fullscreenWebChromeClient?.onConfigurationChanged(newConfig)
    }

    fun releaseRessourcesAndStoreState() {
        storeScrollPosition()
        releaseRessources()
    }

    fun restoreState() {
        // Reloads only when the page has neither finished nor is still loading, which is the state
        // releaseRessources leaves behind; with no stored URL nothing happens.
        if (!pageFinishedLoading && !isLoading) {
            webviewUrl?.let { loadHtmlDocument(it) }
        }
    }

    private fun init() {
        initLayout()
        initWebview()
    }

    private fun initLayout() {
        webView = WebView(context).also { it.clearCache(true) }
        progressBar = createProgressBar()

        addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(progressBar)
    }

    /**
     * The bar is indeterminate and tinted with the appearance progress color, or black when none
     * is set. It starts GONE and is shown only by loadHtmlDocument.
     */
    private fun createProgressBar(): ProgressBar {
        return ProgressBar(context, null, android.R.attr.progressBarStyle).apply {
            isIndeterminate = true

            val barColor = appearanceSettings?.progressBarColor
            if (barColor != null) {
                indeterminateDrawable.setColorFilter(barColor, PorterDuff.Mode.SRC_IN)
            } else {
                indeterminateDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
            }

            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.CENTER
            }

            visibility = GONE
        }
    }

    private fun initWebview() {
        if (useForceDarkModeFeature) {
            setForceDark()
        }

        appearanceSettings?.let { appearance ->
            webView?.setBackgroundColor(appearance.backgroundBarColor)
        }

        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.setSupportZoom(false)
        // Remove "safari" (case-insensitive) from the user agent string
        webView?.settings?.userAgentString =
            webView?.settings?.userAgentString?.replace(Regex("(?i)" + Pattern.quote("safari")), "")
        webView?.visibility = View.VISIBLE
        webView?.requestFocus(View.FOCUS_DOWN)

        // Fullscreen video forces landscape and saves the scroll offset; leaving it frees the
        // orientation and scrolls back after a 300 ms delay.
        fullscreenWebChromeClient = FullscreenWebChromeClient(context).apply {
            setListener(
                object : FullscreenWebChromeClient.FullscreenWebChromeClientListener {
                    override fun willGoToFullscreen() {
                        (context as? Activity)?.requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        storeScrollPosition()
                    }

                    override fun onExitFullscreen() {
                        (context as? Activity)?.requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        webView?.postDelayed({ restoreScrollPosition() }, 300)
                    }
                },
            )
        }
        webView?.webChromeClient = fullscreenWebChromeClient

        // webView was assigned in initLayout, so both lateinit handlers are set here before any
        // public method can use them.
        webView?.let { wv ->
            jsHandler = DocumentWebViewJSHandler(context, wv, activateImgHandling)
            linkHandler = DocumentWebViewLinkHandler(context, coroutineScope, wv, internalDomains)
        }
    }

    private fun setForceDark() {
        webView?.settings?.let {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                // Night mode undefined or off maps to FORCE_DARK_OFF and night mode on to
                // FORCE_DARK_ON; nothing is set when the feature is not supported.
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_UNDEFINED, Configuration.UI_MODE_NIGHT_NO -> {
                        WebSettingsCompat.setForceDark(it, WebSettingsCompat.FORCE_DARK_OFF)
                    }

                    Configuration.UI_MODE_NIGHT_YES -> {
                        WebSettingsCompat.setForceDark(it, WebSettingsCompat.FORCE_DARK_ON)
                    }
                }
            }

            // Only the page's own dark theme is used for darkening, not the WebView's automatic
            // color inversion.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                WebSettingsCompat.setForceDarkStrategy(
                    it,
                    WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY,
                )
            }
        }
    }

    fun loadHtmlDocument(documentHtmlUrl: String) {
        webviewUrl = documentHtmlUrl
        pageFinishedLoading = false
        isLoading = true

        // A new client is installed for each load, so its shouldOverrideUrlLoading and
        // onPageFinished read the flags reset just above.
        webView?.webViewClient = createWebViewClient()

        progressBar?.isVisible = true

        // loadUrl runs only inside the cookie callback, so the page's first request already
        // carries the settings cookies.
        syncSettingsToCookie(documentHtmlUrl) {
            if (trackingSettings.tracking) {
                webView?.loadUrl(decodeTrackingParamsIntoUrl(documentHtmlUrl))
            } else {
                webView?.loadUrl(documentHtmlUrl)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun syncSettingsToCookie(
        documentHtmlUrl: String,
        onFinished: () -> Unit,
    ) {
        try {
            cookieSettingsHandler = DocumentWebViewCookieSettingsHandler(context, documentHtmlUrl)
            // Old cookies are cleared first; the data-policy cookie is written only when settings
            // exist, and the app-settings cookie records whether they do.
            cookieSettingsHandler?.clearCookies()

            dataPolicySettings?.let { cookieSettingsHandler?.setDataPolicySettingsAsCookie(it, null) }
            cookieSettingsHandler?.setWebviewAppSettingsAsCookie(WebviewAppSettings(dataPolicySettings != null, true), null)

            cookieSettingsHandler?.setTrackingSettingsAsCookie(trackingSettings) {
                onFinished()
            }
        } catch (e: Exception) {
            Log.e(DocumentWebView::class.simpleName, "Error while syncing settings to cookie", e)
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                // Before the first onPageFinished, returning false lets the WebView follow
                // redirects of the initial load; afterwards the link handler's result decides.
                return if (pageFinishedLoading) {
                    linkHandler.handleLinkClick(
                        url = request.url.toString(),
                    )
                } else {
                    false
                }
            }

            @Suppress("DEPRECATION")
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String,
            ): Boolean {
                return if (pageFinishedLoading) {
                    linkHandler.handleLinkClick(
                        url = url,
                    )
                } else {
                    false
                }
            }

            override fun onPageFinished(
                view: WebView,
                url: String,
            ) {
                // JS registration and scroll restoring happen once per load, while the loading
                // flag and the progress bar are updated on every onPageFinished.
                if (!pageFinishedLoading) {
                    pageFinishedLoading = true
                    jsHandler.registerJSEventsAfterPageLoaded() // (needs to be done after the page has loaded)
                    restoreScrollPosition()
                }
                isLoading = false
                progressBar?.isGone = true
            }
        }
    }

    private fun decodeTrackingParamsIntoUrl(url: String): String {
        var result = url.replace(".html", "")

        if (!Regex(".+~.+\\.html").matches(url)) {
            result += "~"
        }

        val siteId = trackingSettings.atiSiteId
        val secondLevel = trackingSettings.atiSecondLevel
        val chapters = trackingSettings.atiChapters
        val visitorId = trackingSettings.atiVisitorId
        val trackingHost = trackingSettings.atiTrackingHost

        result +=
            "_atiSiteId-" +
            siteId +
            "_atiSecondLevel-" +
            secondLevel +
            "_atiChapters-" +
            chapters +
            "_atiVisitorId-" +
            visitorId +
            "_atiTrackingHost-" +
            trackingHost +
            ".html"

        return result
    }

    fun stopMediaPlayback() {
        // Uses jsHandler, which initWebview has already set.
        jsHandler.stopMediaPlayback()
    }

    fun setDocumentWebViewListener(documentWebViewListener: DocumentWebViewListener?) {
        jsHandler.documentWebViewListener = documentWebViewListener
    }

    fun setLinkListener(linkListener: DocumentWebViewLinkListener?) {
        linkHandler.linkListener = linkListener
    }

    fun setInternalLinkListener(internalLinkListener: DocumentWebViewLinkListener?) {
        linkHandler.internalLinkListener = internalLinkListener
    }

    fun setDocumentWebUploadListener(documentWebUploadListener: DocumentWebUploadListener?) {
        fullscreenWebChromeClient?.setDocumentWebUploadListener(documentWebUploadListener)
    }

    fun setFontScale(fontScale: Float) {
        // Scale is turned into a WebView text zoom percentage, truncated by toInt; for example 1.5
        // gives 150.
        val textZoom = 100 * fontScale
        webView?.settings?.textZoom = textZoom.toInt()
    }

    fun setDataPolicySettings(dataPolicySettings: List<DataPolicySetting>?) {
        this.dataPolicySettings = dataPolicySettings
    }

    fun setAppearanceSettings(appearanceSettings: AppearanceSettings?) {
        // Stored only; the progress bar color and WebView background are read from this field
        // during init.
        this.appearanceSettings = appearanceSettings
    }

    fun setTrackingSettings(trackingSettings: TrackingSettings) {
        this.trackingSettings = trackingSettings
    }

    private fun storeScrollPosition() {
        webView?.let {
            storedScrollPosition = it.scrollY
        }
    }

    private fun restoreScrollPosition() {
        webView?.scrollTo(0, storedScrollPosition)
    }

    /**
     * Installing a plain WebViewClient detaches this view's link routing and onPageFinished
     * handling before the page is blanked.
     */
    fun releaseRessources() {
        webView?.removeJavascriptInterface(JS_INTERFACE_QUALIFIER)
        webView?.webViewClient = WebViewClient()
        webView?.loadUrl("about:blank")
        // Cleared so that restoreState reloads webviewUrl, also when the page was left while
        // loading, and the next onPageFinished restores the stored scroll position.
        pageFinishedLoading = false
        isLoading = false
    }

    override fun getContentView(): FrameLayout = this

    /**
     * Returns 0 rather than null, so the content asks for no top padding.
     */
    override fun getContentTopPaddingPx(): Int? = 0
}
