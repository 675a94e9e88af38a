/*
 * Holds a brand's id, name and parent name as strings, set through the constructor or plain
 * setters.
 */
package com.bridevel.android.bean;

public class BrandItem {
    String Brand_name;
    String Parent_name;
    String Brand_id;

    public String getBrand_name() {
        return Brand_name;
    }

    public void setBrand_name(String brand_name) {
        Brand_name = brand_name;
    }

    public String getParent_name() {
        return Parent_name;
    }

    public void setParent_name(String parent_name) {
        Parent_name = parent_name;
    }

    public String getBrand_id() {
        return Brand_id;
    }

    public void setBrand_id(String brand_id) {
        Brand_id = brand_id;
    }

    /**
     * The id comes first here, ahead of the name and parent name, unlike the field order.
     */
    public BrandItem(String brand_id, String brand_name, String parent_name) {
        Brand_id = brand_id;
        Brand_name = brand_name;
        Parent_name = parent_name;
    }
}
