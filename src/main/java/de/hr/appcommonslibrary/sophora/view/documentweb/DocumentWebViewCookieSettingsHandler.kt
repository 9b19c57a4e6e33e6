package de.hr.appcommonslibrary.sophora.view.documentweb

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import com.google.gson.Gson
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/**
 * Klasse, die das Setzen und Leeren der Settings
 * und der Cookies im WebView übernimmt
 *
 * @constructor
 *
 * @param [context] der aktuelle Android-Kontext, wird hier nicht verwendet, deshalb "@Suppress("unused")"
 * @param [webviewUrl] die URL der aktuellen Webseite
 */
@Suppress("unused")
class DocumentWebViewCookieSettingsHandler(val context: Context,
                                     val webviewUrl: String) {


    /**
     * alle Cookies löschen, diese werden erst an der
     * nächsten WebView-Anfrage dann auch entfernt
     *
     */
    fun clearCookies() {
        // Passing null skips the completion callback, so removal runs asynchronously and later
        // WebView requests may still see the old cookies until it ends.
        CookieManager.getInstance()?.removeAllCookies(null)
        // Flush persists the cookie store to disk so the cleared state survives a process restart.
        CookieManager.getInstance()?.flush()
    }


    /**
     * gibt die Data Policy Settings als Liste zurück,
     * die sich in den Cookies auf der aktuellen Webseite
     * befinden
     *
     * @return [List] - Liste der Data Policy Settings
     */
    fun getDataPolicySettingsFromWebviewCookie(): List<DataPolicySetting> {
        val cookieVal =
                getCookieValue(webviewUrl,
                        "datapolicy")
        return try {
            val dataPolicySettings = mutableListOf<DataPolicySetting>()
            // A missing cookie makes this throw, which the catch turns into an empty list, as it
            // does for malformed JSON or non-boolean values.
            val jsonObject = JSONObject(cookieVal!!)
            // Each top-level key becomes a service id, and its boolean value becomes the setting
            // for that service.
            jsonObject.keys().forEach {
                val serviceId = it
                val setting = jsonObject.getBoolean(it)
                dataPolicySettings.add(DataPolicySetting(serviceId, setting))
            }
            dataPolicySettings
        } catch (e: Exception) {
            emptyList()
        }
    }


    /**
     * Data Policy Settings als Cookie für die
     * aktuelle Webseite setzen
     *
     * @param [dataPolicySettings] die neuen Settings
     * @param [finished] optionaler Callback, der nach dem Setzen der Cookies
     * ausgeführt wird
     */
    fun setDataPolicySettingsAsCookie(dataPolicySettings: List<DataPolicySetting>,
                                      finished: (() -> Unit)? = null) {
        // Cookies are enabled before each write so setCookie is not ignored when acceptance is
        // off.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setCookie(
                getRootPathForCookies(),
                "datapolicy=${createDataPolicyJson(dataPolicySettings)}") {
            finished?.invoke()
        }
    }


    /**
     * WebView App Settings als Cookie für die
     * aktuelle Webseite setzen
     *
     * @param [webviewAppSettings] die WebView App Settings
     * @param [finished] optionaler Callback, der nach dem Setzen der Cookies
     * ausgeführt wird
     */
    fun setWebviewAppSettingsAsCookie(webviewAppSettings: WebviewAppSettings,
                                      finished: (() -> Unit)? = null) {
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setCookie(
                getRootPathForCookies(),
                "appSettings=${Gson().toJson(webviewAppSettings)}") {
            finished?.invoke()
        }
    }


    /**
     * Tracking Settings als Cookie für die
     * aktuelle Webseite setzen
     *
     * @param [trackingSettings] die Tracking Settings
     * @param [finished] optionaler Callback, der nach dem Setzen der Cookies
     * ausgeführt wird
     */
    fun setTrackingSettingsAsCookie(trackingSettings: TrackingSettings,
                                      finished: (() -> Unit)? = null) {
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setCookie(getRootPathForCookies(),
                "tracking={\"agf\":${trackingSettings.tracking},\"ati\":${trackingSettings.tracking},\"ivw\":${trackingSettings.tracking}}") {
            finished?.invoke()
        }
    }

    /**
     * Data Policy Settings in JSON umwandeln
     *
     * @param [dataPolicySettings] Liste mit den Data Policy Settings
     */
    private fun createDataPolicyJson(dataPolicySettings: List<DataPolicySetting>): String? =
        try {
            val jsonObject = JSONObject()
            dataPolicySettings.forEach { jsonObject.put(it.serviceId, it.makeDataPolicyCheck) }
            jsonObject.toString()
        } catch (e: JSONException) {
            Log.e(DocumentWebView::class.java.name, "Fehler beim Erzeugen des Data-Policy-JSON", e)
            null
        }


    /**
     * die Root Hostname der aktuellen Webseite, wird für das Setzen
     * der Cookies verwendet
     */
    private fun getRootPathForCookies(): String =
            try {
                val url = URL(webviewUrl)
                val host: String = url.host
                // A host with one dot at most is its own root: "www.hr.de" gives ".hr.de",
                // "hr.de" stays "hr.de".
                if (host.count { it == '.' } > 1) host.substring(host.indexOf(".")) else host
            } catch (e: MalformedURLException) {
                Log.e(DocumentWebView::class.java.name, "RootPath für Cookies konnte nicht erzeugt werden", e)
                // On an unparsable URL, the full URL string is used as the cookie target instead.
                webviewUrl
            }

    /**
     * Cookie-Wert auslesen
     *
     *
     * @param [siteName] die URL der Webseite, deren Cookies betrachtet werden sollen
     * @param [cookieName] der Name der gesuchten Cookies
     * @return [String] - der Wert des Cookies
     */
    private fun getCookieValue(siteName: String, cookieName: String): String? {
        val cookies = CookieManager.getInstance().getCookie(siteName) ?: return null
        // Splits the header "a=1; b=2" into entries; trailing empty entries are dropped.
        val cookieEntries = cookies.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (cookieEntry in cookieEntries) {
            // Substring match: any cookie whose name or value contains cookieName matches, and the
            // first one wins.
            if (cookieEntry.contains(cookieName)) {
                val nameAndValue = cookieEntry.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Only the part between the first and second "=" is returned, so a value
                // containing "=" is cut off. An entry with no value gives null.
                return nameAndValue.getOrNull(1)
            }
        }
        return null
    }
}
