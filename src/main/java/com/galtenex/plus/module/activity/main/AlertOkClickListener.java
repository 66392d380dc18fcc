/*
 * Click listener for an alert's OK button that does nothing, so the button only closes the dialog.
 */
package com.galtenex.plus.module.activity.main;

import android.content.DialogInterface;

public final class AlertOkClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
