/*
 * Stores user records in the user table of the shared database and reads them back as User
 * objects. addUser always inserts a new row with no check for an existing id, so the table can
 * hold several users; updateUser finds rows by the text id column and deleteAllUsers empties the
 * table. getAllUsers maps columns by position, so it depends on the column order in the table's
 * CREATE statement.
 */
package com.bridevel.android.DBHandlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridevel.android.Models.User;

import java.util.ArrayList;
import java.util.List;

public class UserDBHandler extends DBAdapter
{
    private String TAG = "UserDBHandler";
    public static final String KEY_ID = "_id";
    public static final String KEY_USER_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_AVATAR_URL = "avatar_url";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_FB_UID = "fbuid";
    public static final String KEY_FB_ACCESS_TOKEN = "fb_access_token";
    public static final String KEY_FB_EXPIRES_AT = "fb_expires_at";

    public UserDBHandler(Context context)
    {
        super(context);
    }

    /*
     * Add a new user to the database
     */
    public void addUser(User user) {
        // Unlike addCampaign, there is no lookup first, so calling this twice with the same user
        // adds two rows.
        SQLiteDatabase mDb = super.getWritableDatabase();
        ContentValues userValues = new ContentValues();
        userValues.put(KEY_USER_ID, user.id);
        userValues.put(KEY_NAME, user.name);
        userValues.put(KEY_USERNAME, user.username);
        userValues.put(KEY_EMAIL, user.email);
        userValues.put(KEY_AVATAR_URL, user.avatar_url);
        userValues.put(KEY_TOKEN, user.token);
        userValues.put(KEY_FB_UID, user.fb_uid);
        userValues.put(KEY_FB_ACCESS_TOKEN, user.fb_access_token);
        userValues.put(KEY_FB_EXPIRES_AT, user.fb_expires_at);

        // _id is not supplied, so SQLite assigns it.
        mDb.insert(TABLE_USER, null, userValues);
        mDb.close();

    }

    /*
     * Getting all users
     */
    public List<User> getAllUsers()
    {
        List<User> userList = new ArrayList<User>();
        String selectQuery = "SELECT * FROM " + TABLE_USER;

        SQLiteDatabase db = super.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            // An empty table leaves moveToFirst false and the returned list empty.
            do
            {
                User user = new User();
                // Position 0 is _id and is skipped; id is copied as stored, while each later
                // column that is null in the row becomes an empty string.
                user.id = cursor.getString(1);
                user.name = (cursor.getString(2) != null) ? cursor.getString(2) : "";
                user.username = (cursor.getString(3) != null) ? cursor.getString(3) : "";
                user.email = (cursor.getString(4) != null) ? cursor.getString(4) : "";
                user.avatar_url = (cursor.getString(5) != null) ? cursor.getString(5) : "";
                user.token = (cursor.getString(6) != null) ? cursor.getString(6) : "";
                user.fb_uid = (cursor.getString(7) != null) ? cursor.getString(7) : "";
                user.fb_access_token = (cursor.getString(8) != null) ? cursor.getString(8) : "";
                user.fb_expires_at = (cursor.getString(9) != null) ? cursor.getString(9) : "";
                userList.add(user);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // The cursor is closed before the database it came from.
        db.close();
        return userList;
    }

    /*
     * Updating a single user
     */
    public int updateUser(User user)
    {
        SQLiteDatabase db = super.getWritableDatabase();
        ContentValues userValues = new ContentValues();
        userValues.put(KEY_USER_ID, user.id);
        userValues.put(KEY_NAME, user.name);
        userValues.put(KEY_USERNAME, user.username);
        userValues.put(KEY_EMAIL, user.email);
        userValues.put(KEY_AVATAR_URL, user.avatar_url);
        userValues.put(KEY_TOKEN, user.token);
        userValues.put(KEY_FB_UID, user.fb_uid);
        userValues.put(KEY_FB_ACCESS_TOKEN, user.fb_access_token);
        userValues.put(KEY_FB_EXPIRES_AT, user.fb_expires_at);

        // updating row
        int rows = db.update(TABLE_USER, userValues, KEY_USER_ID + "=?", new String[] { String.valueOf(user.id) });
        // The update matches on the id column and overwrites all nine columns; rows is more than
        // one if several rows share the id and 0 if none do.
        db.close();
        return rows;
    }

    /*
     * Deleting all user
     */
    public void deleteAllUsers()
    {
        SQLiteDatabase db = super.getWritableDatabase();
        // An empty where clause removes every user row.
        db.delete(TABLE_USER, "", null);
        db.close();
    }

}
