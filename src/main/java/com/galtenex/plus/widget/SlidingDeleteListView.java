package com.galtenex.plus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.galtenex.plus.module.activity.main.UserListActivity;

public class SlidingDeleteListView extends ListView {
	SlidingDeleteView mFocusedItemView;
	int currentPosition = -1;//当前选中位置

	public SlidingDeleteListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingDeleteListView(Context context) {
		super(context);
	}

	/**
	 * On down, move or up, this records the row under the finger and hands the event to that row
	 * (SlidingDeleteView) when its "isActivated" is the string "false". The event always goes on
	 * to ListView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Boolean slidingDelete = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// Every adapter item must be a UserListActivity.ListDataItem, otherwise this cast
				// throws.
				UserListActivity.ListDataItem data = (UserListActivity.ListDataItem) getItemAtPosition(position);
				if ("false".equals((String) data.mapObj.get("isActivated"))) {
					slidingDelete = true;
				}
				mFocusedItemView = data.slideView;
				currentPosition = position;
			}else{
				// A touch outside any row clears the position but keeps the last focused item
				// view.
				currentPosition = -1;
			}
		}
		if (mFocusedItemView != null && currentPosition != -1 && slidingDelete) {
			mFocusedItemView.onRequireTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

}
