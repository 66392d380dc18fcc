package listeners;

import android.content.DialogInterface;

import com.galtenex.plus.module.activity.main.UserListActivity;

/**
 * Cancel button of the token list's delete dialog: as a cancel of the dialog (DeleteCancelListener).
 */
public class DeleteCancelClickListener implements DialogInterface.OnClickListener {
	private final UserListActivity activity;

	public DeleteCancelClickListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new DeleteCancelListener(activity).onCancel(dialog);
	}
}
