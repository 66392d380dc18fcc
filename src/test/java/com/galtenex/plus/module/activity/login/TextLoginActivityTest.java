/*
 * Exercises the text-password login screen, both on a first run, where the password is chosen and
 * confirmed, and on later runs, where it is checked. openFromStart drives the splash (and
 * choose-login when no password exists) to the login screen, and enterText fills the password and
 * confirm fields and submits. Tests cover the input rules and their messages, creation of the
 * data, the countdown of wrong passwords with its timed lock and wipe, the back key after a Home
 * press, and confirming an untouched field after the lock.
 */
package com.galtenex.plus.module.activity.login;

import static com.galtenex.plus.AppTestSupport.enterText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.module.activity.WelcomeActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TextLoginActivityTest {
	private static final String PASSWORD = "abc123";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	/** The screen the app opens next from the splash (and, on a fresh install, from choose-login). */
	static TextLoginActivity openFromStart() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		// A fresh install goes through choose-login, where index_login picks the text password;
		// once a password exists the splash opens the login screen directly. This branch covers
		// both.
		if (ChooseLoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
			Activity choose = Robolectric.buildActivity(ChooseLoginActivity.class, intent).setup().get();
			choose.findViewById(R.id.index_login).performClick();
			intent = shadowOf(choose).getNextStartedActivity();
		}
		assertEquals(TextLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TextLoginActivity.class, intent).setup().get();
	}

	@Test
	public void firstRunRulesShowTheirMessages() throws Exception {
		TextLoginActivity screen = openFromStart();
		TextView message = (TextView) screen.findViewById(R.id.pwd_message);
		// Each row holds the password, its confirmation and the expected message. In order: empty,
		// four characters (too short), 21 characters (too long), letters only (character rule),
		// and two valid but different entries (mismatch).
		String[][] cases = {
				{ "", "", screen.getString(R.string.MESSAGE_PASSWORD_NULL) },
				{ "ab12", "ab12", screen.getString(R.string.MESSAGE_PASSWORD_TOO_SHORT) },
				{ "abc123abc123abc123abc", "abc123abc123abc123abc", screen.getString(R.string.MESSAGE_PASSWORD_TOO_LONG) },
				{ "abcdefg", "abcdefg", screen.getString(R.string.MESSAGE_PASSWORD_CHARACTER) },
				{ PASSWORD, "abc124", screen.getString(R.string.MESSAGE_LOGIN_RESET_ERROR) } };
		for (String[] c : cases) {
			enterText(screen, c[0], c[1]);
			assertEquals(c[2], message.getText().toString());
		}
		// None of the rejected entries created the database or left the screen.
		assertFalse(screen.getDatabasePath("vcard.db").exists());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void firstRunGoodPasswordTwiceCreatesDataAndOpensList() throws Exception {
		TextLoginActivity screen = openFromStart();
		enterText(screen, PASSWORD, PASSWORD);

		// The first run stores a hash of the password and a wrapped copy of it in the
		// client_preferences file under the keys as spelled here.
		SharedPreferences prefs = screen.getSharedPreferences("client_preferences", Activity.MODE_PRIVATE);
		assertFalse(prefs.getString("password_hash", "").isEmpty());
		assertFalse(prefs.getString("password_encrpyt", "").isEmpty());
		assertTrue(screen.getDatabasePath("vcard.db").exists());
		assertEquals(Global.LOGIN_LOGIN, ((Global) screen.getApplication()).getLoginType());
		assertEquals(UserListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rightPasswordOpensList() throws Exception {
		// With a password already created, the splash goes straight to the login screen and only
		// the password field is filled, hence the empty confirmation.
		AppTestSupport.createTextPassword(PASSWORD);
		TextLoginActivity screen = openFromStart();
		enterText(screen, PASSWORD, "");

		assertTrue(UserListActivity.isLoginSuccess);
		assertEquals(UserListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordsCountDownLockForAMinuteAndWipe() throws Exception {
		AppTestSupport.createTextPassword(PASSWORD);
		TextLoginActivity screen = openFromStart();
		TextView message = (TextView) screen.findViewById(R.id.pwd_message);
		TextView lockTime = (TextView) screen.findViewById(R.id.lock_time);
		View verify = screen.findViewById(R.id.verifyPwd);

		enterText(screen, "wrong1", "");
		assertEquals(screen.getString(R.string.MESSAGE_FAILED_PASSWORD, 4), message.getText().toString());
		enterText(screen, "wrong1", "");
		// Two failures do not lock yet; the lock starts with the third.
		assertTrue(verify.isEnabled());
		enterText(screen, "wrong1", "");
		assertEquals(screen.getString(R.string.MESSAGE_FAILED_PASSWORD, 2), message.getText().toString());
		// locked for a minute, with the countdown
		assertFalse(verify.isEnabled());
		assertFalse(screen.findViewById(R.id.password).isEnabled());
		assertEquals(View.VISIBLE, lockTime.getVisibility());
		// the countdown reads the wall clock, which moves on while the test runs: 60, or 59 on a slow run
		assertTrue(lockTime.getText().toString().matches(Pattern.quote(screen.getString(R.string.LABEL_LEFT_SECOND))
				+ "(60|59)" + Pattern.quote(screen.getString(R.string.second))));
		// Still locked at 59 seconds and unlocked at 60, so the lock lasts one minute of
		// main-looper time and hides the countdown again when it ends.
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertFalse(verify.isEnabled());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(verify.isEnabled());
		assertEquals(View.INVISIBLE, lockTime.getVisibility());

		enterText(screen, "wrong1", "");
		assertEquals(screen.getString(R.string.MESSAGE_FAILED_PASSWORD, 1), message.getText().toString());
		// Advances a minute so that any lock from the fourth failure has ended before the fifth
		// entry is submitted.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		enterText(screen, "wrong1", "");
		// the fifth: the data is deleted
		AlertDialog wipe = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.MESSAGE_REMOVE_DATA), shadowOf(wipe).getMessage().toString());
		wipe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(screen.getDatabasePath("vcard.db").exists());
		assertEquals("", ((Global) screen.getApplication()).getLoginType());
		assertEquals(ChooseLoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheLoginAfterHomeLeavesTheAppInTheSessionThePasswordWasSet() throws Exception {
		TextLoginActivity first = openFromStart();
		enterText(first, PASSWORD, PASSWORD);
		ActivityController<UserListActivity> list = Robolectric.buildActivity(UserListActivity.class,
				shadowOf(first).getNextStartedActivity()).setup();
		AppTestSupport.settle();

		// Sends the broadcast Android issues on a Home press before pausing and stopping the list,
		// so the list sees the app leave through Home.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		list.pause().stop();
		AppTestSupport.settle();
		// Bringing the list back starts the login screen again; it is built from that intent.
		list.restart().start().resume();
		TextLoginActivity login = Robolectric.buildActivity(TextLoginActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().get();
		// The back key on that login screen must finish the list underneath too, so the app is
		// left rather than the list shown unlocked.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(list.get().isFinishing());
	}

	@Test
	public void confirmWithTheFieldUntouchedAfterTheLockAsksForThePassword() throws Exception {
		AppTestSupport.createTextPassword(PASSWORD);
		TextLoginActivity screen = openFromStart();
		for (int i = 0; i < 3; i++) {
			enterText(screen, "wrong1", "");
		}
		// Clearing focus leaves the password field untouched when the lock ends; confirming then
		// must ask for a password instead of reusing an old entry.
		shadowOf(screen).setCurrentFocus(null);
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);

		screen.findViewById(R.id.verifyPwd).performClick();
		assertEquals(screen.getString(R.string.MESSAGE_PASSWORD_NULL),
				((TextView) screen.findViewById(R.id.pwd_message)).getText().toString());
	}
}
