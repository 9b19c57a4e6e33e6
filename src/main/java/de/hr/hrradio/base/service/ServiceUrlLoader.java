/*
 * Lazily created singleton that keeps the service URL configuration in the public static
 * URL_CONFIG. At startup initFromCache parses the JSON last stored under the preference key
 * urlConfigJson. loadServiceUrls fetches the config in the background and caches the raw JSON; its
 * success callback then replaces URL_CONFIG and notifies the listener. Until one of them succeeds,
 * URL_CONFIG stays null.
 */
package de.hr.hrradio.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.hr.appcommonslibrary.networking.service.HttpJsonClient;
import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;

public class ServiceUrlLoader {

    public static ServiceUrlConfig URL_CONFIG;
    private static ServiceUrlLoader instance;

    /**
     * Runs synchronously on the caller's thread; MyApplication.onCreate calls it before its other
     * startup work, so URL_CONFIG is filled from the previous run.
     */
    public void initFromCache(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String urlConfigJson = sharedPreferences.getString("urlConfigJson", null);
        // With no cached JSON, or when parsing fails below, URL_CONFIG keeps its previous value.
        if(urlConfigJson != null) {
            try {
                URL_CONFIG = (new ObjectMapper()).readValue(urlConfigJson, ServiceUrlConfig.class);
            } catch (Exception e) {
                Log.e(ServiceUrlLoader.class.getName(), "Service-URL-Config konnte nicht aus dem Cache geladen werden", e);
            }
        }
    }

    public static ServiceUrlLoader getInstance() {
        if(instance == null) {
            instance = new ServiceUrlLoader();
        }
        return instance;
    }

    public interface ServiceUrlLoaderListener {
        void onServiceUrlLoadingComplete();
    }

    public void loadServiceUrls(Context context, ServiceUrlLoaderListener listener, DataLoadingManager dataLoadingManager) {

        new BaseAsyncTask<Void, Void, ServiceUrlConfig>() {

            @Override
            protected ServiceUrlConfig doInBackgroundImpl(Void v) throws Exception {
                String url = getConfigUrl();
                Log.i(ServiceUrlLoader.class.getName(), "configURL: " + url);
                String content = HttpJsonClient.get(context, url);
                // Parsing comes before caching, so a response that does not map to
                // ServiceUrlConfig throws before it can replace the cached copy.
                ServiceUrlConfig config = new ObjectMapper().readValue(content, ServiceUrlConfig.class);
                cacheUrlConfig(context, content);
                return config;
            }

            @Override
            protected void onSuccess(ServiceUrlConfig config) {
                URL_CONFIG = config;
                if(listener != null) {
                    listener.onServiceUrlLoadingComplete();
                }
            }

            @Override
            protected DataLoadingManager getDataReloadableManager() {
                return dataLoadingManager;
            }
        }
        .execute();
    }

    private void cacheUrlConfig(Context context, String urlConfigJson) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stores the raw response text, the same form that initFromCache later parses.
        editor.putString("urlConfigJson", urlConfigJson);
        editor.apply();
    }

    /**
     * The system property configUrl, when set, points the app at another config (e.g. a local stand-in).
     */
    private String getConfigUrl() {
        // Without the system property set, the built-in default address is used.
        return System.getProperty("configUrl", "https://static.broadcaster.example/radioapps/config.json");
    }

}
