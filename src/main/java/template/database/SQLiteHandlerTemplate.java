/*
 * Keeps the signed-in member's details in a local SQLite table that can hold many rows. addUser
 * appends a row, getUserProfile reads back the one with the highest id, and deleteUsers empties
 * the table. Each method opens the database, does one operation and closes it again, so no
 * connection is held between calls.
 */
package template.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import template.models.User;

/**
 * Stores the signed-in member's profile in one users table. getUserProfile gives the row stored
 * last, or a User with every field null when the table is empty.
 */
public class SQLiteHandlerTemplate extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
     * table and the stored profile with it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "pridedor_users";
    private static final String TABLE_USER = "users";

    private static final String KEY_ID = "id";
    private static final String KEY_SESSION = "session";
    private static final String KEY_USER_ID = "userid";
    private static final String KEY_FIRSTNAME = "firstname";
    private static final String KEY_LASTNAME = "lastname";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_HOUSE_NUM = "housenum";
    private static final String KEY_STREET = "street";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_CITY = "city";
    private static final String KEY_POSTALCODE = "postalcode";

    public SQLiteHandlerTemplate(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite fills it in when addUser leaves it out, one
        // above the largest id present. Every other column is TEXT and may hold null.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_SESSION + " TEXT, " + KEY_USER_ID + " TEXT, " + KEY_FIRSTNAME + " TEXT, "
                + KEY_LASTNAME + " TEXT, " + KEY_EMAIL + " TEXT, " + KEY_HOUSE_NUM + " TEXT, "
                + KEY_STREET + " TEXT, " + KEY_PROVINCE + " TEXT, " + KEY_CITY + " TEXT, "
                + KEY_POSTALCODE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Adds a row without removing older ones. Starting from an empty table, two calls leave ids 1
     * and 2, and getUserProfile returns the second. Call deleteUsers first to keep a single row.
     */
    public void addUser(User user) {
        ContentValues values = new ContentValues();
        values.put(KEY_SESSION, user.getSession());
        values.put(KEY_USER_ID, user.getUserid());
        values.put(KEY_FIRSTNAME, user.getFirstname());
        values.put(KEY_LASTNAME, user.getLastname());
        values.put(KEY_EMAIL, user.getEmail());
        values.put(KEY_HOUSE_NUM, user.getHouseNum());
        values.put(KEY_STREET, user.getStreet());
        values.put(KEY_PROVINCE, user.getProvince());
        values.put(KEY_CITY, user.getCity());
        values.put(KEY_POSTALCODE, user.getPostalcode());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_USER, null, values);
        db.close();
    }

    public User getUserProfile() {
        User user = new User();
        SQLiteDatabase db = getReadableDatabase();
        // Ordered by id descending and limited to "1", so the query returns at most the newest
        // row.
        Cursor cursor = db.query(TABLE_USER, null, null, null, null, null, KEY_ID + " DESC", "1");
        // On an empty table moveToFirst is false, and the new User is returned without any setter
        // having been called.
        if (cursor.moveToFirst()) {
            user.setSession(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SESSION)));
            user.setUserid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER_ID)));
            user.setFirstname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FIRSTNAME)));
            user.setLastname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LASTNAME)));
            user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL)));
            user.setHouseNum(cursor.getString(cursor.getColumnIndexOrThrow(KEY_HOUSE_NUM)));
            user.setStreet(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STREET)));
            user.setProvince(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PROVINCE)));
            user.setCity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CITY)));
            user.setPostalcode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_POSTALCODE)));
        }
        cursor.close();
        db.close();
        return user;
    }

    /**
     * Deletes every row; ids inserted afterwards can start from 1 again.
     */
    public void deleteUsers() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_USER, null, null);
        db.close();
    }
}
