package de.hr.appcommonslibrary.networking.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Stores JSON bodies keyed by url, each with a write time and an expiry time in epoch
 * milliseconds.
 */
public class JsonCache extends SQLiteOpenHelper {
    /**
     * Any change to this number drops and recreates the table, discarding every cached entry.
     */
    private static final int DATABASE_VERSION = 5;

    private static final String DATABASE_NAME = "jsonCacheDB";
    private static final String TABLE_JSON = "json";

    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_JSON = "json";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_EXPIRES = "expires";

    public JsonCache(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Erzeugung einer leeren DB (mit passender Tabelle)
    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("onCreate");
        String CREATE_JSON_TABLE = "CREATE TABLE " + TABLE_JSON + "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_URL + " TEXT," +
                KEY_JSON + " TEXT," +
                KEY_TIMESTAMP + " BIGINT," +
                KEY_EXPIRES + " BIGINT" +
                ")";
        db.execSQL(CREATE_JSON_TABLE);
    }
    // Aktualisiert die Tabelle, falls sich die Version von DATABASE_VERSION geändert hat
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion != newVersion) {
            System.out.println("onUpgrade");
            // Cached data is disposable, so upgrades rebuild the table rather than migrating rows.
            db.execSQL("DROP TABLE " + TABLE_JSON);
            onCreate(db);
        }
    }
    // Downgrade-Funktion. Löscht alle Einträge der Vorgängerversion
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion != newVersion) {
            System.out.println("onDowngrade");
            db.execSQL("DROP TABLE " + TABLE_JSON);
            onCreate(db);
        }
    }

    // Speichert Json-Datensatz in der Datenbank.
    // Argumente:
    //  String "url"    - URL, die den Json-Datensatz zurückgibt, wird als eindeutiger Bezeichner gespeichert.
    //  String "json"   - Json-Datensatz, der später in der Datenbank gespeichert werden soll.
    // Hinweis:
    //  Wenn der Eintrag nicht länger aktuell ist oder gelöscht werden soll, bitte removeJson() aufrufen
    public void putJson(String url, String json) {
        // Default lifetime is one minute.
        putJson(url, json, 1);
    }

    /**
     * expire is in minutes; for example expire 30 stored at 12:00 gives an expires value of 12:30
     * in milliseconds. Zero or negative values make the entry already expired for cleanUp.
     */
    public void putJson(String url, String json, int expire) {

        // Eventuell vorhandene Werte aus der Datenbank löschen
        removeJson(url);

        // Datenbank holen
        SQLiteDatabase db = this.getWritableDatabase();

        // KeyValues einfügen
        ContentValues values = new ContentValues();
        // Uniqueness of url is kept only by the preceding removeJson call; the column itself has
        // no unique constraint.
        values.put(KEY_URL, url); // Json-URL als eindeutiger Bezeichner
        values.put(KEY_JSON, json);
        values.put(KEY_TIMESTAMP, new Date().getTime());
        values.put(KEY_EXPIRES, calcExpireDate(expire).getTime());

        // Datenbank einfügen
        db.insert(TABLE_JSON, null, values);

        // Datenbank verlassen
        db.close();
    }

    /**
     * Uses the device clock, so a clock change shifts which entries count as expired.
     */
    private Date calcExpireDate(int expire) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, expire);
        return calendar.getTime();
    }

    // Holt Json-Datensatz aus der Datenbank.
    // Argumente:
    //  String "url" - Entspricht dem Namen, der in putJson() genutzt wird und darf nicht null sein.
    // Return:
    //  Gibt JsonCacheEntry zurück, oder null, wenn nicht vorhanden
    public JsonCacheEntry getJson(String url) {

        // Datenbank holen
        SQLiteDatabase db = this.getReadableDatabase();

        // Cursor erzeugen
        Cursor cur = db.query(
                TABLE_JSON,
                new String[]{ KEY_ID, KEY_URL, KEY_JSON, KEY_TIMESTAMP, KEY_EXPIRES },
                KEY_URL + "=?",
                new String[]{url},
                null, null, null);

        // Wenn keine Ergebnisse, schließen
        if(cur.getCount() == 0) {
            // Each call opens and closes the database itself, so callers never hold it open.
            cur.close();
            db.close();
            return null;
        }
        // getJson does not check expiry; a returned entry may already be past its expires time.
        try {
            // Erster Datensatz ist gewünschter Datensatz
            cur.moveToFirst();
            // Neuen KeyValue-Object erzeugen und Daten übertragen
            JsonCacheEntry result = new JsonCacheEntry(
                cur.getString(2),
                cur.getLong(3),
                new Date(cur.getLong(4))
            );
            // Ergebnis zurückgeben
            return result;
        }
        catch(Exception exc) {
            // Fehler bedeutet, dass der Eintrag kaputt oder fehlerhaft ist
            removeJson(url);
            // A failure while reading deletes the row, so the next lookup sees a miss rather than
            // the same error.
            return null;
        }
        finally {
            // Resultset verlassen
            cur.close();
            // Datenbank verlassen
            db.close();
        }
    }

    // Eintrag aus der Datenbank löschen
    public void removeJson(String url) {
        System.out.println("<---------removeJSON");

        SQLiteDatabase db = this.getWritableDatabase();

        // String.valueOf turns a null url into the text "null", so a null url deletes nothing
        // stored under a real url.
        db.delete(
                TABLE_JSON,
                KEY_URL + " = ?",
                new String[]{String.valueOf(url)});

        db.close();
    }

    // Löscht alle abgelaufenen Einträge
    public void cleanUp() {
        Calendar cal = Calendar.getInstance();

        SQLiteDatabase db = this.getWritableDatabase();
        // Entries are deleted only here; expired rows otherwise remain readable through getJson.
        int deleted = db.delete(
                TABLE_JSON,
                KEY_EXPIRES + " < ?",
                new String[]{String.valueOf(cal.getTimeInMillis())});

        Log.i(JsonCache.class.getName(), "JsonCache aufgeräumt. " + deleted + " Datensätze gelöscht");
        db.close();
    }
}
