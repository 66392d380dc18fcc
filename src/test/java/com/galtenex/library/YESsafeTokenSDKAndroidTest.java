/*
 * Runs the library's Android-dependent calls under Robolectric. Location comes from a shadowed
 * LocationManager, and failed activations are checked through the JSON the library puts in the
 * exception message, read back into ErrorInfo. Activation inputs come from
 * YESsafeTokenSDKCallsTest's helpers and constants.
 */
package com.galtenex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.galtenex.vccard.algorithm.AES256Concrete;
import com.galtenex.vccard.algorithm.Base64;
import com.galtenex.vccard.bean.ErrorInfo;

import flexjson.JSONDeserializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library calls that run on Android: the device's location, and the errors the library logs.
 */
@RunWith(RobolectricTestRunner.class)
public class YESsafeTokenSDKAndroidTest {

	@Test
	public void getLocationGivesTheDevicesLocation() {
		// setup() takes the activity through create, start and resume, so it can hand out system
		// services.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(1.2834);
		here.setLongitude(103.8607);
		// The shadow now reports this fix, which getLocation must return with both coordinates
		// exact (delta 0).
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		Location location = YESsafeTokenSDK.getLocation(activity);
		assertEquals(1.2834, location.getLatitude(), 0);
		assertEquals(103.8607, location.getLongitude(), 0);
	}

	@Test
	public void getLocationWithLocationOffGivesNoLocation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With location disabled, getLocation returns null rather than a stale fix.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);

		assertNull(YESsafeTokenSDK.getLocation(activity));
	}

	@Test
	public void activationWithAWrongCodeReportsADecryptError() throws Exception {
		// The file is encrypted under CODE, so activating with a different code cannot decrypt it.
		byte[] file = YESsafeTokenSDKCallsTest.aes(YESsafeTokenSDKCallsTest.TOKEN_XML.getBytes("UTF-8"),
				YESsafeTokenSDKCallsTest.IMEI, YESsafeTokenSDKCallsTest.CODE);
		try {
			YESsafeTokenSDK.activateToken(file, "20240602", YESsafeTokenSDKCallsTest.IMEI, 0, false,
					YESsafeTokenSDKCallsTest.ITER);
			fail();
		} catch (Exception e) {
			// The code and method name together identify the failing step as the AES decryption
			// inside activateToken.
			ErrorInfo info = new JSONDeserializer<ErrorInfo>().deserialize(e.getMessage(), ErrorInfo.class);
			assertEquals(100002, info.getCode());
			assertEquals("activateToken-aes.decode", info.getMethod());
		}
	}

	@Test
	public void activationByEncryptedFileUnderAPasswordThisDeviceDidNotWrapFails() throws Exception {
		// password_encrpyt wrapped under another device id: no key for the seed can be derived from it
		String encrpAttr = new String(Base64.encode(new AES256Concrete().encode("pass1234".getBytes(), "fedcba9876543210".getBytes())));
		try {
			YESsafeTokenSDKCallsTest.activateTotpSeed(encrpAttr);
			fail();
		} catch (Exception e) {
			ErrorInfo info = new JSONDeserializer<ErrorInfo>().deserialize(e.getMessage(), ErrorInfo.class);
			// Only the code is checked; the method name is not asserted here.
			assertEquals(10009, info.getCode());
		}
	}
}
