package com.galtenex.plus.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galtenex.SWIFTToken.R;

/**
 * A row of the token list (TokenListAdapter): its content, with the delete button (and, for two
 * buttons, the "im" one) to the right of it. Dragged to the left it slides open to show them;
 * SlidingDeleteListView hands it the touches of its row. A tap on delete reports the row's position
 * in its list to the OnDeleteListener.
 */
public class SlidingDeleteView extends LinearLayout {

	public interface OnDeleteListener {
		void onDelete(int position);
	}

	private final Scroller mScroller;
	private final ViewGroup mContent;
	private final View mIm;
	private final View mDelete;
	private OnDeleteListener mListener;
	private int mLastX;
	private int mLastY;

	/**
	 * buttons: how many buttons the row slides open to, 1 (delete) or 2 (im and delete).
	 */
	public SlidingDeleteView(Context context, int buttons) {
		super(context);
		mScroller = new Scroller(context);
		setOrientation(HORIZONTAL);
		inflate(context, R.layout.is_item_delete, this);
		mContent = (ViewGroup) findViewById(R.id.delete_content);
		mIm = findViewById(R.id.im);
		mDelete = findViewById(R.id.delete);
		mIm.setVisibility(buttons > 1 ? VISIBLE : GONE);
		mDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewParent parent = getParent();
				if (mListener != null && parent instanceof AdapterView) {
					int position = ((AdapterView<?>) parent).getPositionForView(SlidingDeleteView.this);
					if (position != AdapterView.INVALID_POSITION) {
						mListener.onDelete(position);
					}
				}
			}
		});
	}

	public void setContentView(View view) {
		mContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnDeleteListener listener) {
		mListener = listener;
	}

	/** Width the row slides open by: that of its visible buttons. */
	private int getButtonsWidth() {
		return mDelete.getWidth() + (mIm.getVisibility() == VISIBLE ? mIm.getWidth() : 0);
	}

	/** Slides the row closed. */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * A touch on this row, as the list saw it: a mostly horizontal drag moves the row within
	 * [closed, open]; on release it settles open when dragged past half the buttons, else closed.
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			if (Math.abs(deltaX) > Math.abs(y - mLastY) * 2) {
				int scrollX = Math.max(0, Math.min(getScrollX() - deltaX, getButtonsWidth()));
				scrollTo(scrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			smoothScrollTo(getScrollX() > getButtonsWidth() / 2 ? getButtonsWidth() : 0);
			break;
		}
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
