/*
 * Robolectric tests that go from the token list to the detail screen of a stored token. setUp
 * installs fresh app state, creates a text password and builds a first list, whose handle
 * AppTestSupport.addToken uses to store tokens. openDetail optionally adds a token, builds a fresh
 * list, clicks its first grid item and builds the detail activity from the intent that click
 * started. The tests compare the shown code with a local TOTP computation and check the countdown
 * ring, the expiry toast, the stored and shown style, the style screen's fallback and deletion.
 * Helpers read views, a private progress field and the Cards table through SqlcipherDBOp.
 */
package com.galtenex.plus.module.fragment.tokeninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.module.activity.setting.TokenStyleActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.widget.CircleProgressBar;
import com.galtenex.plus.widget.RedToast;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The token detail page, opened by clicking the token in the list: code, expiry notice, style, delete. */
@RunWith(RobolectricTestRunner.class)
public class TokenInfoFragmentTest {
	/** The RFC 6238 test secret "12345678901234567890" in Base32. */
	private static final String URL = "otpauth://totp/Bank:alice@example.com?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&period=30";
	/**
	 * All characters are ASCII digits, so the default charset gives the same 20 bytes anywhere.
	 */
	private static final byte[] SECRET = "12345678901234567890".getBytes();

	private Intent listIntent;
	private UserListActivity firstList;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		listIntent = AppTestSupport.createTextPassword("secret1");
		firstList = Robolectric.buildActivity(UserListActivity.class, listIntent).setup().get();
		AppTestSupport.settle();
	}

	@Test
	public void detailShowsTitleSerialAndLiveCodeWithCountdown() throws Exception {
		TokenFragmentActivity detail = openDetail(URL).get();

		assertEquals("Bank", text(detail, R.id.ulitemtitle));
		assertEquals("alice@example.com", text(detail, R.id.ulitemsn));
		// before and after bracket the 150 ms idle. If a 30 s step boundary falls inside it, the
		// two times give different codes and either one is accepted.
		long before = System.currentTimeMillis();
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		long after = System.currentTimeMillis();
		String code = text(detail, R.id.otptxt);
		assertTrue(code, code.equals(totp("HmacSHA1", before)) || code.equals(totp("HmacSHA1", after)));
		// the ring has turned through the part of the 30 s period that has run (degrees)
		float off = Math.abs(progress(detail) - (after % 30000L) * 360f / 30000f);
		// The min wraps around the circle: a ring at 359 with 1 expected gives off 358 but a
		// distance of 2. The 6-degree tolerance is 500 ms of the period.
		assertTrue(progress(detail) + " at " + after, Math.min(off, 360 - off) <= 6);
		// No expiry is stored for this token, so no notice toast is expected.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void smTokenShowsItsHmacSm3Code() throws Exception {
		TokenFragmentActivity detail = openDetail(URL + "&algorithm=sm").get();

		long before = System.currentTimeMillis();
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		String code = text(detail, R.id.otptxt);
		// With algorithm=sm the expected code is computed with HMACSM3 from the BouncyCastle
		// provider.
		assertTrue(code, code.equals(totp("HMACSM3", before)) || code.equals(totp("HMACSM3", System.currentTimeMillis())));
	}

	@Test
	public void tokenNearItsExpiryShowsTheRedNotice() throws Exception {
		// Stored here, and openDetail gets null below, so the expiry is set on the only stored
		// token.
		AppTestSupport.addToken(firstList, URL);
		// a scan stores no expiry: the token's end time (column8, epoch ms) is two days away
		ContentValues expiry = new ContentValues();
		expiry.put("column8", "" + (System.currentTimeMillis() + 2 * 24 * 3600 * 1000L));
		// A null where clause updates every row of Cards; here that is the single token.
		SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication()).update("Cards", expiry, null, null);

		TokenFragmentActivity detail = openDetail(null).get();

		Toast toast = ShadowToast.getLatestToast();
		assertTrue(toast instanceof RedToast);
		assertEquals(detail.getString(R.string.expirenotice), ((TextView) toast.getView().findViewById(R.id.msg)).getText().toString());
	}

	@Test
	public void styleChosenInTokenStyleIsStoredAndShownOnReturn() throws Exception {
		ActivityController<TokenFragmentActivity> controller = openDetail(URL);
		TokenFragmentActivity detail = controller.get();
		// Before any style is chosen the code is drawn black.
		assertEquals(Color.BLACK, ((TextView) detail.findViewById(R.id.otptxt)).getCurrentTextColor());

		detail.findViewById(R.id.right_layout).performClick();
		ListView menu = (ListView) detail.findViewById(R.id.lv_tokeninfo_settting);
		// Position 0 of the settings menu is expected to start TokenStyleActivity.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent styleIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(TokenStyleActivity.class.getName(), styleIntent.getComponent().getClassName());
		// Pausing and later resuming bracket the style screen as the platform would, so the detail
		// screen must pick up the new style on its resume path.
		controller.pause();
		TokenStyleActivity style = Robolectric.buildActivity(TokenStyleActivity.class, styleIntent).setup().get();
		style.findViewById(R.id.layout_list).performClick();
		style.findViewById(R.id.left_layout).performClick();
		assertTrue(style.isFinishing());
		controller.resume();
		AppTestSupport.settle();

		// The chosen style is stored as "1" in column14 of the token's row.
		assertEquals("1", column("column14"));
		assertEquals(Color.WHITE, ((TextView) detail.findViewById(R.id.otptxt)).getCurrentTextColor());
		assertNotNull(detail.findViewById(R.id.page_otpview_layout).getBackground());
	}

	@Test
	public void tokenStyleOpensOnTheDefaultStyleWhenTheDatabaseCannotBeOpened() throws Exception {
		TokenFragmentActivity detail = openDetail(URL).get();
		detail.findViewById(R.id.right_layout).performClick();
		ListView menu = (ListView) detail.findViewById(R.id.lv_tokeninfo_settting);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent styleIntent = shadowOf(detail).getNextStartedActivity();
		// a path where no database file can be opened
		SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication()).close();
		File file = RuntimeEnvironment.getApplication().getDatabasePath("vcard.db");
		// && short-circuits: mkdir only runs after a successful delete, and the assert needs both
		// to succeed.
		assertTrue(file.delete() && file.mkdir());

		TokenStyleActivity style = Robolectric.buildActivity(TokenStyleActivity.class, styleIntent).setup().get();

		// The square option is marked as selected, as the default style, and the list option is
		// not.
		assertNotNull(style.findViewById(R.id.iv_square).getBackground());
		assertNull(style.findViewById(R.id.iv_list).getBackground());
	}

	@Test
	public void deleteFromTheDetailPageRemovesTheTokenAndReturnsToTheList() throws Exception {
		TokenFragmentActivity detail = openDetail(URL).get();

		detail.findViewById(R.id.right_layout).performClick();
		detail.findViewById(R.id.layout_delete_token).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();

		// Every row of Cards is gone.
		assertEquals(0, count());
		assertTrue(detail.isFinishing());
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserListActivity.class.getName(), next.getComponent().getClassName());
		// The list is rebuilt from the intent the detail screen started, so it must show no
		// tokens.
		UserListActivity list = Robolectric.buildActivity(UserListActivity.class, next).setup().get();
		AppTestSupport.settle();
		assertTrue(list.tokenItems.isEmpty());
	}

	/**
	 * Stores the scanned token (url, when given), opens the token list again (the list shows a new token
	 * when it is next built) and clicks the token.
	 */
	private ActivityController<TokenFragmentActivity> openDetail(String url) throws Exception {
		// null skips the store for tests that have already added their token.
		if (url != null) {
			AppTestSupport.addToken(firstList, url);
		}
		UserListActivity list = Robolectric.buildActivity(UserListActivity.class, listIntent).setup().get();
		AppTestSupport.settle();
		AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.usergrid);
		// Each test stores one token, so grid child 0 is that token.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// getNextStartedActivity returns the intent recorded for the click. Robolectric does not
		// launch the detail activity, so it is built from that intent.
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(TokenFragmentActivity.class.getName(), detailIntent.getComponent().getClassName());
		ActivityController<TokenFragmentActivity> controller = Robolectric.buildActivity(TokenFragmentActivity.class, detailIntent).setup();
		AppTestSupport.settle();
		return controller;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static float progress(Activity screen) throws Exception {
		// The ring's angle is only held in a private field, read here by reflection.
		Field field = CircleProgressBar.class.getDeclaredField("progress");
		field.setAccessible(true);
		return field.getFloat(screen.findViewById(R.id.progress));
	}

	private static int count() throws Exception {
		// The finally closes the cursor even when getCount throws.
		Cursor c = SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication()).query("select * from Cards", null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private static String column(String name) throws Exception {
		// The column name is concatenated into the SQL, so callers pass fixed names. Only the
		// first row is read, and an empty table fails the assert.
		Cursor c = SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication()).query("select " + name + " from Cards", null);
		try {
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	/** RFC 6238: 30 s steps, dynamic truncation to 6 digits, with the given HMAC. */
	private static String totp(String hmac, long millis) throws Exception {
		// The provider instance is passed directly, so HMACSM3 resolves without registering
		// BouncyCastle globally.
		Mac mac = Mac.getInstance(hmac, new BouncyCastleProvider());
		mac.init(new SecretKeySpec(SECRET, hmac));
		// The counter is the 30 s step number as 8 big-endian bytes: 59000 ms gives step 1.
		byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 30000L).array());
		// The low nibble of the last byte gives an offset from 0 to 15. offset + 3 stays within
		// both the 20-byte SHA-1 and the 32-byte SM3 output.
		int offset = hash[hash.length - 1] & 0xf;
		// Masking the top byte with 0x7f keeps the 31-bit value non-negative before the modulo.
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		// %06d keeps leading zeros: 1234 becomes "001234".
		return String.format("%06d", binary % 1000000);
	}
}
