/*
 * Tests changing the text password. The old password is checked first, and the new one is entered
 * twice and confirmed. After a simulated restart only the new password opens the tokens, and their
 * codes stay the same. A second test inserts a token row that the current password cannot decrypt,
 * then checks that the change fails and leaves the stored seeds and the password as they were.
 * Rows are read straight from the Cards table through SqlcipherDBOp, and screens are reached with
 * the helpers of SettingActivityTest.
 */
package com.galtenex.plus.module.activity.setting;

import static com.galtenex.plus.module.activity.setting.SettingActivityTest.assertShowsCode;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.confirm;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.next;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.openPasswordSetting;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.openTokenList;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.restartAt;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.showTokenList;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.module.activity.login.OldTextLoginActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.vccard.algorithm.AES256Concrete;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CharactersPasswordSettingActivityTest {
	/** Secret "12345678901234567890" (RFC 6238), 30 s period. */
	static final String BANK = "otpauth://totp/Bank:alice?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&period=30";
	/**
	 * The raw secret the codes are checked against; assertShowsCode reads only the first grid
	 * tile, so this token is expected to be shown first.
	 */
	static final String SECRET = "12345678901234567890";
	/** Another issuer's token for the same account: both are stored under the serial "alice". */
	static final String SHOP = "otpauth://totp/Shop:alice?secret=JBFHX9CSUMMI2IFV&period=30";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	@Test
	public void changedPasswordChecksTheOldOneKeepsTheCodesAndLogsNoTokenInfo() throws Exception {
		ActivityController<UserListActivity> list = openTokenList("abc123", BANK, SHOP);
		// Sets a baseline: before the change the first tile already shows the expected code.
		assertShowsCode(list.get(), SECRET, 30);
		CharactersPasswordSettingActivity characters = openPasswordSetting(list, R.id.layout_characterspassword,
				CharactersPasswordSettingActivity.class);

		characters.findViewById(R.id.layout_modifypassword).performClick();
		OldTextLoginActivity old = next(characters, OldTextLoginActivity.class);
		// The second argument fills the confirmation field; it is left empty on screens that ask
		// for the password once.
		AppTestSupport.enterText(old, "abc124", "");
		// A wrong old password keeps the user on this screen with the failure message, and no next
		// screen is built.
		assertEquals(old.getString(R.string.MESSAGE_OLD_PASSWORD_FAILD), text(old, R.id.pwd_message));
		AppTestSupport.enterText(old, "abc123", "");
		TextLoginActivity set = next(old, TextLoginActivity.class);
		// The row's column6 value is captured before the new password is saved, so the log scan
		// below can search for it.
		String info = stored("column6", "alice");
		// Clears the captured log so that only lines written while the new password is saved get
		// scanned.
		ShadowLog.reset();
		AppTestSupport.enterText(set, "xyz789", "xyz789");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// The failure message names the tag and text of the log line that contains the stored
			// value.
			assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(info));
		}
		// The change takes effect only after OK on the confirmation dialog, which then leads back
		// to settings.
		confirm();
		assertEquals(SettingActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		// the app starts again: the old password is refused, the new one opens the tokens with the same codes
		TextLoginActivity login = restartAt(TextLoginActivity.class);
		// After the restart the old password is refused; the message is formatted with 4 after
		// this single failure under the default limits.
		AppTestSupport.enterText(login, "abc123", "");
		assertEquals(String.format(login.getString(R.string.MESSAGE_FAILED_PASSWORD), 4), text(login, R.id.pwd_message));
		AppTestSupport.enterText(login, "xyz789", "");
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
		// The restarted list still shows the same code, so the seeds were re-encrypted under the
		// new password rather than lost.
		assertShowsCode(showTokenList(intent).get(), SECRET, 30);
	}

	@Test
	public void aChangeThatCannotReEncryptEveryTokenKeepsTheOldPasswordAndSeeds() throws Exception {
		// Only one token is added through the app, so the row inserted below is the one that
		// fails.
		ActivityController<UserListActivity> list = openTokenList("abc123", BANK);
		// a second token whose seed is under another key: it fails after the first one is re-encrypted
		ContentValues other = new ContentValues();
		// Only the serial and seed columns are filled; the other columns of the row stay unset.
		other.put("column1", "bob");
		// The seed is stored as Base64 text of the encrypted bytes, the same String form that
		// stored() reads back from column4.
		other.put("column4", new String(Base64.encode(new AES256Concrete().encode("{}".getBytes(), new byte[32]))));
		SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication()).insert("Cards", other);
		// The first token's seed is recorded before the attempt so it can be compared after the
		// failure.
		String seed = stored("column4", "alice");
		CharactersPasswordSettingActivity characters = openPasswordSetting(list, R.id.layout_characterspassword,
				CharactersPasswordSettingActivity.class);
		characters.findViewById(R.id.layout_modifypassword).performClick();
		OldTextLoginActivity old = next(characters, OldTextLoginActivity.class);
		AppTestSupport.enterText(old, "abc123", "");
		TextLoginActivity set = next(old, TextLoginActivity.class);
		AppTestSupport.enterText(set, "xyz789", "xyz789");
		// The failed re-encryption is reported on the new-password screen with the old-password
		// failure message.
		assertEquals(set.getString(R.string.MESSAGE_OLD_PASSWORD_FAILD), text(set, R.id.pwd_message));

		// The seed must be unchanged, so the first token, already re-encrypted, does not stay
		// under the new password.
		assertEquals(seed, stored("column4", "alice"));
		TextLoginActivity login = restartAt(TextLoginActivity.class);
		// After a restart the old password still opens the token list, so the password itself was
		// not replaced.
		AppTestSupport.enterText(login, "abc123", "");
		assertEquals(UserListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** A column of the stored token with the given column1. */
	private static String stored(String column, String column1) throws Exception {
		// The value is bound as a parameter, but the column name is pasted into the SQL, so it
		// must name a real column of Cards.
		Cursor c = SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication())
				.query("select " + column + " from Cards where column1 = ?", new String[] { column1 });
		// Assumes a matching row exists; with none, moveToFirst returns false and getString fails.
		c.moveToFirst();
		String value = c.getString(0);
		// The cursor is closed before returning; only the String read from it is kept.
		c.close();
		return value;
	}
}
