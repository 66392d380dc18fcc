package com.galtenex.plus.zxing.client.android.camera;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the scanner's camera. It opens the back camera on the preview surface, hands one preview
 * frame at a time and each auto-focus result to a handler, and works out the framing rectangle
 * that the ViewfinderView draws and the decoder reads.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static CameraManager sCameraManager;

	private Camera mCamera;
	private Point mScreenResolution;
	private Point mCameraResolution;
	private Rect mFramingRect;
	private boolean mPreviewing;
	private Handler mPreviewHandler;
	private int mPreviewMessage;
	private Handler mAutoFocusHandler;
	private int mAutoFocusMessage;

	/**
	 * One-shot: the frame goes to the handler that asked for it (arg1, arg2: width, height; obj:
	 * the NV21 bytes), and later frames are dropped until the next requestPreviewFrame.
	 */
	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (mPreviewHandler != null) {
				mPreviewHandler.obtainMessage(mPreviewMessage, mCameraResolution.x,
						mCameraResolution.y, data).sendToTarget();
				mPreviewHandler = null;
			}
		}
	};

	/**
	 * The focus result is handed on after a pause, so the handler asks for the next focus at
	 * that interval.
	 */
	private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (mAutoFocusHandler != null) {
				mAutoFocusHandler.sendMessageDelayed(
						mAutoFocusHandler.obtainMessage(mAutoFocusMessage, success),
						AUTO_FOCUS_INTERVAL_MS);
				mAutoFocusHandler = null;
			}
		}
	};

	public static CameraManager get() {
		if (sCameraManager == null) {
			sCameraManager = new CameraManager();
		}
		return sCameraManager;
	}

	private CameraManager() {
	}

	/**
	 * Opens the camera and shows its preview on the holder's surface, turned for the portrait
	 * screen. Throws when there is no back camera or it cannot be used.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new IOException("no back camera");
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.setDisplayOrientation(90);
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mCameraResolution = new Point(size.width, size.height);
			DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
			mScreenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
		}
	}

	public void closeDriver() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
			mFramingRect = null;
			mPreviewing = false;
		}
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewHandler = null;
			mAutoFocusHandler = null;
			mPreviewing = false;
		}
	}

	/**
	 * Asks for the next preview frame; it arrives at the handler as message {@code what}.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (mCamera != null && mPreviewing) {
			mPreviewHandler = handler;
			mPreviewMessage = what;
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	public void requestAutoFocus(Handler handler, int what) {
		if (mCamera != null && mPreviewing) {
			mAutoFocusHandler = handler;
			mAutoFocusMessage = what;
			try {
				mCamera.autoFocus(mAutoFocusCallback);
			} catch (RuntimeException e) {
				// A camera that cannot focus goes on scanning without auto-focus.
				mAutoFocusHandler = null;
			}
		}
	}

	/**
	 * The centred square, three quarters of the screen's shorter side, where the code is to be
	 * held, in screen pixels. Null until the camera is open.
	 */
	public Rect getFramingRect() {
		if (mFramingRect == null && mCamera != null) {
			int side = Math.min(mScreenResolution.x, mScreenResolution.y) * 3 / 4;
			int left = (mScreenResolution.x - side) / 2;
			int top = (mScreenResolution.y - side) / 2;
			mFramingRect = new Rect(left, top, left + side, top + side);
		}
		return mFramingRect;
	}

	/**
	 * The framing rectangle in preview frame pixels. The camera delivers landscape frames while
	 * the screen is portrait, so the screen's y runs along the frame's x and its x along the
	 * frame's y; the square is centred, so which way round it is turned does not matter.
	 */
	public Rect getFramingRectInPreview() {
		Rect frame = getFramingRect();
		if (frame == null) {
			return null;
		}
		return new Rect(frame.top * mCameraResolution.x / mScreenResolution.y,
				frame.left * mCameraResolution.y / mScreenResolution.x,
				frame.bottom * mCameraResolution.x / mScreenResolution.y,
				frame.right * mCameraResolution.y / mScreenResolution.x);
	}

}
