/*
 * Reads and writes rows of the campaigns table through the database helper it inherits, mapping
 * each row to a Campaign object and back. Rows are matched by the text id column, not by the
 * numeric _id key that SQLite assigns. addCampaign calls getCampaign first so that an id already
 * stored is not inserted twice, while the other methods act on the table directly. Reads by
 * position rely on the column order set when the table is created.
 */
package com.bridevel.android.DBHandlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridevel.android.Models.Campaign;

import java.util.ArrayList;
import java.util.List;

public class CampaignDBHandler extends DBAdapter
{
    public static final String KEY_ID = "_id";
    public static final String KEY_CAMPAIGN_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_MEMBER_COUNT = "member_count";
    public static final String KEY_CAMPAIGN_IMAGE = "campaign_image";

    public CampaignDBHandler(Context context)
    {
        super(context);
    }

    /*
    * Add a new campaign to the database
    */
    public void addCampaign(Campaign campaign) {
        // A campaign whose id is null always passes this check, because getCampaign returns null
        // for a null id, so such a campaign is inserted on every call.
        if(this.getCampaign(campaign.id) == null) {
            SQLiteDatabase mDb = super.getWritableDatabase();
            ContentValues campaignValues = new ContentValues();
            campaignValues.put(KEY_CAMPAIGN_ID, campaign.id);
            campaignValues.put(KEY_NAME, campaign.name);
            campaignValues.put(KEY_MEMBER_COUNT, campaign.member_count);
            campaignValues.put(KEY_CAMPAIGN_IMAGE, campaign.campaign_image);

            mDb.insert(TABLE_CAMPAIGNS, null, campaignValues);
            mDb.close();
        }

    }

    /*
    * Get a campaign with a specific id
    */
    public Campaign getCampaign(String id)
    {
        // A null id never matches a row
        if (id == null) {
            return null;
        }
        SQLiteDatabase db = super.getReadableDatabase();
        // The query asks for _id first, so the model fields sit at positions 1 to 4 of the cursor.
        Cursor cursor = db.query(TABLE_CAMPAIGNS, new String[] { KEY_ID,
                        KEY_CAMPAIGN_ID, KEY_NAME, KEY_MEMBER_COUNT, KEY_CAMPAIGN_IMAGE}, KEY_CAMPAIGN_ID + "=?", new String[] { id }, null, null, null, null);
        Campaign campaign;
        // When several rows share the id, only the first row the query returns is used.
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            campaign = new Campaign(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
            cursor.close();
        }
        else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        return campaign;
    }


    /*
     * Getting all campaigns
     */
    public List<Campaign> getAllCampaign()
    {
        List<Campaign> campaignList = new ArrayList<Campaign>();
        // SELECT * returns _id at position 0, so positions 1 to 4 below depend on the column order
        // in the table's CREATE statement; reordering that statement would shift every field.
        String selectQuery = "SELECT * FROM " + TABLE_CAMPAIGNS;

        SQLiteDatabase db = super.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst())
        {
            // moveToFirst is false for an empty table, which leaves the returned list empty.
            do
            {
                Campaign campaign = new Campaign();
                campaign.id = cursor.getString(1);
                campaign.name = cursor.getString(2);
                campaign.member_count = cursor.getString(3);
                campaign.campaign_image = cursor.getString(4);
                // Adding campaign to list
                campaignList.add(campaign);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return campaignList;
    }

    /*
     * Updating a single campaign
     */
    public int updateCampaign(Campaign campaign)
    {
        SQLiteDatabase db = super.getWritableDatabase();

        ContentValues campaignValues = new ContentValues();
        campaignValues.put(KEY_CAMPAIGN_ID, campaign.id);
        campaignValues.put(KEY_NAME, campaign.name);
        campaignValues.put(KEY_MEMBER_COUNT, campaign.member_count);
        campaignValues.put(KEY_CAMPAIGN_IMAGE, campaign.campaign_image);

        // updating row
        return db.update(TABLE_CAMPAIGNS, campaignValues, KEY_CAMPAIGN_ID + "=?", new String[] { String.valueOf(campaign.id) });
    }

    /*
     * Deleting a campaign
     */
    public void deleteCampaign(Campaign campaign)
    {
        SQLiteDatabase db = super.getWritableDatabase();
        // A null id never matches a row
        if (campaign.id != null) {
            db.delete(TABLE_CAMPAIGNS, KEY_CAMPAIGN_ID + " = ?", new String[] { campaign.id });
        }
        // The database is closed whether or not a delete was run.
        db.close();
    }
    /*
     * Deleting all campaigns
     */
    public void deleteAllCampaigns()
    {
        SQLiteDatabase db = super.getWritableDatabase();
        // An empty where clause makes SQLiteDatabase delete every row of the table.
        db.delete(TABLE_CAMPAIGNS, "", null);
        db.close();
    }

    /*
     * Getting campaigns Count
     */
    public int getCampaignsCount()
    {
        String countQuery = "SELECT * FROM " + TABLE_CAMPAIGNS;

        SQLiteDatabase db = super.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The count is the number of rows the full query returns, so every row is selected just to
        // be counted.
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }
}
