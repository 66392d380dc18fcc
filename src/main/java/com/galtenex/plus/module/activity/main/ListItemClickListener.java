package com.galtenex.plus.module.activity.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a row of the token list opens that token (UserListActivity.openToken).
 */
public class ListItemClickListener implements AdapterView.OnItemClickListener {
	private final UserListActivity activity;

	public ListItemClickListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof UserListActivity.ListDataItem) {
			activity.openToken(((UserListActivity.ListDataItem) item).mapObj);
		}
	}
}
