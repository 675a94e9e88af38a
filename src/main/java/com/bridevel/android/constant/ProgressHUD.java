/*
 * Builds a borderless dialog whose content is a padded, dark, translucent box holding a spinner,
 * with white text below it when the message is non-empty. show applies the cancel settings and
 * displays the dialog at once. getProgressDialogOnly returns one with no message for the caller to
 * show.
 */
package com.bridevel.android.constant;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Busy indicator: a spinner with an optional message in a dark box over the screen.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	/** Built but not shown. */
	public static ProgressHUD getProgressDialogOnly(Context context) {
		return create(context, null);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = create(context, message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	private static ProgressHUD create(Context context, CharSequence message) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp of padding converted to pixels; at density 2.0 that is 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(pad, pad, pad, pad);
		box.setBackgroundColor(0xCC222222);
		box.addView(new ProgressBar(context));
		if (message != null && message.length() > 0) {
			TextView text = new TextView(context);
			text.setTextColor(Color.WHITE);
			text.setText(message);
			box.addView(text);
		}
		dialog.setContentView(box);
		// A transparent window background leaves only the dark box visible, in place of the
		// dialog's default frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
}
