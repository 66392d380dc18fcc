/*
 * Shows simple alert dialogs with a title, a message and an OK button that only closes them. One
 * shared instance keeps the latest dialog so stopRemindDialog can close it.
 */
package com.galtenex.plus.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.utils.ModifyAlertDialogTypeface;

public class RemindDialog {
	private AlertDialog.Builder builder;
	private AlertDialog mdialog;
	private static RemindDialog remindDialog;

	/**
	 * Created lazily on the first call; every later call returns the same instance and so works on
	 * the same current dialog.
	 */
	public static RemindDialog getInstance() {
		if (remindDialog == null) {
			remindDialog = new RemindDialog();
		}
		return remindDialog;
	}

	public void showRemindDialog(Context mcontext, int title,
			int message) {
		builder = new AlertDialog.Builder(mcontext);
		// Only this overload closes an already showing dialog before replacing it. The String
		// overload just overwrites mdialog, so stopRemindDialog can then reach only the newest
		// dialog.
		if (mdialog != null && mdialog.isShowing()) {
			mdialog.dismiss();
		}
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.BUTTON_OK, null);
		mdialog = builder.create();
		mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		if (!mdialog.isShowing()) {
			mdialog.show();
		}
	}
	
	public void showRemindDialog(Context mcontext, int title,
			String message) {
		builder = new AlertDialog.Builder(mcontext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.BUTTON_OK, null);
		mdialog = builder.create();
		mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		if (!mdialog.isShowing()) {
			mdialog.show();
			// The typeface change runs after show(), when the dialog's views exist.
			ModifyAlertDialogTypeface.modify(mdialog);
		}
	}

	public void stopRemindDialog() {
		if (mdialog != null) {
			if (mdialog.isShowing()) {
				mdialog.dismiss();
			}
		}
	}

}
