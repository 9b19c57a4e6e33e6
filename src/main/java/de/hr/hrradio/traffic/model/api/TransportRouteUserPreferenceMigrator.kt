package de.hr.hrradio.traffic.model.api

import android.content.Context
import android.util.Log

import androidx.core.content.edit
import androidx.preference.PreferenceManager

import de.hr.hrradio.traffic.model.TransportRoute
import de.hr.hrradio.traffic.model.TransportSource
import de.hr.hrradio.traffic.model.TransportType

class TransportRouteUserPreferenceMigrator {
    companion object {
        /**
         * Maps favorites persisted in the deprecated string ID format to {@link TransportRoute} objects
         * and persists them via {@link TransportUserPreferenceManager}. The old data is removed afterwards.
         */
        @JvmStatic
        fun migrateDeprecatedTransportRouteIDsToJSONFormat(context: Context) {
            val favorites = mutableListOf<TransportRoute>()
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val persistedFavoritesStringSet =
                preferences.getStringSet("favoriteTransportRouteIds", emptySet())

            // map old strings to TransportRoute objects
            persistedFavoritesStringSet?.forEach {
                // Empty result (no favorites or none parsable) leaves the old key in place, so the
                // migration is retried on a later call.
                if (it != null) {
                    convertToObject(it)?.let { route -> favorites.add(route) }
                }
            }

            if (favorites.isNotEmpty()) {
                // persist in new class format
                TransportUserPreferenceManager(context).persistFavoriteTransportRoutes(favorites)

                // clean up old preferences
                PreferenceManager.getDefaultSharedPreferences(context).edit {
                    remove("favoriteTransportRouteIds")
                }
            }
        }

        // Migrate the String representation of the old parameter to the transport type and transport source
        // For the name, the type and source are removed from the ID and the remaining String is taken.
        private fun convertToObject(transportRouteId: String) : TransportRoute? {
            // A type name and a source name must both appear in the ID; otherwise the entry is
            // dropped rather than migrated.
            val type = extractTransportType(transportRouteId) ?: return null
            val source = extractTransportSource(transportRouteId) ?: return null
            // Removes every occurrence, so if the type or source name also appears inside the
            // route name, that part of the name is lost too. Example: "BUSRMVLinie 5" yields
            // "Linie 5" for type BUS and source RMV.
            val reducedString = transportRouteId
                .replace(type.name, "")
                .replace(source.name, "")

            if (reducedString.contains("NVV")) {
                Log.d("Pref NVV", reducedString)
            }

            return TransportRoute(type, source, reducedString, "", null)
        }

        /**
         * The longest enum constant name that appears in the ID wins, so REGIO_TRAM is not taken
         * for TRAM.
         */
        private fun extractTransportType(transportRouteId: String) =
            TransportType.values().filter { transportRouteId.contains(it.name) }.maxByOrNull { it.name.length }

        private fun extractTransportSource(transportRouteId: String) =
            TransportSource.values().firstOrNull { transportRouteId.contains(it.name) }
    }
}
