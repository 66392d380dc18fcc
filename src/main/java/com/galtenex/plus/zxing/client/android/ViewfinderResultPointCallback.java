package com.galtenex.plus.zxing.client.android;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * A ResultPointCallback responsible for adding encountered ResultPoints to the
 * {@code ViewfinderView}.
 */
final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderView mViewfinderView;

	ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		mViewfinderView = viewfinderView;
	}

	/**
	 * Points are only collected here. ViewfinderView draws them on its next onDraw.
	 */
	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		mViewfinderView.addPossibleResultPoint(point);
	}

}
