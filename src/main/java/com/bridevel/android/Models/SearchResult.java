/*
 * Holds one search hit as public string fields, score included.
 */
package com.bridevel.android.Models;

public class SearchResult {

    public String Id;
    public String Name;
    public String Class;
    public String Score;
    public String Image_url;
}
