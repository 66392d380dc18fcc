package com.galtenex.plus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.galtenex.SWIFTToken.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern view. A touch that goes down on a cell starts a pattern, moving over cells adds
 * them (each once; jumping over the cell halfway between two adds it too), lifting the finger reports
 * the pattern. Cell (row, column) is centred in its third of the view's width and height.
 * getPassword() gives the pattern as one digit a cell, row * 3 + column, in drawing order.
 * The "aspect" attribute "square" (the default) keeps the view square; any other value lets it take
 * the size it is given.
 */
public class LockPatternView extends View {

	/** The fewest cells a pattern to be set must have. */
	public static final int MIN_LOCK_PATTERN_SIZE = 4;

	/** Part of a cell's width and height, around its centre, that a touch must be in to hit it. */
	private static final float HIT_FACTOR = 0.6f;
	private static final int COLOR_PATH = 0x992E7D32;
	private static final int COLOR_PATH_WRONG = 0x99C62828;

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	private final boolean[][] mDrawn = new boolean[3][3];
	private OnPatternListener mListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInProgress;
	private boolean mTactileFeedback;
	private float mTouchX, mTouchY;
	private String mFirstPassword;
	private final boolean mSquare;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private Bitmap mBtnDefault, mBtnTouched, mDotDefault, mDotGreen, mDotRed, mArrowGreen, mArrowRed;

	/** A cell of the grid, row and column 0..2. */
	public static class Cell {
		public final int row;
		public final int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	/** How the current pattern is drawn: Correct while drawing and after, Wrong (red) once rejected. */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		String aspect = a.getString(R.styleable.LockPatternView_aspect);
		a.recycle();
		mSquare = aspect == null || "square".equals(aspect);

		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mBtnDefault = load(R.drawable.btn_code_lock_default_holo);
		mBtnTouched = load(R.drawable.btn_code_lock_touched_holo);
		mDotDefault = load(R.drawable.indicator_code_lock_point_area_default_holo);
		mDotGreen = load(R.drawable.indicator_code_lock_point_area_green_holo);
		mDotRed = load(R.drawable.indicator_code_lock_point_area_red_holo);
		mArrowGreen = load(R.drawable.indicator_code_lock_drag_direction_green_up);
		mArrowRed = load(R.drawable.indicator_code_lock_drag_direction_red_up);
	}

