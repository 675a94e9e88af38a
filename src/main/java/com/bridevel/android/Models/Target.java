/*
 * Holds a target tied to a campaign through campaign_id, as public string fields. The no-argument
 * constructor leaves every field null, while the full constructor sets all eight fields in its
 * parameter order.
 */
package com.bridevel.android.Models;

public class Target {

    public String thumbnail;
    public String id;
    public String name;
    public String campaign_id;
    public String note;
    public String source;
    public String target_type;
    public String targetable_id;

    public Target(){

    }

    public Target(String thumbnail, String id, String name, String campaign_id, String note, String source, String target_type, String targetable_id) {
        this.thumbnail = thumbnail;
        this.id = id;
        this.name = name;
        this.campaign_id = campaign_id;
        this.note = note;
        this.source = source;
        this.target_type = target_type;
        this.targetable_id = targetable_id;
    }
}
