/*
 * Defines the SQLite database that the campaign, target and user handlers share, building its
 * tables from the column names those handlers declare. SQLiteOpenHelper calls onCreate the first
 * time the file is opened, and onUpgrade or onDowngrade when DATABASE_VERSION differs from the
 * stored version. Both of those drop every table and build it again, so stored rows do not survive
 * a version change.
 */
package com.bridevel.android.DBHandlers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shared open helper. Every handler subclass opens the same "bridevel" database file and these
 * three tables.
 */
public class DBAdapter extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "bridevel";
    public static final String TABLE_TARGETS = "targets";
    public static final String TABLE_CAMPAIGNS = "campaigns";
    public static final String TABLE_USER = "user";
    /**
     * Changing this number in either direction runs onUpgrade on the next open and wipes all three
     * tables.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Each _id is declared INTEGER PRIMARY KEY, which SQLite treats as the row id and fills in on
     * insert when no value is given; every other column is TEXT.
     */
    private static final String CREATE_TABLE_TARGETS = "CREATE TABLE " + TABLE_TARGETS
            + " (" + TargetDBHandler.KEY_ID + " INTEGER PRIMARY KEY," + TargetDBHandler.KEY_TARGET_THUMBNAIL
            + " TEXT," + TargetDBHandler.KEY_TARGET_ID + " TEXT," + TargetDBHandler.KEY_TARGET_NAME
            + " TEXT," + TargetDBHandler.KEY_CAMPAIGN_ID + " TEXT," + TargetDBHandler.KEY_CAMPAIGN_NOTE
            + " TEXT," + TargetDBHandler.KEY_CAMPAIGN_SOURCE + " TEXT," + TargetDBHandler.KEY_TARGET_TYPE
            + " TEXT," + TargetDBHandler.KEY_TARGETABLE_ID + " TEXT)";
    private static final String CREATE_TABLE_CAMPAIGNS = "CREATE TABLE " + TABLE_CAMPAIGNS
            + " (" + CampaignDBHandler.KEY_ID + " INTEGER PRIMARY KEY," + CampaignDBHandler.KEY_CAMPAIGN_ID
            + " TEXT," + CampaignDBHandler.KEY_NAME + " TEXT," + CampaignDBHandler.KEY_MEMBER_COUNT
            + " TEXT," + CampaignDBHandler.KEY_CAMPAIGN_IMAGE
            + " TEXT)";

    private static final String CREATE_TABLE_USERS = "CREATE TABLE " + TABLE_USER
            + " (" + UserDBHandler.KEY_ID + " INTEGER PRIMARY KEY," + UserDBHandler.KEY_USER_ID
            + " TEXT," + UserDBHandler.KEY_NAME + " TEXT," + UserDBHandler.KEY_USERNAME
            + " TEXT," + UserDBHandler.KEY_EMAIL + " TEXT," + UserDBHandler.KEY_AVATAR_URL + " TEXT,"
            + UserDBHandler.KEY_TOKEN + " TEXT," + UserDBHandler.KEY_FB_UID + " TEXT,"
            + UserDBHandler.KEY_FB_ACCESS_TOKEN + " TEXT," + UserDBHandler.KEY_FB_EXPIRES_AT + " TEXT)";

    public DBAdapter(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The order of creation does not matter here, since no table refers to another.
        db.execSQL(CREATE_TABLE_CAMPAIGNS);
        db.execSQL(CREATE_TABLE_TARGETS);
        db.execSQL(CREATE_TABLE_USERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TARGETS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMPAIGNS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);

        // Create tables again
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // SQLiteOpenHelper rejects a downgrade by default; routing it to onUpgrade drops and
        // recreates the tables instead.
        onUpgrade(db, oldVersion, newVersion);
    }
}
