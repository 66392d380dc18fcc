package com.galtenex.plus.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.module.fragment.camara.CaptureActivityPortrait;
import com.galtenex.plus.zxing.client.android.camera.CameraManager;
import com.google.zxing.Result;

/**
 * The scanner's state machine, on the main thread. It starts the decode thread and the preview,
 * hands preview frames to the decode thread one at a time until one holds a code, keeps the
 * camera focusing meanwhile, and returns the result through the activity.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivityPortrait mActivity;
	private final HandlerThread mDecodeThread;
	private final DecodeHandler mDecodeHandler;
	private boolean mScanning;

	/**
	 * The camera must be open.
	 */
	public CaptureActivityHandler(CaptureActivityPortrait activity) {
		mActivity = activity;
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		ViewfinderView viewfinderView = activity.getViewfinderView();
		mDecodeHandler = new DecodeHandler(mDecodeThread.getLooper(), this,
				CameraManager.get().getFramingRectInPreview(),
				new ViewfinderResultPointCallback(viewfinderView));
		CameraManager.get().startPreview();
		mScanning = true;
		CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
		CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		viewfinderView.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			if (mScanning) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.decode_succeeded:
			mScanning = false;
			mActivity.handleDecode((Result) message.obj);
			break;
		case R.id.decode_failed:
			// No code in that frame: scan the next one.
			if (mScanning) {
				CameraManager.get().requestPreviewFrame(mDecodeHandler, R.id.decode);
			}
			break;
		case R.id.return_scan_result:
			mActivity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			mActivity.finish();
			break;
		}
	}

	/**
	 * Stops the preview and the decode thread, and drops results still on their way.
	 */
	public void quitSynchronously() {
		mScanning = false;
		CameraManager.get().stopPreview();
		Message.obtain(mDecodeHandler, R.id.quit).sendToTarget();
		try {
			mDecodeThread.join(500L);
		} catch (InterruptedException e) {
			// go on closing
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

}
