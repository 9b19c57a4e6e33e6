package de.hr.appcommonslibrary.networking.service

import android.content.Context
import de.hr.appcommonslibrary.networking.model.JsonCache
import de.hr.appcommonslibrary.networking.model.JsonCacheEntry
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Date

/**
 * Provides methods for http JSON Requests
 */
object HttpJsonClient {
    /**
     * Used to make a http JSON GET-Request with a given URL
     * with an optional cacheLifetime in minutes (default = 1)
     *
     * @param context the Application context
     * @param url the url as String to fetch data from
     * @param cacheLifetimeInMin amount of minutes until the data expires
     *
     * @throws HttpException used to throw exceptions regarding http requests
     *
     * @return [String] in JSONFormat
     */
    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    operator fun get(context: Context, url: String, cacheLifetimeInMin: Int? = 1): String {
        // A cache hit returns before any connection is opened, so a fresh entry means no network
        // access at all.
        val cachedJson = getCachedJson(context, url)
        if (cachedJson != null)
            return cachedJson

        var inputStream: InputStream? = null
        var connection: HttpURLConnection? = null
        try {
            connection = HttpUtil.createHttpURLConnection(url, "GET")
            connection.connect()
            val status = connection.responseCode
            // Any status of 400 or above fails the request and nothing is cached. It is checked
            // before the body is read, which throws for an error status.
            if (status >= 400) {
                throw HttpException("HTTP error", status)
            }
            inputStream = connection.inputStream

            val json = convertStreamToString(inputStream)
            // A null lifetime skips caching entirely; the old entry, if any, stays in place.
            if (cacheLifetimeInMin != null) {
                putJsonToCache(context, url, json, cacheLifetimeInMin)
            }
            return json
        } catch (e: FileNotFoundException) {
            throw HttpException(e, HttpURLConnection.HTTP_NOT_FOUND)
        } finally {
            // Closing the stream again after convertStreamToString already closed it has no effect
            // on a closed stream.
            inputStream?.close()
            connection?.disconnect()
        }
    }

    /**
     * Used to put a given [JsonCacheEntry] to the internal [JsonCache]
     *
     * @param context the Application context
     * @param url the url as identifier to the cache entry
     * @param json the JSON as string to be cached
     * @param lifetimeInMin amount of minutes until the data expires
     */
    private fun putJsonToCache(context: Context, url: String, json: String, lifetimeInMin: Int) {
        JsonCache(context).putJson(url, json, lifetimeInMin)
    }

    /**
     * Used to get a cached JSON from the internal [JsonCache] to the given URL.
     *
     * @param context the Application context
     * @param url the url used as identifier to the cached entry
     *
     * @return [String] with the cached JSON
     */
    private fun getCachedJson(context: Context, url: String): String? {
        val jsonCacheEntry = JsonCache(context).getJson(url)
        // Two checks must both pass: the entry's own expiry and the one-minute age limit below, so
        // a lifetime above one minute still serves at most one-minute-old data.
        if (jsonCacheEntry != null && jsonCacheEntry.expire.after(Date())) {
            val cachedTimestamp: Calendar = Calendar.getInstance()
            cachedTimestamp.time = Date(jsonCacheEntry.timestamp)

            val currentTimestamp: Calendar = Calendar.getInstance()

            // Example: an entry stored at 10:00:30 is served until just before 10:01:30, then
            // refetched.
            cachedTimestamp.add(Calendar.MINUTE, 1)

            println("cachedTimestamp: " + cachedTimestamp.time)
            println("currentTimestamp: " + currentTimestamp.time)

            // only use the cached JSON if it is less than one minute old
            if (cachedTimestamp.timeInMillis > currentTimestamp.timeInMillis)
                return jsonCacheEntry.json
        }
        return null
    }

    /**
     * Used to convert InputStream to String
     *
     * @param inputStream the InputStream to be converted
     *
     * @return String as the converted [inputStream]
     */
    private fun convertStreamToString(inputStream: InputStream): String {
        try {
            // The response is always decoded as UTF-8, whatever charset the server declares.
            return inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            inputStream.close()
        }
    }
}
