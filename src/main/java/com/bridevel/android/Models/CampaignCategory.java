/*
 * Holds a campaign category's id and name as two public strings.
 */
package com.bridevel.android.Models;

public class CampaignCategory {

    public String Id;
    public String Name;
}
