/*
 * Writes old-style favourite ids under the favoriteTransportRouteIds string set, runs the
 * migrator, and checks the result through TransportUserPreferenceManager. When at least one id can
 * be read, the readable ones become routes and the old key is removed. When none can be read, the
 * old key stays and nothing is written under favoriteTransportRoutes.
 */
package de.hr.hrradio.traffic.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.TransportType;

/** Reading the old favourite ids: the longest type name wins, unreadable ids are dropped. */
@RunWith(RobolectricTestRunner.class)
public class TransportRouteUserPreferenceMigratorTest {

    /**
     * Robolectric gives each test a fresh application, so these default preferences start empty in
     * each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void regioTramIsNotReadAsTramAndUnreadableIdsAreDropped() {
        // Each old id joins the type name, the source name and the identifier with no separator,
        // for example REGIO_TRAM plus PUBLIC_TRANSPORT_NVV plus 5. "BUS17" has no source part. The
        // commit is synchronous, so the set is stored before the migrator reads it.
        preferences.edit().putStringSet("favoriteTransportRouteIds",
                Set.of("REGIO_TRAMPUBLIC_TRANSPORT_NVV5", "TRAMPUBLIC_TRANSPORT_RMV12", "BUS17")).commit();

        TransportRouteUserPreferenceMigrator.migrateDeprecatedTransportRouteIDsToJSONFormat(context);

        // The loaded routes are compared as a set, so their order does not matter. They must carry
        // the same empty string and null that the expected routes use, and BUS17 must be absent.
        assertEquals(Set.of(new TransportRoute(TransportType.REGIO_TRAM, TransportSource.PUBLIC_TRANSPORT_NVV, "5", "", null),
                        new TransportRoute(TransportType.TRAM, TransportSource.PUBLIC_TRANSPORT_RMV, "12", "", null)),
                new HashSet<>(new TransportUserPreferenceManager(context).loadFavoriteTransportRoutes(context)));
        // After a successful migration the old key is gone.
        assertFalse(preferences.contains("favoriteTransportRouteIds"));
    }

    @Test
    public void oldKeyStaysWhenNoIdCanBeRead() {
        preferences.edit().putStringSet("favoriteTransportRouteIds", Set.of("BUS17")).commit();

        TransportRouteUserPreferenceMigrator.migrateDeprecatedTransportRouteIDsToJSONFormat(context);

        // With only an unreadable id, the migrator leaves the old data in place.
        assertTrue(preferences.contains("favoriteTransportRouteIds"));
        assertFalse(preferences.contains("favoriteTransportRoutes"));
    }
}
