package com.galtenex.plus.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

/**
 * Gives a shown AlertDialog's message and buttons the app's typeface (the system default; the app
 * ships no font of its own).
 */
public class ModifyAlertDialogTypeface {

	public static void modify(AlertDialog dialog) {
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		if (message != null) {
			message.setTypeface(Typeface.DEFAULT);
		}
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		for (int which : buttons) {
			Button button = dialog.getButton(which);
			if (button != null) {
				button.setTypeface(Typeface.DEFAULT);
			}
		}
	}
}
