/*
 * Checks that the list style chosen from drawer row 0 changes how the token list shows tokens.
 * They appear as a grid by default, as a list after the list style is chosen, and as a grid again
 * after the square style is chosen. The token list is stopped while the style screen is open, then
 * restarted and resumed on the same instance, where its views are checked.
 */
package com.galtenex.plus.module.activity.setting;

import static com.galtenex.plus.module.activity.setting.SettingActivityTest.openFromDrawer;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.openTokenList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.widget.NavigationBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListStyleActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	@Test
	public void chosenStyleShowsOnReturnToTheTokenList() throws Exception {
		ActivityController<UserListActivity> list = openTokenList("abc123");
		UserListActivity tokens = list.get();
		assertEquals(View.VISIBLE, tokens.findViewById(R.id.usergrid).getVisibility());
		assertEquals(View.GONE, tokens.findViewById(R.id.userlist).getVisibility());

		ListStyleActivity style = openFromDrawer(list, 0, ListStyleActivity.class);
		style.findViewById(R.id.layout_list).performClick();
		// Choosing the list style clears the square option's background mark.
		assertNull(style.findViewById(R.id.iv_square).getBackground());
		((NavigationBar) style.findViewById(R.id.navigation_layout)).getLeftLayout().performClick();
		// The left button of the navigation bar finishes the style screen.
		assertTrue(style.isFinishing());
		// The stopped token list is restarted and resumed as on a return; the visibility checks
		// then run on the same activity instance.
		list.restart().resume();

		assertEquals(View.VISIBLE, tokens.findViewById(R.id.userlist).getVisibility());
		assertEquals(View.GONE, tokens.findViewById(R.id.usergrid).getVisibility());

		style = openFromDrawer(list, 0, ListStyleActivity.class);
		// The reopened screen marks the list option, so the earlier choice was stored.
		assertNotNull(style.findViewById(R.id.iv_list).getBackground());
		style.findViewById(R.id.layout_square).performClick();
		// There is no back click here: the row click alone stores the style, as the grid check
		// after the restart shows.
		list.restart().resume();
		assertEquals(View.VISIBLE, tokens.findViewById(R.id.usergrid).getVisibility());
		assertEquals(View.GONE, tokens.findViewById(R.id.userlist).getVisibility());
	}
}
