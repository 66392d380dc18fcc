package listeners;

import android.content.DialogInterface;

import com.galtenex.plus.module.activity.main.UserListActivity;

/**
 * Cancel of the token list's delete dialog: the row slid open for it closes again.
 */
public class DeleteCancelListener implements DialogInterface.OnCancelListener {
	private final UserListActivity activity;

	public DeleteCancelListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.tokenItems != null) {
			for (UserListActivity.ListDataItem item : activity.tokenItems) {
				if (item.slideView != null) {
					item.slideView.shrink();
				}
			}
		}
	}
}
