/*
 * Keeps the user's favourite stations in one SQLite table whose name and columns come from
 * StationTable's string fields. SQLiteOpenHelper calls onCreate the first time the database is
 * opened and onUpgrade when DATABASE_VERSION rises. The other methods add, list, remove and look
 * up stations by id, and each one opens the database through the helper. Rows are keyed by station
 * id. SQLite fills the date column at insert time, and that column gives the list its newest-first
 * order.
 */
package com.lannedor.radioonline.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannedor.radioonline.model.Station;
import com.lannedor.radioonline.model.StationTable;
import com.lannedor.radioonline.utils.Debug;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on databases that already exist.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "radioOnline";

    public DatabaseHandler(Context context) {
        // Passing a null CursorFactory means queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_STATION_TABLE = "CREATE TABLE " + StationTable.stationTable + "("
                + StationTable.id + " INTEGER PRIMARY KEY,"
                + StationTable.name + " TEXT,"
                + StationTable.logo + " TEXT,"
                + StationTable.mt + " TEXT,"
                + StationTable.br + " INTEGER,"
                + StationTable.lc + " INTEGER,"
                + StationTable.ct + " TEXT,"
                + StationTable.ml + " INTEGER,"
                + StationTable.genre + " TEXT,"
                + StationTable.genre2 + " TEXT,"
                + StationTable.genre3 + " TEXT,"
                + StationTable.genre4 + " TEXT,"
                + StationTable.genre5 + " TEXT,"
                + StationTable.date + " DATETIME DEFAULT CURRENT_TIMESTAMP)";
        // This runs only for a database file that does not exist yet, so editing the SQL alone
        // leaves existing installs unchanged unless DATABASE_VERSION also rises.
        db.execSQL(CREATE_STATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored favourite is dropped here and none is carried over, so any version bump
        // empties the favourites list.
        db.execSQL("DROP TABLE IF EXISTS " + StationTable.stationTable);
        onCreate(db);
    }

    // Adding new station to Favorite
    public void addFavoriteStation(Station station) {
        // The date column is left out, so SQLite fills it with CURRENT_TIMESTAMP. Adding an id
        // that is already stored breaks the primary key, insert returns -1 instead of throwing,
        // and the existing row stays as it was.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(StationTable.id, station.getId());
        values.put(StationTable.name, station.getName());
        values.put(StationTable.logo, station.getLogo());
        values.put(StationTable.mt, station.getMt());
        values.put(StationTable.br, station.getBr());
        values.put(StationTable.lc, station.getLc());
        values.put(StationTable.ct, station.getCt());
        values.put(StationTable.ml, station.getMl());
        values.put(StationTable.genre, station.getGenre());
        values.put(StationTable.genre2, station.getGenre2());
        values.put(StationTable.genre3, station.getGenre3());
        values.put(StationTable.genre4, station.getGenre4());
        values.put(StationTable.genre5, station.getGenre5());
        db.insert(StationTable.stationTable, null, values);
        db.close();
    }

    // Getting All Favorite Stations
    public ArrayList<Station> getAllFavoriteStations() {
        ArrayList<Station> stations = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + StationTable.stationTable + " ORDER BY " + StationTable.date + " DESC";
        // CURRENT_TIMESTAMP is fixed-width "YYYY-MM-DD HH:MM:SS" text, so sorting it as text also
        // sorts it by time. Rows saved within the same second have no set order among themselves.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // moveToFirst returns false on an empty table, so the loop is skipped and an empty
            // list is returned.
            do {
                Station station = new Station();
                // A SQL NULL comes back as 0 from getInt and as null from getString, so a column
                // saved without a value reads back as null text, not as an empty string.
                station.setId(cursor.getInt(cursor.getColumnIndex(StationTable.id)));
                station.setName(cursor.getString(cursor.getColumnIndex(StationTable.name)));
                station.setLogo(cursor.getString(cursor.getColumnIndex(StationTable.logo)));
                station.setMt(cursor.getString(cursor.getColumnIndex(StationTable.mt)));
                station.setBr(cursor.getInt(cursor.getColumnIndex(StationTable.br)));
                station.setLc(cursor.getInt(cursor.getColumnIndex(StationTable.lc)));
                station.setCt(cursor.getString(cursor.getColumnIndex(StationTable.ct)));
                station.setMl(cursor.getInt(cursor.getColumnIndex(StationTable.ml)));
                station.setGenre(cursor.getString(cursor.getColumnIndex(StationTable.genre)));
                station.setGenre2(cursor.getString(cursor.getColumnIndex(StationTable.genre2)));
                station.setGenre3(cursor.getString(cursor.getColumnIndex(StationTable.genre3)));
                station.setGenre4(cursor.getString(cursor.getColumnIndex(StationTable.genre4)));
                station.setGenre5(cursor.getString(cursor.getColumnIndex(StationTable.genre5)));
                // Adding station to list
                stations.add(station);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return station list
        return stations;
    }

    // Deleting single favorite station
    public void deleteFavoriteStation(Station station) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the station's id is matched and its other fields are ignored. An id that is not
        // stored deletes nothing and raises no error.
        db.delete(StationTable.stationTable, StationTable.id + " = ?",
                new String[]{String.valueOf(station.getId())});
        db.close();
    }

    //Check if station is favorite
    public Boolean isStationFavorite(int idStation) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + StationTable.stationTable + " WHERE " + StationTable.id + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(idStation)});
        // The id is the primary key, so the count can only be 0 or 1.
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    // Logging stored stations count
    public void logStationsCount() {
        String countQuery = "SELECT  * FROM " + StationTable.stationTable;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The count comes from fetching every row, and it is logged at error level through
        // Debug.e.
        Debug.e("logStationsCount", "" + cursor.getCount());
        cursor.close();
    }

}
