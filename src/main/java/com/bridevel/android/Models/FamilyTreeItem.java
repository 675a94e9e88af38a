/*
 * Holds one node of a brand or company tree: its ids and parent id, its child and brand data as
 * raw JSON, a product count, and a LinearLayout with float position, alpha and scale values and a
 * visibility flag.
 */
package com.bridevel.android.Models;

import android.widget.LinearLayout;

import org.json.JSONArray;

public class FamilyTreeItem
{
    public String name;
    public String id;
    public String parentId;
    public JSONArray childrenJsonTree;
    public JSONArray brandJson;
    public int productsCount;
    public TreeType tree_type;
    public LinearLayout layoutElement;
    public float layoutX;
    public float layoutY;
    public float layoutAlpha;
    public float layoutScale;
    public boolean isVisible;
    public String image_url;
    public String productJson;

    public enum TreeType {
        brand,
        company
    }
}
