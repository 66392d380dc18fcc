/*
 * Draws a read-only 3×3 pattern grid that replays a stored pattern. setPassword turns a digit
 * string into an ordered list of cell indices and marks those cells as on. onDraw joins
 * consecutive selected cells with lines, then draws each cell with an enlarged highlighted bitmap
 * when on or the normal bitmap when off. Cell positions depend on the view size, so they are built
 * on the first onDraw. A setPassword call before then only fills the index list, which initPoint
 * reads when it creates the points.
 */
package com.galtenex.plus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.utils.ImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class IndexView extends View {

	Bitmap bitmap_off;
	Bitmap bitmap_on;
	Paint paint;
	Matrix matrix;
	Context context;
	private ArrayList<Point> pointList;
	private ArrayList<Integer> selectIndex;

	private boolean isFirstCome = true;

	public IndexView(Context context) {
		super(context);
		init(context);
	}

	public IndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		paint = new Paint();
		matrix = new Matrix();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		bitmap_off = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.patternindicator_grid_normal);
		// The highlighted bitmap is scaled to 139% of the normal one: a 100 px normal bitmap gives
		// 100 + 39 = 139 px.
		int size = bitmap_off.getWidth() + (bitmap_off.getWidth() * 39 / 100);
		bitmap_on = getBitmap(context,
				R.drawable.indicator_code_lock_point_area_green_holo, size,
				size);
		pointList = new ArrayList<Point>();
		selectIndex = new ArrayList<Integer>();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Width and height are known only after layout, so the points are created on the first
		// draw and kept; later size changes do not move them.
		if (isFirstCome) {
			initPoint();
			isFirstCome = false;
		}

		// Half the size difference centres the larger on bitmap over the off bitmap's spot: (139 −
		// 100) / 2 = 19 px, using integer division.
		int onOff = (bitmap_on.getWidth() - bitmap_off.getWidth()) / 2;

		int selectIndexSize = selectIndex.size();
		int i;
		// The loop stops one short of the end because each pass joins entry i to entry i + 1. With
		// fewer than two selected cells, no line is drawn.
		for (i = 0; i < selectIndexSize - 1; i++) {
			int startIndex = selectIndex.get(i);
			int endIndex = selectIndex.get(i + 1);

			Point start = pointList.get(startIndex);
			Point stop = pointList.get(endIndex);

			// An on bitmap is drawn at X − onOff, so adding half its width lands on its centre,
			// where the line attaches.
			float startX = start.X + getCenter() - onOff;
			float startY = start.Y + getCenter() - onOff;
			float endX = stop.X + getCenter() - onOff;
			float endY = stop.Y + getCenter() - onOff;

			paint.setStrokeWidth(dip2px(getContext(), 1.5f));
			canvas.drawLine(startX, startY, endX, endY, paint);
		}

		for (i = 0; i < pointList.size(); i++) {
			Point point = pointList.get(i);
			if (point.status == Point.STATUS_ON) {
				canvas.drawBitmap(bitmap_on, point.X - onOff, point.Y - onOff,
						paint);
			} else
				canvas.drawBitmap(bitmap_off, point.X, point.Y, paint);
		}
	}

	private void initPoint() {
		int width = getWidth();
		int height = getHeight();
		// Cell i sits in column i % 3 and row i / 3, at multiples of a quarter of the view size
		// minus a quarter of the on bitmap. A width of 400 with an 80 px bitmap gives a step of
		// 100 − 20 = 80, so the columns are at 80, 160 and 240.
		for (int i = 0; i < 9; i++) {
			Point p = new Point();
			p.X = (i % 3 + 1) * (width / 4f - bitmap_on.getWidth() / 4f);
			p.Y = (i / 3 + 1) * (height / 4f - bitmap_on.getHeight() / 4f);
			p.index = i;
			p.status = selectIndex.contains(i) ? Point.STATUS_ON : Point.STATUS_OFF;
			pointList.add(p);
		}
	}

	/**
	 * Returns null if the decoder throws, because the exception is swallowed.
	 */
	public Bitmap getBitmap(Context context, int id, int width, int height) {
		InputStream input = null;
		Bitmap bitmap = null;
		try {
			bitmap = ImageUtils.decodeScaleBitmapFromInputStresam(context, id, width,
					height);

		} catch (Exception e) {

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	/**
	 * Each character must be a single digit naming a cell from 0 to 8 in row-major order. For
	 * example, "048" selects the top-left, centre and bottom-right cells and draws the lines in
	 * that order. A non-digit makes Integer.parseInt throw. Repeated digits stay in the list and
	 * give repeated segments.
	 */
	public void setPassword(String pass) {
		selectIndex.clear();
		if (!TextUtils.isEmpty(pass)) {

			char[] args = pass.toCharArray();
			for (char c : args) {
				int id = Integer.parseInt("" + c);
				selectIndex.add(id);
			}
			for (Point p : pointList) {
				if (selectIndex.contains(p.index)) {
					p.status = Point.STATUS_ON;
				} else {
					p.status = Point.STATUS_OFF;
				}
			}
		} else {
			for (Point p : pointList) {
					p.status = Point.STATUS_OFF;
			}
		}
		// postInvalidate, unlike invalidate, lets this be called off the main thread.
		postInvalidate();
	}

	/**
	 * One grid cell: the top-left drawing position of its off bitmap, its index from 0 to 8, and
	 * whether it is on.
	 */
	static class Point {
		public static final int STATUS_OFF = -1;
		public static final int STATUS_ON = 0;
		public float X;
		public float Y;
		public int status = STATUS_OFF;
		public int index;

		@Override
		public String toString() {
			return "X:" + X + "  Y:" + Y;
		}
	}

	private int getCenter() {
		return bitmap_on.getWidth() / 2;
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
