package listeners;

import android.content.DialogInterface;

import com.galtenex.plus.module.activity.main.UserListActivity;

import java.util.HashMap;

/**
 * OK of the token list's error dialog (messages 102 and 103, whose data map it shows): closes it.
 */
public class ErrorDialogClickListener implements DialogInterface.OnClickListener {

	public ErrorDialogClickListener(UserListActivity activity, HashMap dataMap) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
