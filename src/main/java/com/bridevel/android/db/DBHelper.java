/*
 * Stores visit history in a single SQLite table named history, whose id column is generated and
 * whose other five text columns come from the caller. insertHistory skips a row whose type and hid
 * pair is already stored, checking through existData first. getAllHistory empties the five static
 * lists in Utils and then refills them from the table. After that, the entries at the same index
 * in each list belong to the same row.
 */
package com.bridevel.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridevel.android.constant.Utils;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper
{
	private HashMap historyCache;

	public static final String DATABASE_NAME = "bridevel.db";
	public static final String HISTORY_TABLE_ID = "id";
	public static final String HISTORY_TABLE_HID = "hid";
	public static final String HISTORY_TABLE_NAME = "name";
	public static final String HISTORY_TABLE_TYPE = "type";
	public static final String HISTORY_TABLE_ACTION = "action";
	public static final String HISTORY_TABLE_URL = "url";

	public DBHelper(Context context)
	{
		// Schema version 1 with no cursor factory; SQLiteOpenHelper runs onCreate the first time
		// the database file is opened.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// An "integer primary key" column aliases the rowid, so SQLite fills id itself when an
		// insert leaves it out, as insertHistory does.
		db.execSQL("create table history (id integer primary key, " +
					"hid text," +
					"name text," +
					"type text, " +
					"action text," +
					"url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS contacts");
		onCreate(db);
	}

	// Whether a history entry with the given type and hid is already stored
	public boolean existData(String type, String hid) throws SQLException
	{
		Cursor mCursor = null;
		SQLiteDatabase db = getWritableDatabase();

		// Both values are bound through placeholders; any matching row counts as a hit.
		mCursor = db.rawQuery("SELECT * FROM history WHERE type=? AND hid=?",
				new String[]
						{ type, hid });
		boolean found = mCursor != null && mCursor.getCount() > 0;
		if (mCursor != null)
			mCursor.close();
		return found;
	}

	public void insertHistory(String hid, String name, String type, String action , String url)
	{
		// A repeated type and hid pair leaves the table unchanged, while the same hid under a
		// different type is stored as a new row.
		if (!existData(type, hid))
		{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put("hid", hid);
			contentValues.put("name", name);
			contentValues.put("type", type);
			contentValues.put("action", action);
			contentValues.put("url", url);
			db.insert("history", null, contentValues);
		}
	}

	public Cursor getData(int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// The returned cursor is still open and sits before its first row; the caller owns it and
		// must close it.
		Cursor res = db.rawQuery("select * from history where id=" + id + "", null);
		return res;
	}

	public int numberOfRows()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// queryNumEntries returns a long, which is narrowed to int here.
		int numRows = (int) DatabaseUtils.queryNumEntries(db, "history");
		return numRows;
	}

	public void deleteHistory()
	{
		// Gets the database in write mode
		SQLiteDatabase db = getWritableDatabase();

		// Issue SQL statement.
		db.delete("history", null, null);
	}

	public void getAllHistory()
	{
		// All five lists are cleared first so that they hold exactly the current rows once the
		// loop has finished.
		Utils.HistoryTitle.clear();
		Utils.HistoryId.clear();
		Utils.HistoryAction.clear();
		Utils.HistoryUrl.clear();
		Utils.HistoryType.clear();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from history", null);
		// On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and the lists stay empty.
		res.moveToFirst();

		while (res.isAfterLast() == false)
		{
			Utils.HistoryTitle.add(res.getString(res.getColumnIndex(HISTORY_TABLE_NAME)));
			Utils.HistoryId.add(res.getString(res.getColumnIndex(HISTORY_TABLE_HID)));
			Utils.HistoryAction.add(res.getString(res.getColumnIndex(HISTORY_TABLE_ACTION)));
			Utils.HistoryUrl.add(res.getString(res.getColumnIndex(HISTORY_TABLE_URL)));
			Utils.HistoryType.add(res.getString(res.getColumnIndex(HISTORY_TABLE_TYPE)));
			res.moveToNext();

		}
		res.close();
	}
}
