package com.bridevel.android.constant;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Info pop-up with an OK button. A non-null status picks an info (true) or alert (false) icon.
 */
public class AlertDialogManager {

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (status != null)
			builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}
}
