package com.bridevel.android.constant;

import android.content.pm.PackageManager;

public class PermissionUtil {

	/** true when there are results and every one is granted. */
	public static boolean verifyPermissions(int[] grantResults) {
		if (grantResults.length < 1)
			return false;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}
}
