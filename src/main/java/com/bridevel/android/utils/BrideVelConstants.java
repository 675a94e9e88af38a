/*
 * Gathers string constants shared across the app so that each key is spelled in one place.
 */
package com.bridevel.android.utils;

public class BrideVelConstants {

    public static final String FB_PUBLISH_PERMISSION = "publish_actions";
    public static final String BARCODE_SCANNED = "barcode_scanned";
    public static final String SMS_DEFAULT_APPLICATION = "sms_default_application";
	
}
