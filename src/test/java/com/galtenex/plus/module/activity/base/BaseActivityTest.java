/*
 * After a text password is created, the token list opens without asking for login. For a home-key
 * broadcast and then a screen-off broadcast, each followed by stopping and restarting the list,
 * the test expects TextLoginActivity to start on return. Both cases run on the same activity
 * controller, one after the other.
 */
package com.galtenex.plus.module.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	@Test
	public void homeOrScreenOffAsksForLoginOnReturn() throws Exception {
		ActivityController<UserListActivity> list = Robolectric.buildActivity(UserListActivity.class,
				AppTestSupport.createTextPassword("abc123")).setup();
		// Lets the list's background threads finish first, so the first showing is checked only
		// after they have posted their results.
		AppTestSupport.settle();
		assertNull(shadowOf(list.get()).getNextStartedActivity());

		// Carries the "reason" extra that the close-system-dialogs broadcast uses for a home-key
		// press.
		Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		for (Intent leave : new Intent[] { home, new Intent(Intent.ACTION_SCREEN_OFF) }) {
			// The broadcast is sent before the pause and stop, which is the order these happen in
			// on a device.
			RuntimeEnvironment.getApplication().sendBroadcast(leave);
			list.pause().stop();
			AppTestSupport.settle();
			list.restart().start().resume();
			assertEquals(TextLoginActivity.class.getName(),
					shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
