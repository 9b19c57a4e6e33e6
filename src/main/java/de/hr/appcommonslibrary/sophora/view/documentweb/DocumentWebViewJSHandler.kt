package de.hr.appcommonslibrary.sophora.view.documentweb

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser
import de.hr.appcommonslibrary.sophora.util.JsonDecodeUtil
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject

/**
 * Klasse, die den JavaScript-Communication-Bereich des
 * DocumentWebViews behandelt
 *
 * @constructor
 *
 * @param [context] der aktuelle Android-Kontext
 * @param [webView] die Instanz des WebViews
 * @param [activateImgHandling] Image Handling im WebView aktivieren
 */
class DocumentWebViewJSHandler(val context: Context,
                               val webView: WebView,
                               val activateImgHandling : Boolean = false) {

    /**
     * alle mit dem DocumentWebView verbundenen Event-Callbacks
     */
    var documentWebViewListener: DocumentWebViewListener? = null

    /**
     * den Namen des JavaScript-Interfaces, über den
     * von Webseite zur WebView-Instanz kommuniziert wird
     */
    private val JS_INTERFACE_NAME = "Android"

    /**
     * Methods on this object are callable from page JavaScript as Android.<method>, and they run
     * on a WebView background thread, not the UI thread.
     */
    init {
        // JavaScript-Interface einrichten
        webView.addJavascriptInterface(object {

            /**
             * ein Video auf der aktuellen Webseite wird gestartet
             *
             *
             */
            @JavascriptInterface
            fun notifyVideoStart() {
                handleMediaPlaybackStarted()
            }

            /**
             * ein Video auf der aktuellen Webseite wird gestoppt (pause)
             *
             *
             */
            @JavascriptInterface
            fun notifyVideoPaused() {
                handleMediaPlaybackStopped()
            }

            /**
             * ein Share-Event auf der aktuellen Webseite wurde ausgelöst
             *
             * @param [sharedContent] der Inhalt, der zum Teilen bereitsteht
             */
            @JavascriptInterface
            fun share(sharedContent: String) {
                documentWebViewListener?.onShare(sharedContent)
            }

            /**
             * ein Bild auf der aktuellen Webseite wurde geklickt
             *
             * @param [imageId] die ID des geklickten Bildes
             * @param [primaryType] der Primär-Typ
             */
            @JavascriptInterface
            fun handleImgClick(imageId: String, primaryType: String) {
                if (PrimaryType.parse(primaryType) == PrimaryType.IMAGE) {
                    // WebView methods must run on the UI thread, which is why the JS callback
                    // posts here.
                    webView.post {
                        // quote() turns the id into a JS string literal, so quotes in imageId
                        // cannot break the script.
                        webView.evaluateJavascript("encodeURI(document.getElementById(${JSONObject.quote(imageId)}).innerHTML)") {
                            // The result arrives as a JSON-quoted string such as "\"%7B...%7D\"".
                            // Decoding undoes encodeURI, and the surrounding quotes are removed by
                            // the regex in repairScriptTagJson.
                            val decodedString: String = URLDecoder.decode(it, "UTF-8")
                            // Without an element holding a valid {...} block the click is ignored.
                            val json = repairScriptTagJson(decodedString) ?: return@evaluateJavascript
                            val imageTeaser = try {
                                ImageTeaser(JSONObject(json))
                            } catch (e: JSONException) {
                                return@evaluateJavascript
                            }
                            documentWebViewListener?.handleImgClick(imageTeaser)
                        }
                    }
                }
            }

        }, JS_INTERFACE_NAME)
    }

    /**
     * Startevent eines Videos
     *
     *
     */
    private fun handleMediaPlaybackStarted() {
        webView.post {
            // Every media element gets an onpause hook, so pausing any of them reports back
            // through notifyVideoPaused.
            val stopOtherAVsEvent = "[...document.getElementsByTagName('video'),...document.getElementsByTagName('audio')]" +
                    ".forEach(mediaElement => mediaElement.onpause = () => {$JS_INTERFACE_NAME.notifyVideoPaused();})"
            webView.evaluateJavascript(stopOtherAVsEvent, null)
            documentWebViewListener?.onMediaPlaybackStarted()
            (context as? Activity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Videostop = Pause eines Videos
     *
     *
     */
    private fun handleMediaPlaybackStopped() {
        webView.post {
            documentWebViewListener?.onMediaPlaybackStopped()
            (context as? Activity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Video / Audio zum Stoppen schicken
     *
     *
     */
    fun stopMediaPlayback() {
        webView.evaluateJavascript("[...document.getElementsByTagName('video')].forEach(video => video.pause());[...document.getElementsByTagName('audio')].forEach(audio => audio.pause());") {}
    }

    /**
     * Event meckern, wenn ein weiteres Video / Audio startet
     *
     *
     */
    fun registerJSEventsAfterPageLoaded() {
        // The listeners are added to window again on each call; calling this twice for one page
        // registers duplicates.
        webView.evaluateJavascript("window.addEventListener('hr:global:stopOtherAVs', (e) => {$JS_INTERFACE_NAME.notifyVideoStart();})", null)
        webView.evaluateJavascript("window.addEventListener('hr:global:shareCompactClickAndroidApp', (e) => {$JS_INTERFACE_NAME.share(e.detail.url);})", null)
        webView.evaluateJavascript("document.getElementById(\"pianoAppTrackingParams\").innerHTML") {
            try {
                // Greedy match from the first "{" to the last "}", which strips the quoting of the
                // JS result string.
                val regex = Regex("\\{.+\\}")
                regex.find(it)?.value?.let { match ->
                    val pianoTrackingParamsJson = match.replace("\\\"", "\"")
                    val pianoTrackingParamsMap = convertPianoTrackingParamsJsonIntoMap(pianoTrackingParamsJson)
                    documentWebViewListener?.onPianoTrackingParams(pianoTrackingParamsMap)
                }
            } catch (e: Exception) {
                // Parse failures are only logged, and no tracking params are delivered.
                Log.e("javaClass", "Error parsing piano tracking params", e)
            }
        }

        if (activateImgHandling) {
            // Each click forwards the image's data-image-id and data-primary-type attributes;
            // handleImgClick acts only on image types.
            webView.evaluateJavascript(
                    "[...document.getElementsByTagName('img')].forEach(img => img.onclick = function(e) { $JS_INTERFACE_NAME.handleImgClick( e.srcElement.getAttribute(\"data-image-id\"), e.srcElement.getAttribute(\"data-primary-type\") ) } );") {}
        }
    }

    @Throws(JSONException::class)
    private fun convertPianoTrackingParamsJsonIntoMap(pianoTrackingParamsJson: String): HashMap<String, String> {
        val trackingParams = HashMap<String, String>()
        val jsonObj = JSONObject(pianoTrackingParamsJson)
        trackingParams["page"] = JsonDecodeUtil.getString(jsonObj, "page")
        if (jsonObj.has("chapters")) {
            val chapters = jsonObj.getJSONArray("chapters")
            (0 until chapters.length()).forEach {
                val chapter = chapters.getJSONObject(it)
                // Each chapter adds a key→name entry, so a chapter whose key is "page" overwrites
                // the page value, and later duplicate keys win.
                trackingParams[JsonDecodeUtil.getString(chapter, "key")] = JsonDecodeUtil.getString(chapter, "name")
            }
        }
        return trackingParams
    }

    /**
     * JSon reparieren (Image Infos)
     *
     * @param [scriptTagJson] String, den es zu reparieren gilt
     */
    private fun repairScriptTagJson(scriptTagJson: String): String? {
        // erstes Element und letztes Element wegschneiden und die Anführungszeichen wegschneiden
        val regex = Regex("\\{.+\\}")
        return regex.find(scriptTagJson)?.value
    }

}
