/*
 * Holds the attempt-limit tests and the helpers shared by the other settings tests. The helpers
 * run a first install with a text password and open screens from the token list's drawer. Each
 * started screen is built from the intent the previous screen fired. They also simulate an app
 * restart, confirm dialogs, and compare a token's shown code with a TOTP computed here.
 * Robolectric runs the app on the main looper, so after clicks the tests idle it, sometimes
 * advancing its clock, to let posted and delayed work run. Two limits are tested: how many wrong
 * passwords wipe the data, and how many lock the login for a time.
 */
package com.galtenex.plus.module.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.module.activity.WelcomeActivity;
import com.galtenex.plus.module.activity.login.ChooseLoginActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	@Test
	public void attemptLimitsAreStoredShownAndApplyAtLogin() throws Exception {
		ActivityController<UserListActivity> list = openTokenList("abc123");
		SettingActivity settings = openFromDrawer(list, 1, SettingActivity.class);
		// Defaults on a first run: the wipe count is 5 and the lock count is 3.
		assertEquals("5 attempts", text(settings, R.id.tv_lockpwdmaxnum));
		assertEquals("3 attempts", text(settings, R.id.tv_startlockpwdmaxnum));

		// wipe after 3: the lock count (3) is lowered below it
		settings.findViewById(R.id.layout_lockpwdmaxnum).performClick();
		// Picks 3 on the wipe-count screen.
		next(settings, LockPwdMaxNumActivity.class).findViewById(R.id.layout_attempts3).performClick();
		// Lets the settings screen refresh its labels after the choice.
		ShadowLooper.idleMainLooper();
		assertEquals("3 attempts", text(settings, R.id.tv_lockpwdmaxnum));
		// The lock count drops from 3 to 2, one below the new wipe count of 3.
		assertEquals("2 attempts", text(settings, R.id.tv_startlockpwdmaxnum));

		// counts at or above the wipe count are not offered; lock after 1
		settings.findViewById(R.id.layout_startlockpwdmaxnum).performClick();
		StartLockPwdMaxNumActivity lock = next(settings, StartLockPwdMaxNumActivity.class);
		// With a wipe count of 3, option 2 is still offered while options 3 and 9 are hidden.
		assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_attempts2).getVisibility());
		assertEquals(View.GONE, lock.findViewById(R.id.layout_attempts3).getVisibility());
		assertEquals(View.GONE, lock.findViewById(R.id.layout_attempts9).getVisibility());
		lock.findViewById(R.id.layout_attempts1).performClick();
		ShadowLooper.idleMainLooper();
		// A count of one uses the singular label.
		assertEquals("1 attempt", text(settings, R.id.tv_startlockpwdmaxnum));

		// log out: the login screen locks after each wrong password and wipes at the third
		list.get().findViewById(R.id.logout_layout).performClick();
		TextLoginActivity login = next(list.get(), TextLoginActivity.class);
		// Each of the two wrong passwords locks the screen: the verify button is disabled and the
		// lock dialog shows.
		for (int wrong = 1; wrong <= 2; wrong++) {
			AppTestSupport.enterText(login, "wrong" + wrong, "");
			assertFalse(login.findViewById(R.id.verifyPwd).isEnabled());
			assertEquals(login.getString(R.string.LABEL_PWD_LOCK), message(ShadowAlertDialog.getLatestAlertDialog()));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			// Advancing the clock 61 seconds ends the lock, so the lock has run out by then.
			ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
			assertTrue(login.findViewById(R.id.verifyPwd).isEnabled());
		}
		// The database file still exists before the third attempt, so its deletion below comes
		// from that attempt.
		assertTrue(login.getDatabasePath("vcard.db").exists());
		AppTestSupport.enterText(login, "wrong3", "");
		assertEquals(login.getString(R.string.MESSAGE_REMOVE_DATA), message(ShadowAlertDialog.getLatestAlertDialog()));
		// OK on the wipe dialog deletes the database and sends the user to ChooseLoginActivity.
		confirm();
		assertFalse(login.getDatabasePath("vcard.db").exists());
		assertEquals(ChooseLoginActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noLockCountNeverLocksTheLogin() throws Exception {
		ActivityController<UserListActivity> list = openTokenList("abc123");
		SettingActivity settings = openFromDrawer(list, 1, SettingActivity.class);
		settings.findViewById(R.id.layout_startlockpwdmaxnum).performClick();
		// Option 0 means no lock count, and the settings label then reads LABEL_NONE.
		next(settings, StartLockPwdMaxNumActivity.class).findViewById(R.id.layout_attempts0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(settings.getString(R.string.LABEL_NONE), text(settings, R.id.tv_startlockpwdmaxnum));

		list.get().findViewById(R.id.logout_layout).performClick();
		TextLoginActivity login = next(list.get(), TextLoginActivity.class);
		AppTestSupport.enterText(login, "wrong1", "");
		// With no lock count, the verify button stays enabled after a wrong password, and the
		// message is formatted with 4.
		assertTrue(login.findViewById(R.id.verifyPwd).isEnabled());
		assertEquals(String.format(login.getString(R.string.MESSAGE_FAILED_PASSWORD), 4), text(login, R.id.pwd_message));
	}

	/**
	 * Reads the text of a dialog the app showed; the cast requires an android.app.AlertDialog.
	 */
	private static String message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	/** First run with a text password and the tokens (otpauth URLs) stored as a scan stores them; the token list. */
	static ActivityController<UserListActivity> openTokenList(String password, String... urls) throws Exception {
		// The password is set as on a first run, but the list is built from the returned intent
		// only after the tokens are added, so it loads them.
		Intent intent = AppTestSupport.createTextPassword(password);
		// A plain activity is started only to serve as the context that addToken is given.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		for (String url : urls) {
			AppTestSupport.addToken(host, url);
		}
		return showTokenList(intent);
	}

	/**
	 * Builds the token list from an intent a login screen started.
	 */
	static ActivityController<UserListActivity> showTokenList(Intent intent) throws Exception {
		ActivityController<UserListActivity> list = Robolectric.buildActivity(UserListActivity.class, intent).setup();
		AppTestSupport.settle();
		// Settles background work, then advances the looper one second and settles again so that
		// delayed work also runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppTestSupport.settle();
		return list;
	}

	/** Clicks a row of the token list's drawer menu and opens the screen it starts; the list stops behind it. */
	static <T extends Activity> T openFromDrawer(ActivityController<UserListActivity> list, int row, Class<T> screen) {
		ListView menu = (ListView) list.get().findViewById(R.id.lv_settting);
		// performItemClick is given the row index as both the position and the id.
		menu.performItemClick(menu.getChildAt(row), row, row);
		// Pausing and stopping the list mirrors it being covered by the new screen; callers may
		// later restart it.
		list.pause().stop();
		return next(list.get(), screen);
	}

	/** Drawer, settings, change password, then the given row (text or gesture password). */
	static <T extends Activity> T openPasswordSetting(ActivityController<UserListActivity> list, int row, Class<T> screen) {
		SettingActivity settings = openFromDrawer(list, 1, SettingActivity.class);
		settings.findViewById(R.id.layout_changepwd).performClick();
		ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);
		// row is a view id on the change-password screen, not a position.
		change.findViewById(row).performClick();
		return next(change, screen);
	}

	/** Builds the screen the given one started last, after checking it is the expected one. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup moves the new screen through create, start and resume so it is ready for clicks.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The app starts again (a new process, its files kept): the splash leads to the login screen given. */
	static <T extends Activity> T restartAt(Class<T> loginScreen) throws Exception {
		// Resets the app as a new process would, while the stored password and tokens are expected
		// to remain.
		AppTestSupport.freshInstall();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances three seconds so the splash makes its delayed move to the login screen.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		return next(welcome, loginScreen);
	}

	/** Clicks OK on the dialog shown last and lets its handler run. */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the OK handler posted.
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Asserts the first token of the grid shows the RFC 6238 code (HMAC-SHA1, 6 digits) of the secret. */
	static void assertShowsCode(UserListActivity list, String secret, int period) throws Exception {
		// Times taken before and after let the check pass even when the period boundary falls
		// while the grid refreshes.
		long before = System.currentTimeMillis();
		// Gives the list 200 ms to fill in its codes.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		String code = ((TextView) ((GridView) list.findViewById(R.id.usergrid)).getChildAt(0).findViewById(R.id.otptxt))
				.getText().toString();
		long after = System.currentTimeMillis();
		// The shown code is the failure message, so a mismatch shows what was displayed.
		assertTrue(code, code.equals(totp(secret, period, before)) || code.equals(totp(secret, period, after)));
	}

	private static String totp(String secret, int period, long millis) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		// Each character of the secret becomes one key byte under ISO-8859-1.
		mac.init(new SecretKeySpec(secret.getBytes("ISO-8859-1"), "HmacSHA1"));
		// The counter is the number of whole periods since the epoch as 8 big-endian bytes; for
		// example, millis 59000 with period 30 gives 59000/1000/30 = 1.
		byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 1000 / period).array());
		// The low 4 bits of the last byte pick an offset from 0 to 15; with a 20-byte SHA-1
		// result, offset 15 still reads bytes 15 to 18.
		int o = h[h.length - 1] & 0xf;
		// The four bytes from the offset form one int, and masking the first with 0x7f clears the
		// sign bit, leaving a value of 31 bits.
		int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
		// Keeps the last six decimal digits, padded with zeros; for example, 1234 becomes
		// "001234".
		return String.format("%06d", bin % 1000000);
	}
}
