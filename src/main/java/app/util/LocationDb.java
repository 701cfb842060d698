package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;

/**
 * The app's SQLite store of places: the last known device position (one row, kept by the map when
 * it has a fix, read when it has none) and the recent destinations of each account, which the
 * destination search offers again.
 * Rows come back as a JSON array of arrays of strings, in column order:
 * locations [latitude, longitude]; recent locations [latitude, longitude, address, featured
 * address, account key].
 */
public class LocationDb extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "locations.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_LOCATIONS = "locations";
    private static final String TABLE_RECENT = "recent_locations";

    private static final String[] LOCATION_COLUMNS = {"latitude", "longitude"};
    private static final String[] RECENT_COLUMNS = {"latitude", "longitude", "address", "featured_address", "account_key"};

    public LocationDb(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOCATIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "latitude TEXT, longitude TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "latitude TEXT, longitude TEXT, address TEXT, featured_address TEXT, account_key TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
        onCreate(db);
    }

    // ---- last known position ----

    public void insertLocation(String latitude, String longitude) {
        ContentValues values = new ContentValues();
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        getWritableDatabase().insert(TABLE_LOCATIONS, null, values);
    }

    public void addLocation(String latitude, String longitude) {
        insertLocation(latitude, longitude);
    }

    public void saveLocation(String latitude, String longitude) {
        insertLocation(latitude, longitude);
    }

    public void insert(String latitude, String longitude) {
        insertLocation(latitude, longitude);
    }

    public void clearLocations() {
        getWritableDatabase().delete(TABLE_LOCATIONS, null, null);
    }

    public void clear() {
        clearLocations();
    }

    /** The stored positions, oldest first, each [latitude, longitude]. */
    public JSONArray getLocations() {
        return query(TABLE_LOCATIONS, LOCATION_COLUMNS);
    }

    // ---- recent destinations ----

    public void insertRecentLocation(String latitude, String longitude, String address, String featuredAddress, String accountKey) {
        ContentValues values = new ContentValues();
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("address", address);
        values.put("featured_address", featuredAddress);
        values.put("account_key", accountKey);
        getWritableDatabase().insert(TABLE_RECENT, null, values);
    }

    /** The recent destinations of every account, oldest first, each [latitude, longitude, address, featured address, account key]. */
    public JSONArray getRecentLocations() {
        return query(TABLE_RECENT, RECENT_COLUMNS);
    }

    private JSONArray query(String table, String[] columns) {
        JSONArray rows = new JSONArray();
        Cursor cursor = getReadableDatabase().query(table, columns, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                rows.put(row(cursor, columns.length));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static JSONArray row(Cursor cursor, int count) {
        JSONArray row = new JSONArray();
        for (int i = 0; i < count; i++) {
            String value = cursor.getString(i);
            row.put(value == null ? "" : value);
        }
        return row;
    }
}