	private Bitmap load(int id) {
		return BitmapFactory.decodeResource(getResources(), id);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mTactileFeedback = enabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	/** Clears the pattern and shows the grid as new. */
	public void clearPattern() {
		mPattern.clear();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				mDrawn[row][column] = false;
			}
		}
		mDisplayMode = DisplayMode.Correct;
		mInProgress = false;
		invalidate();
	}

	/** The pattern as one digit a cell (row * 3 + column) in drawing order; "" when there is none. */
	public String getPassword() {
		StringBuilder sb = new StringBuilder(mPattern.size());
		for (Cell cell : mPattern) {
			sb.append(cell.row * 3 + cell.column);
		}
		return sb.toString();
	}

	/** Keeps the first entry of a new pattern, to be confirmed by verifyPasswordStringAgain. */
	public boolean verifyPasswordString(String password) {
		if (password == null || password.length() == 0) {
			return false;
		}
		mFirstPassword = password;
		return true;
	}

	/** True when the second entry equals the kept first one. */
	public boolean verifyPasswordStringAgain(String password) {
		return mFirstPassword != null && mFirstPassword.equals(password);
	}

	/** Lets go of the pattern, the listener and the bitmaps once the screen is gone. */
	public void removeAllView() {
		clearPattern();
		mListener = null;
		Bitmap[] bitmaps = { mBtnDefault, mBtnTouched, mDotDefault, mDotGreen, mDotRed, mArrowGreen, mArrowRed };
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		mBtnDefault = mBtnTouched = mDotDefault = mDotGreen = mDotRed = mArrowGreen = mArrowRed = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		if (mSquare) {
			// an unspecified side (0) takes the other one
			width = height = width == 0 ? height : height == 0 ? width : Math.min(width, height);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			handleHit(mTouchX, mTouchY);
			if (!mInProgress && mListener != null) {
				mListener.onPatternCleared();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				handleHit(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			handleHit(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_UP:
			if (mInProgress) {
				mInProgress = false;
				if (mListener != null) {
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mInProgress) {
				clearPattern();
				if (mListener != null) {
					mListener.onPatternCleared();
				}
			}
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	/** Adds the cell under (x, y), if any and not yet in the pattern, starting the pattern if need be. */
	private void handleHit(float x, float y) {
		int row = hitIndex(y, getPaddingTop(), cellHeight());
		int column = hitIndex(x, getPaddingLeft(), cellWidth());
		if (row < 0 || column < 0 || mDrawn[row][column]) {
			return;
		}
		if (!mInProgress) {
			mInProgress = true;
			if (mListener != null) {
				mListener.onPatternStart();
			}
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = row - last.row;
			int dColumn = column - last.column;
			if (dRow % 2 == 0 && dColumn % 2 == 0 && !mDrawn[last.row + dRow / 2][last.column + dColumn / 2]) {
				addCell(last.row + dRow / 2, last.column + dColumn / 2);
			}
		}
		addCell(row, column);
		if (mTactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
		}
	}

	private void addCell(int row, int column) {
		mDrawn[row][column] = true;
		mPattern.add(new Cell(row, column));
		if (mListener != null) {
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	/** The row or column (0..2) whose hit band holds pos, else -1. */
	private static int hitIndex(float pos, float start, float size) {
		for (int i = 0; i < 3; i++) {
			if (Math.abs(pos - (start + size * (i + 0.5f))) <= size * HIT_FACTOR / 2) {
				return i;
			}
		}
		return -1;
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centreX(int column) {
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centreY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean wrong = mDisplayMode == DisplayMode.Wrong;
		float side = Math.min(cellWidth(), cellHeight());
		int count = mPattern.size();

		if (count > 0) {
			mPath.rewind();
			for (int i = 0; i < count; i++) {
				Cell cell = mPattern.get(i);
				if (i == 0) {
					mPath.moveTo(centreX(cell.column), centreY(cell.row));
				} else {
					mPath.lineTo(centreX(cell.column), centreY(cell.row));
				}
			}
			if (mInProgress) {
				mPath.lineTo(mTouchX, mTouchY);
			}
			mPathPaint.setColor(wrong ? COLOR_PATH_WRONG : COLOR_PATH);
			mPathPaint.setStrokeWidth(side / 10);
			canvas.drawPath(mPath, mPathPaint);
		}

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean on = mDrawn[row][column];
				float x = centreX(column);
				float y = centreY(row);
				drawCentred(canvas, on ? mBtnTouched : mBtnDefault, x, y, side * 0.8f, 0);
				drawCentred(canvas, !on ? mDotDefault : wrong ? mDotRed : mDotGreen, x, y, side * 0.3f, 0);
			}
		}

		// each cell but the last points at the next one
		for (int i = 0; i < count - 1; i++) {
			Cell from = mPattern.get(i);
			Cell to = mPattern.get(i + 1);
			float x = centreX(from.column);
			float y = centreY(from.row);
			float degrees = (float) Math.toDegrees(Math.atan2(centreX(to.column) - x, y - centreY(to.row)));
			drawCentred(canvas, wrong ? mArrowRed : mArrowGreen, x, y, side * 0.8f, degrees);
		}
	}

	private void drawCentred(Canvas canvas, Bitmap bitmap, float x, float y, float size, float degrees) {
		if (bitmap == null) {
			return;
		}
		mRect.set(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
		canvas.save();
		canvas.rotate(degrees, x, y);
		canvas.drawBitmap(bitmap, null, mRect, mPaint);
		canvas.restore();
	}
}
