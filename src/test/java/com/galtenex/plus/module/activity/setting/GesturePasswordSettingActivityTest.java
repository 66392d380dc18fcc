/*
 * Tests switching the login method between a text password and a drawn pattern. The first test
 * switches from text to gesture: it checks the old password, draws the new pattern twice, and
 * restarts to log in with the pattern. It then switches back to text: it checks the old pattern
 * and restarts again. Each time the old secret is refused and the token codes stay the same. The
 * second test adds a token row the current password cannot decrypt, then checks that setting a
 * pattern fails with a toast while the text password and the codes remain.
 */
package com.galtenex.plus.module.activity.setting;

import static com.galtenex.plus.AppTestSupport.drawPattern;
import static com.galtenex.plus.AppTestSupport.enterText;
import static com.galtenex.plus.module.activity.setting.CharactersPasswordSettingActivityTest.BANK;
import static com.galtenex.plus.module.activity.setting.CharactersPasswordSettingActivityTest.SECRET;
import static com.galtenex.plus.module.activity.setting.CharactersPasswordSettingActivityTest.SHOP;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.assertShowsCode;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.confirm;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.next;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.openPasswordSetting;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.openTokenList;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.restartAt;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.showTokenList;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.module.activity.login.LocusLoginActivity;
import com.galtenex.plus.module.activity.login.LocusSetActivity;
import com.galtenex.plus.module.activity.login.OldLocusLoginActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.vccard.algorithm.AES256Concrete;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordSettingActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	@Test
	public void switchToGestureAndBackToTextChecksTheOldPasswordAndKeepsTheCodes() throws Exception {
		// text -> gesture: the old text password is checked, then the new pattern is drawn twice
		ActivityController<UserListActivity> list = openTokenList("abc123", BANK, SHOP);
		// The gesture row of the change-password screen opens the gesture setting.
		GesturePasswordSettingActivity gesture = openPasswordSetting(list, R.id.layout_gesturespassword,
				GesturePasswordSettingActivity.class);
		// Turning the gesture switch on first asks for the current text password on a
		// TextLoginActivity.
		gesture.findViewById(R.id.switch_gesturepwd).performClick();
		TextLoginActivity old = next(gesture, TextLoginActivity.class);
		// A wrong old password shows the failure message, and no next screen is built.
		enterText(old, "abc124", "");
		assertEquals(old.getString(R.string.MESSAGE_OLD_PASSWORD_FAILD), text(old, R.id.pwd_message));
		enterText(old, "abc123", "");
		// Once the old password passes, the pattern is set on a LocusSetActivity.
		LocusSetActivity set = next(old, LocusSetActivity.class);
		// The first drawing records the pattern and the second, identical one confirms it; the
		// same string must be passed both times.
		drawPattern(set.findViewById(R.id.locusView), "0124");
		drawPattern(set.findViewById(R.id.locusView), "0124");
		// The new pattern takes effect after OK on the dialog, which returns to settings.
		confirm();
		assertEquals(SettingActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		// With a pattern set, the restarted splash leads to the pattern login rather than the text
		// one.
		LocusLoginActivity login = restartAt(LocusLoginActivity.class);
		// A different pattern fails with the same remaining-attempts message the text login uses,
		// formatted with 4.
		drawPattern(login.findViewById(R.id.locusView), "0125");
		assertEquals(String.format(login.getString(R.string.MESSAGE_FAILED_PASSWORD), 4), text(login, R.id.pwd_message));
		drawPattern(login.findViewById(R.id.locusView), "0124");
		// list now refers to the new token list, so the next step opens settings from the
		// logged-in screen.
		list = showTokenList(nextIntent(login));
		assertShowsCode(list.get(), SECRET, 30);

		// gesture -> text: the old pattern is checked, then the new text password is set
		CharactersPasswordSettingActivity characters = openPasswordSetting(list, R.id.layout_characterspassword,
				CharactersPasswordSettingActivity.class);
		// Turning the text switch on first asks for the current pattern on an
		// OldLocusLoginActivity.
		characters.findViewById(R.id.switch_characterspwd).performClick();
		OldLocusLoginActivity oldGesture = next(characters, OldLocusLoginActivity.class);
		drawPattern(oldGesture.findViewById(R.id.locusView), "0125");
		// On this screen the failure message appears in the lock_time view, not in pwd_message.
		assertEquals(oldGesture.getString(R.string.MESSAGE_OLD_PASSWORD_FAILD), text(oldGesture, R.id.lock_time));
		drawPattern(oldGesture.findViewById(R.id.locusView), "0124");
		TextLoginActivity setText = next(oldGesture, TextLoginActivity.class);
		// The new text password and its confirmation are entered, and then the dialog is
		// confirmed.
		enterText(setText, "xyz789", "xyz789");
		confirm();

		// With a text password again, the restart leads to the text login.
		TextLoginActivity textLogin = restartAt(TextLoginActivity.class);
		// The old pattern string typed as a password is refused.
		enterText(textLogin, "0124", "");
		assertEquals(String.format(textLogin.getString(R.string.MESSAGE_FAILED_PASSWORD), 4), text(textLogin, R.id.pwd_message));
		enterText(textLogin, "xyz789", "");
		assertShowsCode(showTokenList(nextIntent(textLogin)).get(), SECRET, 30);
	}

	@Test
	public void gestureThatCannotReencryptEveryTokenKeepsTheTextPasswordAndCodes() throws Exception {
		// One token is added with the current password, so the inserted row is the only one that
		// cannot be re-encrypted.
		ActivityController<UserListActivity> list = openTokenList("abc123", BANK);
		// a second token whose seed is under another key than this password's
		ContentValues row = new ContentValues();
		row.put("column1", "other");
		// The seed is stored as Base64 text of the encrypted bytes, the String form the seed
		// column holds.
		row.put("column4", new String(Base64.encode(new AES256Concrete().encode("seed".getBytes(), new byte[32]))));
		// The row is written straight into the Cards table, not through the scan path.
		SqlcipherDBOp.getInstance(list.get()).insert("Cards", row);
		GesturePasswordSettingActivity gesture = openPasswordSetting(list, R.id.layout_gesturespassword,
				GesturePasswordSettingActivity.class);
		gesture.findViewById(R.id.switch_gesturepwd).performClick();
		TextLoginActivity old = next(gesture, TextLoginActivity.class);
		enterText(old, "abc123", "");
		LocusSetActivity set = next(old, LocusSetActivity.class);
		drawPattern(set.findViewById(R.id.locusView), "0124");
		drawPattern(set.findViewById(R.id.locusView), "0124");
		// The failure shows as a toast; no dialog is confirmed, and the restart below checks that
		// nothing changed.
		assertEquals(set.getString(R.string.locus_set_failed), ShadowToast.getTextOfLatestToast());

		TextLoginActivity login = restartAt(TextLoginActivity.class);
		// The restart still reaches the text login and the old password works, so the switch to
		// gesture did not take effect.
		enterText(login, "abc123", "");
		// The first token still shows its code, so its seed is still readable with the old
		// password.
		assertShowsCode(showTokenList(nextIntent(login)).get(), SECRET, 30);
	}

	/**
	 * Asserts that the login screen started the token list, and returns that intent so the list
	 * can be built from it.
	 */
	private static Intent nextIntent(Activity login) {
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
