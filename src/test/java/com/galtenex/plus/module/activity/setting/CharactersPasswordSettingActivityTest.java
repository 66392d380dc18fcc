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
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.module.activity.login.OldTextLoginActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CharactersPasswordSettingActivityTest {
	/** Secret "12345678901234567890" (RFC 6238), 30 s period. */
	static final String BANK = "otpauth://totp/Bank:alice?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&period=30";
	static final String SECRET = "12345678901234567890";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	@Test
	public void changedPasswordChecksTheOldOneAndKeepsTheCodes() throws Exception {
		ActivityController<UserListActivity> list = openTokenList("abc123", BANK);
		assertShowsCode(list.get(), SECRET, 30);
		CharactersPasswordSettingActivity characters = openPasswordSetting(list, R.id.layout_characterspassword,
				CharactersPasswordSettingActivity.class);

		characters.findViewById(R.id.layout_modifypassword).performClick();
		OldTextLoginActivity old = next(characters, OldTextLoginActivity.class);
		AppTestSupport.enterText(old, "abc124", "");
		assertEquals(old.getString(R.string.MESSAGE_OLD_PASSWORD_FAILD), text(old, R.id.pwd_message));
		AppTestSupport.enterText(old, "abc123", "");
		TextLoginActivity set = next(old, TextLoginActivity.class);
		AppTestSupport.enterText(set, "xyz789", "xyz789");
		confirm();
		assertEquals(SettingActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		// the app starts again: the old password is refused, the new one opens the tokens with the same codes
		TextLoginActivity login = restartAt(TextLoginActivity.class);
		AppTestSupport.enterText(login, "abc123", "");
		assertEquals(String.format(login.getString(R.string.MESSAGE_FAILED_PASSWORD), 4), text(login, R.id.pwd_message));
		AppTestSupport.enterText(login, "xyz789", "");
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
		assertShowsCode(showTokenList(intent).get(), SECRET, 30);
	}
}
