/*
 * Sets a text password on a fresh install, starts the app again through the welcome splash and
 * follows the login screen's reset link to ForgetPasswordActivity. The two tests then press that
 * screen's two buttons. Confirming must delete vcard.db, empty the stored login type and open
 * ChooseLoginActivity. Cancelling must finish the screen, keep vcard.db and go back to
 * TextLoginActivity.
 */
package com.galtenex.plus.module.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.module.activity.login.ChooseLoginActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
	private ForgetPasswordActivity screen;

	/** Set a text password, then at the next start open "forgot password" from the login screen. */
	@Before
	public void setUp() throws Exception {
		// Static state left by an earlier test in the same sandbox would otherwise change which
		// screen the splash opens.
		AppTestSupport.freshInstall();
		// Creating the password leaves vcard.db in place, so the splash below opens
		// TextLoginActivity instead of ChooseLoginActivity. The returned intent is not needed.
		AppTestSupport.createTextPassword("abc123");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The splash starts its next screen only after 3 s of main-looper time.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Activity login = Robolectric.buildActivity(TextLoginActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.reset_pwd).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// Checks that the reset link leads here before the screen under test is built from that
		// same intent.
		assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
	}

	@Test
	public void confirmWipesDataAndOpensChooseLogin() {
		screen.findViewById(R.id.forget_comfirm).performClick();

		// With vcard.db gone, the next start goes to ChooseLoginActivity, as WelcomeActivityTest
		// shows for a fresh install.
		assertFalse(screen.getDatabasePath("vcard.db").exists());
		assertEquals("", ((Global) screen.getApplication()).getLoginType());
		assertEquals(ChooseLoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelReturnsToLogin() {
		screen.findViewById(R.id.forget_cancel).performClick();

		assertTrue(screen.isFinishing());
		// Cancelling keeps the stored data, so the password set up above still applies.
		assertTrue(screen.getDatabasePath("vcard.db").exists());
		assertEquals(TextLoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
