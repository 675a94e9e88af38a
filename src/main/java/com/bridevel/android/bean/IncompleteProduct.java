/*
 * Holds a scanned product that still lacks data: the same id, name, counts and image as a product
 * card, plus the scan's id. All are text and are set by the constructor, and the class does not
 * extend ProductItem.
 */
package com.bridevel.android.bean;

/**
 * A product the user scanned that still lacks data; barcode_scan_id names the scan.
 */
public class IncompleteProduct {

    String id;
    String name;
    /**
     * The counts are text, so they must be parsed before sorting or summing; as strings, "10"
     * sorts before "9".
     */
    String positive_count;
    String negative_count;
    String image_url;
    String barcode_scan_id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPositive_count() {
        return positive_count;
    }

    public String getNegative_count() {
        return negative_count;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getBarcode_scan_id() {
        return barcode_scan_id;
    }

    public IncompleteProduct(String id, String name, String positive_count, String negative_count, String image_url, String barcode_scan_id) {
        this.id = id;
        this.name = name;
        this.positive_count = positive_count;
        this.negative_count = negative_count;
        this.image_url = image_url;
        this.barcode_scan_id = barcode_scan_id;
    }
}
