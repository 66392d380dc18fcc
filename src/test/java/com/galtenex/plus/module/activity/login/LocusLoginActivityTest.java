/*
 * Exercises the gesture login screen that the splash opens once a gesture password has been set.
 * Each test starts from a fresh install, sets PATTERN through LocusSetActivityTest.createGesture,
 * launches the splash again and builds the login screen from the intent the splash started. The
 * tests then draw on that screen's locus view. They cover the right pattern, the countdown of
 * wrong ones with its one-minute lock and final data wipe, and the round trip through the
 * forget-password screen.
 */
package com.galtenex.plus.module.activity.login;

import static com.galtenex.plus.AppTestSupport.drawPattern;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.module.activity.ForgetPasswordActivity;
import com.galtenex.plus.module.activity.WelcomeActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocusLoginActivityTest {
	/**
	 * Dot indices handed to drawPattern, in drawing order; the same string sets the gesture and
	 * later unlocks it, so the right-pattern test depends on both uses matching.
	 */
	private static final String PATTERN = "0258";

	private LocusLoginActivity screen;
	private View lpv;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		// createGesture returns the intent the set screen started; checking that it targets the
		// token list proves the gesture and its data were saved before the app is relaunched.
		assertEquals(UserListActivity.class.getName(), LocusSetActivityTest.createGesture(PATTERN).getComponent().getClassName());
		// the next start: the splash finds the data and opens the gesture login
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The splash starts its next screen from a delayed post, so the main looper is run through
		// three seconds of virtual time before the started intent is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LocusLoginActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(LocusLoginActivity.class, intent).setup().get();
		lpv = screen.findViewById(R.id.locusView);
	}

	@Test
	public void rightPatternOpensTokenList() throws Exception {
		drawPattern(lpv, PATTERN);

		// isLoginSuccess is a static flag on the list activity that the login screen sets on
		// success.
		assertTrue(UserListActivity.isLoginSuccess);
		assertEquals(UserListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPatternsCountDownLockForAMinuteAndWipe() throws Exception {
		// Five wrong patterns are allowed. Each one lowers the remaining count shown here: 4 after
		// the first, 2 after the third (which also shows a dialog and locks), 1 after the fourth,
		// and the fifth asks to wipe.
		TextView message = (TextView) screen.findViewById(R.id.pwd_message);
		drawPattern(lpv, "0124");
		assertEquals(screen.getString(R.string.MESSAGE_FAILED_PASSWORD, 4), message.getText().toString());
		drawPattern(lpv, "0124");
		drawPattern(lpv, "0124");
		assertEquals(screen.getString(R.string.MESSAGE_FAILED_PASSWORD, 2), message.getText().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// locked: a pattern, even the right one, is not taken
		drawPattern(lpv, PATTERN);
		// No started activity means the correct pattern drawn during the lock was ignored rather
		// than accepted.
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Advancing the main looper one minute of virtual time ends the lock, so the next pattern
		// is counted again.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		drawPattern(lpv, "0124");
		assertEquals(screen.getString(R.string.MESSAGE_FAILED_PASSWORD, 1), message.getText().toString());
		// Waits out the lock again so the fifth wrong pattern is taken and raises the wipe dialog.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		drawPattern(lpv, "0124");

		AlertDialog wipe = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.MESSAGE_REMOVE_DATA), shadowOf(wipe).getMessage().toString());
		wipe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the wipe that the dialog's positive button posts run before its results are
		// checked.
		ShadowLooper.idleMainLooper();
		// After the wipe the database file is gone, the login type is reset to an empty string,
		// and the app returns to choosing a login method, as on a fresh install.
		assertFalse(screen.getDatabasePath("vcard.db").exists());
		assertEquals("", ((Global) screen.getApplication()).getLoginType());
		assertEquals(ChooseLoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forgetOpensForgetPasswordWhoseCancelReturnsHere() {
		// The forget link leaves the login screen. Cancelling the forget screen must start the
		// gesture login again, not some other screen.
		screen.findViewById(R.id.forget).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());

		Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
		forget.findViewById(R.id.forget_cancel).performClick();
		assertEquals(LocusLoginActivity.class.getName(),
				shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
	}
}
