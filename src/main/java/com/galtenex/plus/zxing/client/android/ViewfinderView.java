/*
 * Draws the scanning overlay above the camera preview: a mask around the framing rectangle taken
 * from CameraManager, green L-shaped corner marks, and candidate points the decoder reports
 * through addPossibleResultPoint. While no result bitmap is set, each draw schedules the next
 * redraw of the frame area 100 ms later, so the points animate. drawResultBitmap replaces the
 * overlay with the decoded image and ends that loop; drawViewfinder clears the image and resumes
 * it. Each batch of points is shown bright for one frame, then faint for the next.
 */
package com.galtenex.plus.zxing.client.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.zxing.client.android.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * corners and partial transparency outside it, as well as the result points.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 100L;
	private static final int OPAQUE = 0xFF;
	private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};

	private final Paint mPaint;
	private Bitmap mResultBitmap;
	private final int mMaskColor;
	private final int mResultColor;
	private final int mFrameColor;
	private final int mLaserColor;
	private final int mResultPointColor;
	private int mScannerAlpha;
	/**
	 * Points collected since the last draw. onDraw swaps in a fresh set and moves this one to
	 * mLastPossibleResultPoints.
	 */
	private Collection<ResultPoint> mPossibleResultPoints;
	private Collection<ResultPoint> mLastPossibleResultPoints;

	private Context mContext;
	private int mGreenColor;
	private boolean mLaserLinePortrait = true;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
		Resources resources = getResources();

		mGreenColor = resources.getColor(R.color.bg_green);
		mMaskColor = resources.getColor(R.color.viewfinder_mask);
		mResultColor = resources.getColor(R.color.result_view);
		mFrameColor = resources.getColor(R.color.viewfinder_frame);
		mLaserColor = resources.getColor(R.color.viewfinder_laser);
		mResultPointColor = resources.getColor(R.color.possible_result_points);
		mScannerAlpha = 0;
		mPossibleResultPoints = new HashSet<ResultPoint>(5);
	}

	/**
	 * 绘制遮罩、取景框四角和可能的结果点
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		// With no framing rectangle yet, nothing is drawn and no redraw is scheduled, so a later
		// invalidate is needed.
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// 浅灰色透明背景
		mPaint.setColor(mResultBitmap != null ? mResultColor : mMaskColor);
		mPaint.setColor(mResultBitmap != null ? mResultColor : mMaskColor);
		// With a result bitmap set, no redraw is posted, so the view stays still until
		// drawViewfinder or another invalidate.
		if (mResultBitmap != null) {
			// 扫描结果
			mPaint.setAlpha(OPAQUE);
			canvas.drawBitmap(mResultBitmap, frame.left, frame.top, mPaint);
		} else {
			// ---------canvas画图开始---------
			// half of the extra width, so the drawn frame stays square
			int ww = 0;
			// Example: a frame 400 wide and 300 tall gives ww 50. The clear area is then 300 by
			// 300, with the extra 50 px on each side masked.
			if ((frame.right - frame.left) - (frame.bottom - frame.top) > 0) {
				ww = ((frame.right - frame.left) - (frame.bottom - frame.top)) / 2;
			}
			canvas.drawRect(0, 0, width, frame.top, mPaint);
			canvas.drawRect(0, frame.top, frame.left + ww, frame.bottom, mPaint);
			canvas.drawRect(frame.right - ww, frame.top, width, frame.bottom,
					mPaint);
			canvas.drawRect(0, frame.bottom, width, height, mPaint);

			Paint cornerPaint = new Paint();
			cornerPaint.setColor(mGreenColor);
			// Each corner is two rectangles forming an L, 5 px thick and 35 px long, inset by ww
			// like the mask.
			canvas.drawRect(frame.left + ww, frame.top, frame.left + ww + 5,
					frame.top + 35, cornerPaint);
			canvas.drawRect(frame.left + ww + 5, frame.top, frame.left + ww
					+ 35, frame.top + 5, cornerPaint);

			canvas.drawRect(frame.left + ww, frame.bottom - 35, frame.left
					+ ww + 5, frame.bottom, cornerPaint);
			canvas.drawRect(frame.left + ww + 5, frame.bottom - 5,
					frame.left + ww + 35, frame.bottom, cornerPaint);

			canvas.drawRect(frame.right - ww - 5, frame.top, frame.right
					- ww, frame.top + 35, cornerPaint);
			canvas.drawRect(frame.right - ww - 35, frame.top,
					frame.right - ww - 5, frame.top + 5, cornerPaint);

			canvas.drawRect(frame.right - ww - 5, frame.bottom - 35,
					frame.right - ww, frame.bottom, cornerPaint);
			canvas.drawRect(frame.right - ww - 35, frame.bottom - 5,
					frame.right - ww - 5, frame.bottom, cornerPaint);
			// ---------canvas画图结束---------
			mPaint.setColor(mLaserColor);

			Collection<ResultPoint> currentPossible = mPossibleResultPoints;
			Collection<ResultPoint> currentLast = mLastPossibleResultPoints;
			// An empty batch also clears the previous one, so faint points vanish one frame after
			// points stop arriving.
			if (currentPossible.isEmpty()) {
				mLastPossibleResultPoints = null;
			} else {
				// A new set is installed before drawing, so points added from here on go to the
				// next frame.
				mPossibleResultPoints = new HashSet<ResultPoint>(5);
				mLastPossibleResultPoints = currentPossible;
				mPaint.setAlpha(OPAQUE);
				mPaint.setColor(mResultPointColor);
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(frame.left + point.getY(),
							frame.top + point.getX(), 6.0f, mPaint);
				}
			}
			// currentLast was read before the swap, so this draws the batch from the previous
			// draw, at half alpha and a smaller radius.
			if (currentLast != null) {
				mPaint.setAlpha(OPAQUE / 2);
				mPaint.setColor(mResultPointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(),
							frame.top + point.getY(), 3.0f, mPaint);
				}
			}

			// Request another update at the animation interval, but only
			// repaint the frame area,
			// not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
					frame.right, frame.bottom);
		}
	}

	/**
	 * Toggles mLaserLinePortrait; changeLaser(boolean) sets it directly.
	 */
	public void changeLaser() {
		if (mLaserLinePortrait) {
			mLaserLinePortrait = false;
		} else {
			mLaserLinePortrait = true;
		}
	}

	public void changeLaser(boolean mLaserLine) {
		mLaserLinePortrait = mLaserLine;
	}

	/**
	 * 清除扫描结果
	 */
	public void drawViewfinder() {
		mResultBitmap = null;
		invalidate();
	}
	public void drawResultBitmap(Bitmap barcode) {
		mResultBitmap = barcode;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		mPossibleResultPoints.add(point);
	}

}
