/*
 * Caches one row of tide times and heights per location in an SQLite table and reads it back.
 * setTides upserts rows by location inside one transaction, getLocations lists the names for a
 * picker, and getLocation loads a single row into a TideInfo. Each public method opens its own
 * database handle and closes it before returning. Raising the schema version drops and recreates
 * the table, so all cached tides are discarded.
 */
package com.belrorio.irishtides.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrorio.irishtides.models.Tide;
import com.belrorio.irishtides.models.TideInfo;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    private final String TAG = DBHelper.class.getSimpleName();

    private static final String DB_NAME = "tides.db";
    /**
     * Raising this makes onUpgrade run, which deletes every stored row.
     */
    private static final int DB_VERSION = 4;

    private final String TIDES_TABLE_NAME = "tides";
    private final String TIDES_LOCATIONS = "location";
    private final String TIDES_FIRST_LOW_TIME = "firstLowTime";
    private final String TIDES_FIRST_LOW_HEIGHT = "firstLowHeight";
    private final String TIDES_FIRST_HIGH_TIME = "firstHighTime";
    private final String TIDES_FIRST_HIGH_HEIGHT = "firstHighHeight";
    private final String TIDES_SECOND_LOW_TIME = "secondLowTime";
    private final String TIDES_SECOND_LOW_HEIGHT = "secondLowHeight";
    private final String TIDES_SECOND_HIGH_TIME = "secondHighTime";
    private final String TIDES_SECOND_HIGH_HEIGHT = "secondHighHeight";

    /**
     * The UNIQUE location column is what lets CONFLICT_REPLACE in setTides overwrite a location's
     * row instead of adding a second one. The column order here also fixes the indexes that
     * cursorToTide reads.
     */
    private final String CREATE_TIDES_TABLE = "CREATE TABLE " +
            TIDES_TABLE_NAME + "(" +
            TIDES_LOCATIONS + " TEXT NOT NULL UNIQUE," +
            TIDES_FIRST_LOW_TIME + " TEXT," +
            TIDES_FIRST_LOW_HEIGHT + " TEXT," +
            TIDES_FIRST_HIGH_TIME + " TEXT," +
            TIDES_FIRST_HIGH_HEIGHT + " TEXT," +
            TIDES_SECOND_LOW_TIME + " TEXT," +
            TIDES_SECOND_LOW_HEIGHT + " TEXT," +
            TIDES_SECOND_HIGH_TIME + " TEXT," +
            TIDES_SECOND_HIGH_HEIGHT + " TEXT" +
            ")";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public TideInfo getLocation(String location) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.query(TIDES_TABLE_NAME, null, TIDES_LOCATIONS + "=?",
                new String[]{location}, null, null, null);
        if (cur.getCount() > 1) {
            Log.e(TAG, "More than one location found");
        }
        // Returns this empty TideInfo when no row matches the name.
        TideInfo tideInfo = new TideInfo();
        // Each pass overwrites tideInfo, so if several rows matched, the last one read is
        // returned.
        while (cur.moveToNext()) {
            tideInfo = cursorToTide(cur);
        }
        cur.close();
        db.close();
        return tideInfo;
    }

    public List<String> getLocations() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.query(TIDES_TABLE_NAME, new String[] {TIDES_LOCATIONS}, null,
                null, null, null, null);
        List<String> locations = new ArrayList<String>();
        while (cur.moveToNext()) {
            locations.add(cur.getString(0));
        }
        cur.close();
        db.close();
        return locations;
    }

    /**
     * Reads columns by position, which relies on the query in getLocation passing a null
     * projection so every column comes back in CREATE TABLE order. Index 0 is the location, then
     * time and height pairs for first low, first high, second low and second high.
     */
    private TideInfo cursorToTide(Cursor cur) {
        TideInfo tideInfo = new TideInfo();
        tideInfo.setName(cur.getString(0));
        tideInfo.setFirstLow(cur.getString(1));
        tideInfo.setFirstLowHeight(cur.getString(2));
        tideInfo.setFirstHigh(cur.getString(3));
        tideInfo.setFirstHighHeight(cur.getString(4));
        tideInfo.setSecondLow(cur.getString(5));
        tideInfo.setSecondLowHeight(cur.getString(6));
        tideInfo.setSecondHigh(cur.getString(7));
        tideInfo.setSecondHighHeight(cur.getString(8));
        return tideInfo;
    }

    /**
     * Upserts every TideInfo in the given Tide. Locations missing from the new data keep their old
     * rows.
     */
    public void setTides(Tide tide) {
        List<TideInfo> tides = tide.getTides();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (TideInfo tideInfo : tides) {
            ContentValues values = new ContentValues();
            values.put(TIDES_LOCATIONS, tideInfo.getName());
            values.put(TIDES_FIRST_LOW_TIME, tideInfo.getFirstLow());
            values.put(TIDES_FIRST_LOW_HEIGHT, tideInfo.getFirstLowHeight());
            values.put(TIDES_FIRST_HIGH_TIME, tideInfo.getFirstHigh());
            values.put(TIDES_FIRST_HIGH_HEIGHT, tideInfo.getFirstHighHeight());
            values.put(TIDES_SECOND_LOW_TIME, tideInfo.getSecondLow());
            values.put(TIDES_SECOND_LOW_HEIGHT, tideInfo.getSecondLowHeight());
            values.put(TIDES_SECOND_HIGH_TIME, tideInfo.getSecondHigh());
            values.put(TIDES_SECOND_HIGH_HEIGHT, tideInfo.getSecondHighHeight());
            // On a duplicate location, SQLite removes the old row and inserts this one, so
            // updating a location replaces all nine of its columns.
            db.insertWithOnConflict(TIDES_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        // Without this call, endTransaction rolls back every insert made in the loop.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TIDES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and then recreates it, so the table stays empty until setTides runs
        // again.
        dropTables(db);
        onCreate(db);
    }

    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TIDES_TABLE_NAME);
        // Also removes a table named Settings if one exists; onCreate does not recreate it.
        db.execSQL("DROP TABLE IF EXISTS " + "Settings");
    }
}
