package com.galtenex.plus.module.activity.main;

/**
 * A click on a cell of the token grid opens that token as a click on a row of the list does; the
 * empty cell that pads an odd count holds no token.
 */
public final class GridItemClickListener extends ListItemClickListener {

	public GridItemClickListener(UserListActivity activity) {
		super(activity);
	}
}
