/*
 * Checks the about screen reached from the settings screen. It must show the version name. Its
 * contact text must carry a single clickable span whose click starts a view intent for the linked
 * address with an http scheme in front. Its email view must hold one mailto link. The test begins
 * from a first run with a text password and no tokens, and moves between screens with the shared
 * helpers of SettingActivityTest.
 */
package com.galtenex.plus.module.activity.setting;

import static com.galtenex.plus.module.activity.setting.SettingActivityTest.next;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.openFromDrawer;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.openTokenList;
import static com.galtenex.plus.module.activity.setting.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Before
	public void setUp() throws Exception {
		// Clears stored data so every test begins as a first run; a password left by an earlier
		// test would otherwise change the login flow.
		AppTestSupport.freshInstall();
	}

	@Test
	public void showsVersionNameAndContactAndEmailLinks() throws Exception {
		// Row 1 of the token list's drawer opens the settings screen.
		SettingActivity settings = openFromDrawer(openTokenList("abc123"), 1, SettingActivity.class);
		settings.findViewById(R.id.layout_about).performClick();
		AboutActivity about = next(settings, AboutActivity.class);

		assertEquals("1.0", text(about, R.id.tv_version));

		TextView contact = (TextView) about.findViewById(R.id.contact);
		Spanned terms = (Spanned) contact.getText();
		// Exactly one clickable span is expected, and it must cover only the address, not the text
		// around it.
		ClickableSpan[] link = terms.getSpans(0, terms.length(), ClickableSpan.class);
		assertEquals(1, link.length);
		assertEquals("www.vendor-b.example/tou",
				terms.subSequence(terms.getSpanStart(link[0]), terms.getSpanEnd(link[0])).toString());
		// The click must start an activity; getNextStartedActivity returns null if it started
		// none, and the next assertion then fails with a NullPointerException.
		link[0].onClick(contact);
		Intent open = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.vendor-b.example/tou", open.getDataString());

		URLSpan[] email = ((TextView) about.findViewById(R.id.email)).getUrls();
		assertEquals(1, email.length);
		assertEquals("mailto:support@vendor-b.example", email[0].getURL());
	}
}
