/*
 * Stores saved cities and their forecast payloads in an SQLite database with three tables. One
 * table holds a row per city with a home flag and the current forecast blob, and two more hold
 * 10-day and hourly blobs linked to it only by city name text. Reads scan a whole table and
 * compare names in Java ignoring case, while updates and deletes match names with SQL equality.
 * The home city is the row whose ishome text is "YES", and updateHome and updateHomeTime find it
 * by that flag rather than by name. Only the id column is unique, so callers use the
 * ifAlreadyExist checks to choose between the create and update methods.
 */
package com.dravevia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and
     * onUpgrade drops and recreates all three tables.
     */
    private static final int VERSION = 3;
    private static final String DB_NAME = "CITY_MANAGER";
    private static final String TABLE_NAME = "CITY";
    private static final String TABLE_NAME_FORCAST_10_DAYS = "CITY_FORCAST_10_DAYS";
    private static final String TABLE_NAME_FORECAST_HOURLY = "TABLE_NAME_FORECAST_HOURLY";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_IS_HOME = "ishome";
    private static final String COLUMN_URL_PARAM = "urlparam";
    private static final String COLUMN_CITY_NAME = "cityname";
    private static final String COLUMN_UPDATE_AT = "updatedat";
    private static final String COLUMN_CITY_FORCAST = "cityforecast";
    private static final String COLUMN_CITY_FORCAST_10_DAYS = "cityforecast10days";
    private static final String COLUMN_CITY_FORECAST_HOURLY = "cityforecasthourly";


    /**
     * A single instance shared across callers, created on first request by getInstance.
     */
    static DatabaseHelper mDatabaseHelper;

    /**
     * Builds the helper lazily on the first call; later calls return the same object and ignore
     * the context they pass.
     */
    public static DatabaseHelper getInstance(Context mContext) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(mContext);
        }
        return mDatabaseHelper;
    }


    /**
     * id is INTEGER PRIMARY KEY, so SQLite assigns it on insert; createCity never supplies it, and
     * no reader copies it back into City.
     */
    private static final String CREATE_TABLE_CITY =
            "CREATE TABLE "
                    + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_CITY_NAME + " TEXT,"
                    + COLUMN_CITY_FORCAST + " BLOB,"
                    + COLUMN_IS_HOME + " TEXT,"
                    + COLUMN_URL_PARAM + " TEXT,"
                    + COLUMN_UPDATE_AT + " TEXT"
                    + ")";


    /**
     * Holds one blob per city name, but nothing in the schema stops two rows from sharing a name.
     */
    private static final String CREATE_TABLE_CITY_10_DAYS =
            "CREATE TABLE "
                    + TABLE_NAME_FORCAST_10_DAYS + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_CITY_NAME + " TEXT,"
                    + COLUMN_CITY_FORCAST_10_DAYS + " BLOB"
                    + ")";

    private static final String CREATE_TABLE_CITY_HOURLY =
            "CREATE TABLE "
                    + TABLE_NAME_FORECAST_HOURLY + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_CITY_NAME + " TEXT,"
                    + COLUMN_CITY_FORECAST_HOURLY + " BLOB"
                    + ")";

    /**
     * Passing VERSION here is what lets SQLiteOpenHelper decide between onCreate and onUpgrade
     * when the database is first opened.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the database file does not exist yet, and creates all three tables in one
        // pass.
        db.execSQL(CREATE_TABLE_CITY);

        db.execSQL(CREATE_TABLE_CITY_10_DAYS);

        db.execSQL(CREATE_TABLE_CITY_HOURLY);

    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Ignores oldVersion and newVersion: every stored city and forecast is discarded and the
        // tables are rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FORCAST_10_DAYS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FORECAST_HOURLY);

        db.execSQL(CREATE_TABLE_CITY);

        db.execSQL(CREATE_TABLE_CITY_10_DAYS);

        db.execSQL(CREATE_TABLE_CITY_HOURLY);
    }

    /**
     * Returns the first CITY row whose ishome equals "YES" ignoring case, or null when none does
     * or the table is empty. The returned City has no id set.
     */
    public City getHomeCity() {
        City city = new City();

        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT  * FROM " + TABLE_NAME + " ";

        Cursor cursor = database.rawQuery(query, null);
        // moveToFirst is false for an empty table, which skips the loop and falls through to
        // return null.
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(COLUMN_IS_HOME)).equalsIgnoreCase("YES")) {
                    city.setCityName(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME)));
                    city.setUpdatedAt(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_AT)));
                    city.setUrlParam(cursor.getString(cursor.getColumnIndex(COLUMN_URL_PARAM)));
                    city.setIsHome(cursor.getString(cursor.getColumnIndex(COLUMN_IS_HOME)));
                    city.setCityforecastData(cursor.getBlob(cursor.getColumnIndex(COLUMN_CITY_FORCAST)));
                    // The cursor is closed before the early return because the method exits from
                    // inside the loop.
                    cursor.close();
                    return city;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    /**
     * True when any CITY row's name equals cityName ignoring case; for example, "paris" matches a
     * stored "Paris".
     */
    public boolean ifAlreadyExist(String urlTag, String cityName) {

        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT  * FROM " + TABLE_NAME + " ";

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME)).equalsIgnoreCase(cityName)) {
                    cursor.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return false;
    }

    /**
     * True only when a row with that name exists and its ishome is "NO". A name stored as the home
     * city, with "YES", gives false.
     */
    public boolean ifAlreadyExistHOME(String urlTag, String cityName) {

        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT  * FROM " + TABLE_NAME + " ";

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME)).equalsIgnoreCase(cityName)) {
                    if (cursor.getString(cursor.getColumnIndex(COLUMN_IS_HOME)).equalsIgnoreCase("NO")) {
                        cursor.close();
                        return true;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return false;
    }


    /**
     * Copies every CITY row into a new City in cursor order, returning an empty list for an empty
     * table; id stays unset.
     */
    public List<City> getCities() {
        List<City> cities = new ArrayList<>();

        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT  * FROM " + TABLE_NAME + " ";

        Cursor cursor = database.rawQuery(query, null);
        // Traversing through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                City city = new City();
                city.setCityName(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME)));
                city.setUpdatedAt(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_AT)));
                city.setUrlParam(cursor.getString(cursor.getColumnIndex(COLUMN_URL_PARAM)));
                city.setIsHome(cursor.getString(cursor.getColumnIndex(COLUMN_IS_HOME)));
                city.setCityforecastData(cursor.getBlob(cursor.getColumnIndex(COLUMN_CITY_FORCAST)));
                cities.add(city);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return cities;
    }

    /**
     * Rewrites the update time, URL parameter, flag and blob of rows whose cityname equals the
     * city's name exactly, and returns how many rows changed, 0 if none match. Other rows keep
     * their flags, so if two rows hold "YES", getHomeCity returns whichever its scan reaches
     * first.
     */
    public int updateHomeCity(String isHomeValue, City city) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_UPDATE_AT, city.getUpdatedAt());

        contentValues.put(COLUMN_URL_PARAM, city.getUrlParam());

        contentValues.put(COLUMN_IS_HOME, isHomeValue);

        contentValues.put(COLUMN_CITY_FORCAST, city.getCityforecastData());

        // String.valueOf turns a null name into the text "null", which is then matched literally.
        return sqLiteDatabase.update(TABLE_NAME, contentValues, COLUMN_CITY_NAME + " = ?",
                new String[]{String.valueOf(city.getCityName())});
    }

    /**
     * Returns the first 10-day row whose name matches ignoring case, holding the stored name
     * spelling and blob, or null when nothing matches.
     */
    public City10DaysForecast getCity10DaysForecast(String name) {

        City10DaysForecast city = new City10DaysForecast();

        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT  * FROM " + TABLE_NAME_FORCAST_10_DAYS + " ";

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME)).equalsIgnoreCase(name)) {
                    city.setName(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME)));
                    city.setCityforecastData(cursor.getBlob(cursor.getColumnIndex(COLUMN_CITY_FORCAST_10_DAYS)));
                    cursor.close();
                    return city;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    /**
     * Same case-insensitive name scan as ifAlreadyExist, but over the 10-day table.
     */
    public boolean ifAlreadyExist10DaysForecast(String cityName) {

        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT  * FROM " + TABLE_NAME_FORCAST_10_DAYS + " ";

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME)).equalsIgnoreCase(cityName)) {
                    cursor.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return false;
    }

    /**
     * Returns the first hourly row whose name matches ignoring case, or null when none does.
     */
    public CityHourlyForecast getCityHourlyForecast(String name) {

        CityHourlyForecast city = new CityHourlyForecast();

        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT  * FROM " + TABLE_NAME_FORECAST_HOURLY + " ";

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME)).equalsIgnoreCase(name)) {
                    city.setName(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME)));
                    city.setCityforecastData(cursor.getBlob(cursor.getColumnIndex(COLUMN_CITY_FORECAST_HOURLY)));
                    cursor.close();
                    return city;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    /**
     * Same case-insensitive name scan, over the hourly table.
     */
    public boolean ifAlreadyExistHourlyForecast(String cityName) {

        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT  * FROM " + TABLE_NAME_FORECAST_HOURLY + " ";

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME)).equalsIgnoreCase(cityName)) {
                    cursor.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return false;
    }

    /**
     * Always inserts a new row, even when the name is already present, and returns the new row id,
     * or -1 if SQLiteDatabase.insert fails.
     */
    public long createCityHourlyForcast(CityHourlyForecast city) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_CITY_NAME, city.getName());
        contentValues.put(COLUMN_CITY_FORECAST_HOURLY, city.getCityforecastData());

        return database.insert(TABLE_NAME_FORECAST_HOURLY, null, contentValues);
    }

    /**
     * Replaces only the blob of rows whose name equals the given name exactly and returns the
     * count of changed rows, widened to long.
     */
    public long updateCityHourlyForecast(CityHourlyForecast city) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CITY_FORECAST_HOURLY, city.getCityforecastData());

        return database.update(TABLE_NAME_FORECAST_HOURLY, contentValues, COLUMN_CITY_NAME + " = ?",
                new String[]{String.valueOf(city.getName())});
    }


    /**
     * Always adds a row regardless of existing names; callers use ifAlreadyExist10DaysForecast to
     * choose between this and the update.
     */
    public long createCity10DaysForcast(City10DaysForecast city) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_CITY_NAME, city.getName());
        contentValues.put(COLUMN_CITY_FORCAST_10_DAYS, city.getCityforecastData());

        return database.insert(TABLE_NAME_FORCAST_10_DAYS, null, contentValues);
    }

    /**
     * Changes only the 10-day blob; the name in the WHERE clause must match case exactly, unlike
     * the lookup methods.
     */
    public long updateCity10DaysForecast(City10DaysForecast city) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CITY_FORCAST_10_DAYS, city.getCityforecastData());

        return database.update(TABLE_NAME_FORCAST_10_DAYS, contentValues, COLUMN_CITY_NAME + " = ?",
                new String[]{String.valueOf(city.getName())});
    }

    /**
     * Copies ishome as given, so the caller decides whether the new row is "YES" or "NO"; returns
     * the row id or -1.
     */
    public long createCity(City city) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_CITY_NAME, city.getCityName());
        contentValues.put(COLUMN_UPDATE_AT, city.getUpdatedAt());
        contentValues.put(COLUMN_URL_PARAM, city.getUrlParam());
        contentValues.put(COLUMN_IS_HOME, city.getIsHome());

        contentValues.put(COLUMN_CITY_FORCAST, city.getCityforecastData());

        return database.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Updates the time, URL parameter and blob of the row named cityname, leaving both the name
     * and ishome unchanged.
     */
    public int updateCity(String cityname, City city) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_UPDATE_AT, city.getUpdatedAt());
        contentValues.put(COLUMN_URL_PARAM, city.getUrlParam());
        contentValues.put(COLUMN_CITY_FORCAST, city.getCityforecastData());

        return sqLiteDatabase.update(TABLE_NAME, contentValues, COLUMN_CITY_NAME + " = ?",
                new String[]{String.valueOf(cityname)});
    }

    /**
     * Renames every row flagged exactly "YES" to cityname and replaces its data, so the home slot
     * is reused rather than a new row inserted. The SQL match is case-sensitive, while getHomeCity
     * accepts "YES" in any case.
     */
    public int updateHome(String cityname, City city) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_CITY_NAME, cityname);
        contentValues.put(COLUMN_UPDATE_AT, city.getUpdatedAt());
        contentValues.put(COLUMN_URL_PARAM, city.getUrlParam());
        contentValues.put(COLUMN_CITY_FORCAST, city.getCityforecastData());


        return sqLiteDatabase.update(TABLE_NAME, contentValues, COLUMN_IS_HOME + " = ?",
                new String[]{"YES"});
    }

    /**
     * Touches only updatedat on the rows flagged exactly "YES" and returns how many changed.
     */
    public int updateHomeTime(City city) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_UPDATE_AT, city.getUpdatedAt());
        return sqLiteDatabase.update(TABLE_NAME, contentValues, COLUMN_IS_HOME + " = ?",
                new String[]{"YES"});
    }

    /**
     * Deletes the CITY rows named exactly cityname and returns the count. The 10-day and hourly
     * rows for that name stay until they are deleted separately.
     */
    public int deleteCity(City city, String cityname) {
        return this.getWritableDatabase().delete(TABLE_NAME, COLUMN_CITY_NAME + " = ?",
                new String[]{String.valueOf(cityname)});
    }

    /**
     * Removes the 10-day rows whose name equals the object's name exactly; the blob is not read.
     */
    public int delete10DayCityForecast(City10DaysForecast city) {
        return this.getWritableDatabase().delete(TABLE_NAME_FORCAST_10_DAYS, COLUMN_CITY_NAME + " = ?",
                new String[]{String.valueOf(city.getName())});
    }

    /**
     * Removes the hourly rows whose name equals the given object's name; only getName is read from
     * it.
     */
    public int deleteHourlyCityForecast(City10DaysForecast city) {
        return this.getWritableDatabase().delete(TABLE_NAME_FORECAST_HOURLY, COLUMN_CITY_NAME + " = ?",
                new String[]{String.valueOf(city.getName())});
    }

}
