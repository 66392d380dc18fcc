/*
 * Tests adding a token by scanning a QR code from the token list's nav bar. The scan helper clicks
 * the scan button, builds the capture activity from the started intent, fires the preview surface
 * callbacks, and feeds a camera frame holding the QR code. It then idles the decode thread and
 * main thread and passes the scanner's result back to the list. Tests check that a valid token is
 * stored and listed, that a code without a token or a missing network shows an alert, and that no
 * token is stored when the saved password cannot be unwrapped.
 */
package com.galtenex.plus.module.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.module.fragment.camara.CaptureActivityPortrait;
import com.galtenex.plus.module.fragment.camara.CaptureActivityPortraitTest;
import com.galtenex.plus.zxing.client.android.camera.CameraManager;
import com.galtenex.vccard.algorithm.AES256Concrete;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Adding a token by scanning its QR code from the token list's nav bar. */
@RunWith(RobolectricTestRunner.class)
public class TokenScanTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	@Test
	public void scannedTokenIsStoredAndShowsInTheList() throws Exception {
		// The same list intent is reused below to build the list again after the scan.
		Intent listIntent = UserListActivityTest.login();
		UserListActivity list = UserListActivityTest.show(listIntent);

		scan(list, UserListActivityTest.BANK);

		assertEquals("[Bank]", UserListActivityTest.storedTitles().toString());
		// the list shows the new token when it is next built
		list = UserListActivityTest.show(listIntent);
		GridView grid = (GridView) list.findViewById(R.id.usergrid);
		assertEquals("Bank", ((TextView) grid.getChildAt(0).findViewById(R.id.ulitemtitle1)).getText().toString());
	}

	@Test
	public void qrCodeWithoutTokenOrNoNetworkShowsAnAlert() throws Exception {
		UserListActivity list = UserListActivityTest.show(UserListActivityTest.login());

		// A QR code whose text is an ordinary web address holds no token: the alert reads
		// MESSAGE_QRCODE_ERROR and nothing is stored.
		scan(list, "https://www.example.com/download?file=token");
		assertEquals(list.getString(R.string.MESSAGE_QRCODE_ERROR), alertMessage());
		assertEquals("[]", UserListActivityTest.storedTitles().toString());

		ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a disconnected Wi-Fi link; the scan button then starts no
		// scanner and alerts that there is no connection.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		// Clears screens started earlier so the null check below sees only what this click
		// started.
		shadowOf(list).clearNextStartedActivities();
		list.findViewById(R.id.right_layout).performClick();
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		assertEquals(list.getString(R.string.coninternet), alertMessage());
	}

	@Test
	public void scanWhileTheStoredPasswordCannotBeUnwrappedStoresNoToken() throws Exception {
		UserListActivity list = UserListActivityTest.show(UserListActivityTest.login());
		// the password as another device (Android id) wrapped it, e.g. restored from its backup
		String wrapped = new String(Base64.encode(new AES256Concrete().encode(
				UserListActivityTest.PASSWORD.getBytes(), "fedcba9876543210".getBytes())));
		list.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).edit()
				.putString("password_encrpyt", wrapped).commit();

		scan(list, UserListActivityTest.BANK);

		// no seed is stored under a key from an empty password
		assertEquals("[]", UserListActivityTest.storedTitles().toString());
	}

	/** Nav bar scan button, then the scanner reads a camera frame holding the QR code of text and returns. */
	static void scan(UserListActivity list, String text) throws Exception {
		list.findViewById(R.id.right_layout).performClick();
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(CaptureActivityPortrait.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<CaptureActivityPortrait> controller = Robolectric.buildActivity(CaptureActivityPortrait.class, started.intent).setup();
		CaptureActivityPortrait scanner = controller.get();
		// the device creates the preview surface; Robolectric's holder only keeps the callbacks
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Iterates over a copy so a callback that changes the holder's callback list during
		// surfaceCreated does not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The camera opened by surfaceCreated is read from the CameraManager singleton's private
		// field so a preview frame can be pushed through its shadow.
		Field field = CameraManager.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		shadowOf(camera).invokePreviewCallback(CaptureActivityPortraitTest.frame(camera, text));
		// Decoding runs on a looper thread named "decode"; only live loopers with that name are
		// idled, so the frame is decoded before the main looper runs the result.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if ("decode".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		ShadowLooper.idleMainLooper();
		// Runs the scanner through pause, stop and destroy, then hands its result code and intent
		// to the list as a returned activity result.
		controller.pause().stop().destroy();
		shadowOf(list).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// Lets the list's background work store the scanned token before callers read the
		// database.
		UserListActivityTest.refresh();
	}

	static String alertMessage() {
		return shadowOf(UserListActivityTest.latestAlert()).getMessage().toString();
	}
}
