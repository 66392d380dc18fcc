/*
 * Checks which screen the splash opens for each stored state. With no database it opens
 * ChooseLoginActivity. With a database it opens TextLoginActivity, both with no login type and
 * with LOGIN_LOGIN, and LocusLoginActivity with LOGIN_LOCUS. Each check boots a new
 * WelcomeActivity on the state the previous step left behind.
 */
package com.galtenex.plus.module.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.module.activity.login.ChooseLoginActivity;
import com.galtenex.plus.module.activity.login.LocusLoginActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	@Test
	public void splashOpensTheScreenTheStoredDataAsksFor() throws Exception {
		assertEquals(ChooseLoginActivity.class.getName(), screenAfterSplash());

		Global app = (Global) RuntimeEnvironment.getApplication();
		// The directory may not exist yet on a fresh install. Only the file's existence matters
		// here, so an empty file is enough.
		app.getDatabasePath("vcard.db").getParentFile().mkdirs();
		app.getDatabasePath("vcard.db").createNewFile();
		assertEquals(TextLoginActivity.class.getName(), screenAfterSplash());
		// The login type is read by the next splash, so the order of these steps matters.
		app.setLoginType(Global.LOGIN_LOGIN);
		assertEquals(TextLoginActivity.class.getName(), screenAfterSplash());
		app.setLoginType(Global.LOGIN_LOCUS);
		assertEquals(LocusLoginActivity.class.getName(), screenAfterSplash());
	}

	private static String screenAfterSplash() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Nothing may start before 2 s. The next screen has to come in the following second, which
		// pins the splash at between 2 and 3 s.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
	}
}
