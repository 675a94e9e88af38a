package com.bridevel.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Patterns;

/**
 * Small shared checks. isValidEmail is static; isAppInstalled is reached through INSTANCE.
 */
public final class GeneralUtils {

    public static final GeneralUtils INSTANCE = new GeneralUtils();

    private GeneralUtils() {
    }

    /** False for null or empty text. */
    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /** False for a null package name. */
    public boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
