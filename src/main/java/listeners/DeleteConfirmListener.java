package listeners;

import android.content.DialogInterface;

import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;

/**
 * OK of the token list's delete dialog: deletes the token's row (column0 = index) from Cards, takes
 * its item off the list (both adapters share the list) and signals the data change.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final UserListActivity activity;
	private final int index;
	private final int position;

	public DeleteConfirmListener(UserListActivity activity, int index, int position) {
		this.activity = activity;
		this.index = index;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SqlcipherDBOp.getInstance(activity.getApplicationContext()).delete("Cards", "column0 = ?",
				new String[] { String.valueOf(index) });
		if (activity.listAdapter != null) {
			activity.listAdapter.removeItem(position);
		}
		if (activity.gridAdapter != null) {
			activity.gridAdapter.notifyDataSetChanged();
		}
		activity.notifyUserDataChanged();
	}
}
