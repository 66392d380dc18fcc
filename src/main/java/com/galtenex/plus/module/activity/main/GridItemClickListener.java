package com.galtenex.plus.module.activity.main;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a cell of the token grid opens that token (UserListActivity.openToken); the empty cell
 * that pads an odd count holds no token.
 */
public final class GridItemClickListener implements AdapterView.OnItemClickListener {
	private final UserListActivity activity;

	public GridItemClickListener(UserListActivity activity) {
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
