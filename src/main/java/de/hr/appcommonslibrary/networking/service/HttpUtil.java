/*
 * Builds an uncached HttpURLConnection for a URL and request method, with a 5-second connect
 * timeout and a 15-second read timeout. The connection is configured here but not yet connected.
 */
package de.hr.appcommonslibrary.networking.service;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    public static HttpURLConnection createHttpURLConnection(String url, String method) throws IOException {
        URL httpUrl = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) httpUrl.openConnection();
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(15000);
        urlConnection.setRequestMethod(method);
        return urlConnection;
    }

}
