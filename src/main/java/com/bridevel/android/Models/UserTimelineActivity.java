/*
 * Holds one entry of a user's timeline: its activity type, product and edit details as strings,
 * nested product and campaign summaries, and an ImageView slot that starts null. The nested
 * classes carry only an id, a name and an image URL, plus a GTIN for products.
 */
package com.bridevel.android.Models;

import android.widget.ImageView;

public class UserTimelineActivity {


    public String Id;
    public String ActivityType;
    public String ProductId;
    public String ProductName;
    public String ProductGtin;
    public String EditableType;
    public String EditableId;
    public String EditableName;
    public String EditableFieldName;
    public String EditableValue;
    public UserTimelineProduct Product;
    public UserTimelineCampaign Campaign;

    public ImageView image = null;

    public static class UserTimelineProduct {
        public String Id;
        public String Name;
        public String ImageUrl;
        public String Gtin;
    }

    public static class UserTimelineCampaign {
        public String Id;
        public String Name;
        public String ImageUrl;
    }
}
