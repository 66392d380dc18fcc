package views;

import android.content.DialogInterface;

/**
 * Frees the AlertHelper's slot when the dialog in it is dismissed.
 */
public class AlertDismissListener implements DialogInterface.OnDismissListener {
	private final AlertHelper helper;

	public AlertDismissListener(AlertHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// the dismiss message may come after the slot already holds the next dialog
		if (helper.dialog == dialog) {
			helper.dialog = null;
		}
	}
}
