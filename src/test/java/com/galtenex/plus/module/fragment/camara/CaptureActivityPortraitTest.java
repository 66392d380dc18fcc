/*
 * Robolectric tests drive the portrait capture activity through a faked camera and check the
 * result it returns. setUp builds the activity, fires surfaceCreated on every holder callback so
 * the scanner starts on a surface, and reads the camera out of CameraManager's private field by
 * reflection. Each scan test builds an NV21 frame with frame and feeds it to that camera with
 * scan. It then checks whether the activity is finishing and what result code and intent it set.
 * scan only works after setUp has stored the camera the scanner uses.
 */
package com.galtenex.plus.module.fragment.camara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.zxing.client.android.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityPortraitTest {

	private static final String TEXT = "otpauth://totp/Bank:alice?secret=JBFHX9CSUMMI2IFV&digits=6";

	private ActivityController<CaptureActivityPortrait> controller;
	private CaptureActivityPortrait activity;
	private Camera camera;

	@Before
	public void setUp() throws Exception {
		// setup() takes the activity through create, start and resume, so its views and surface
		// callbacks exist before the loop below.
		controller = Robolectric.buildActivity(CaptureActivityPortrait.class).setup();
		activity = controller.get();
		// The device creates the preview surface; Robolectric's holder only keeps the callbacks.
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Iterates a copy, so a callback that adds or removes holder callbacks while running
		// cannot disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// getDeclaredField throws NoSuchFieldException if the field is renamed, and the cast fails
		// if it holds something other than a Camera.
		Field field = CameraManager.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		camera = (Camera) field.get(CameraManager.get());
	}

	@After
	public void tearDown() {
		// Runs the rest of the lifecycle so no activity carries over into the next test.
		controller.pause().stop().destroy();
	}

	@Test
	public void frameWithQrCodeReturnsItsText() throws Exception {
		scan(frame(camera, TEXT));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra("rawresult"));
	}

	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
		// A null text gives an all-white frame with nothing to find.
		scan(frame(camera, null));

		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getResultIntent());
		// the camera was asked for another frame, and that one is read
		scan(frame(camera, TEXT));
		assertEquals(TEXT, shadowOf(activity).getResultIntent().getStringExtra("rawresult"));
	}

	@Test
	public void backButtonReturnsNothing() {
		activity.findViewById(R.id.buttonGoBack).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}

	/**
	 * An NV21 preview frame of the camera's preview size: white, with the QR code of text (when
	 * given) in the middle of the luminance plane.
	 */
	public static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luminance plane followed by interleaved chroma at a quarter of
		// the pixels, so 1.5 bytes per pixel: 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Fills every byte; only luminance bytes are overwritten with the code below.
		Arrays.fill(nv21, (byte) 0xff);
		if (text != null) {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			// Offsets use the matrix's own size, so the code is centred: width 640 with a 200-wide
			// matrix gives left 220. A preview smaller than the matrix would give negative offsets
			// and out-of-range indices.
			int left = (size.width - code.getWidth()) / 2;
			int top = (size.height - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// The luminance plane is row-major, one byte per pixel, and 0 marks a dark
						// module.
						nv21[(top + y) * size.width + left + x] = 0;
					}
				}
			}
		}
		return nv21;
	}

	/**
	 * Hands the frame to the scanner as the camera would, lets the decode thread finish it and
	 * then runs its answer on the main thread.
	 */
	private void scan(byte[] frame) {
		shadowOf(camera).invokePreviewCallback(frame);
		// The decode runs on a thread named "decode"; idling its looper runs the decode step
		// queued by the preview callback. The isAlive check skips the looper of a decode thread
		// that has already ended.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if ("decode".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		// Idled after the decode looper, because the decode result is posted to the main thread
		// and only then sets the activity's result.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
