package com.galtenex.plus.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.galtenex.utils.AndroidUtility;

public class ToolUtils {

	/**
	 * Shows a wait dialog the user cannot cancel and returns it; the caller dismisses it.
	 */
	public static Dialog displayAlertWait(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * The app's version name, or "" when it cannot be read.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return AndroidUtility.getAppVersionName(context);
		} catch (Exception e) {
			return "";
		}
	}
}
