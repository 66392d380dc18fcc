package com.galtenex.plus.module.fragment.camara;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.zxing.client.android.CaptureActivityHandler;
import com.galtenex.plus.zxing.client.android.ViewfinderView;
import com.galtenex.plus.zxing.client.android.camera.CameraManager;
import com.google.zxing.Result;

/**
 * The QR scanner. It shows the camera preview under the viewfinder while the camera is open
 * (from the surface's creation or onResume to onPause), and returns the first code read as
 * RESULT_OK with extra "rawresult", its text. The back button returns nothing.
 */
public class CaptureActivityPortrait extends BaseActivity implements SurfaceHolder.Callback {

	private CaptureActivityHandler mHandler;
	private ViewfinderView mViewfinderView;
	private boolean mHasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.is_activity_capture);
		mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		findViewById(R.id.buttonGoBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// A surface kept from before the pause is used at once; else the camera opens when it
		// is created.
		if (mHasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mHandler != null) {
			mHandler.quitSynchronously();
			mHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
		} catch (Exception e) {
			// IOException, or a RuntimeException from a camera that is in use or not allowed
			new AlertDialog.Builder(this).setTitle(R.string.app_name)
					.setMessage(R.string.msg_camera_framework_bug).setCancelable(false)
					.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			return;
		}
		if (mHandler == null) {
			mHandler = new CaptureActivityHandler(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return mViewfinderView;
	}

	/**
	 * A code was read: beep and hand its text back to the caller.
	 */
	public void handleDecode(Result result) {
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
		Intent intent = new Intent();
		intent.putExtra("rawresult", result.getText());
		Message.obtain(mHandler, R.id.return_scan_result, intent).sendToTarget();
	}

}
