/*
 * Tests the token list shown after login and supplies helpers used by TokenScanTest. Each test
 * starts from a fresh install. login sets the text password and stores tokens from otpauth URLs,
 * and show builds the list from the returned intent into the shared field shown. refresh lets
 * threads and the per-200 ms code ticks run. Tests compare displayed codes and progress rings with
 * codes computed by totp, count queued countdown ticks with queued, and read stored titles
 * straight from the Cards table.
 */
package com.galtenex.plus.module.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.AppTestSupport;
import com.galtenex.plus.model.bean.SerializableMap;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.setting.ListStyleActivity;
import com.galtenex.plus.module.activity.setting.SettingActivity;
import com.galtenex.plus.module.fragment.tokeninfo.TokenFragmentActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.UrlHandleUtils;
import com.galtenex.plus.widget.CircleProgressBar;
import com.galtenex.plus.widget.GridOtpView;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.vccard.algorithm.AES256Concrete;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The token list after login: codes in grid and list, delete, expiry, the single-token open, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
	/**
	 * The text password set by login; TokenScanTest also wraps it under another key.
	 */
	static final String PASSWORD = "secret1";
	/** Secret "12345678901234567890" (RFC 6238), 30 s period. */
	static final String BANK = "otpauth://totp/Bank:alice?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&period=30";
	/** Secret "Hello!" DE AD BE EF, 60 s period, HMAC-SHA256. */
	static final String SHOP = "otpauth://totp/Shop:bob?secret=JBFHX9CSUMMI2IFV&period=60&algorithm=SHA256";

	/** The token list show() opened last. */
	static ActivityController<UserListActivity> shown;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	@Test
	public void gridAndListShowEachTokensTitleAndLiveCodeWithCountdown() throws Exception {
		UserListActivity list = show(login(BANK, SHOP));
		// two tokens: none opens by itself
		assertNull(shadowOf(list).getNextStartedActivity());

		assertCodes(list, R.id.usergrid, R.id.ulitemtitle1);
		// Switching to the list style shows the rows in the list view, which assertCodes then
		// checks the same way as the grid.
		chooseListStyle(list);
		assertCodes(list, R.id.userlist, R.id.ulitemtitle);
	}

	@Test
	public void deleteFromARowAsksAndRemovesTheTokenOnlyWhenConfirmed() throws Exception {
		UserListActivity list = show(login(BANK, SHOP));
		chooseListStyle(list);
		ListView rows = (ListView) list.findViewById(R.id.userlist);

		rows.getChildAt(0).findViewById(R.id.delete).performClick();
		ShadowLooper.idleMainLooper();
		// Cancelling the delete dialog must leave both the adapter and the table unchanged.
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("[Bank, Shop]", storedTitles().toString());

		rows.getChildAt(0).findViewById(R.id.delete).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = latestAlert();
		assertEquals(list.getString(R.string.MESSAGE_DELETE_TOKEN), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion is checked only after refresh, which lets the delete and the list update
		// finish.
		refresh();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Shop", ((TextView) rows.getChildAt(0).findViewById(R.id.ulitemtitle)).getText().toString());
		assertEquals("[Shop]", storedTitles().toString());
	}

	@Test
	public void expiredTokenIsRemovedWithTheNoticeWhileTheListIsShown() throws Exception {
		Intent intent = login(BANK, SHOP);
		ContentValues expiry = new ContentValues();
		// Expiry in column8 is epoch milliseconds as text; one minute in the past marks the BANK
		// token, found by its serial in column1, as expired.
		expiry.put("column8", "" + (new Date().getTime() - 60000L));
		SqlcipherDBOp db = SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication());
		db.update("Cards", expiry, "column1 = ?", new String[] { "alice" });
		// and a token stored with its data as JSON, which holds no expiry
		ContentValues json = new ContentValues();
		// column9 "1" marks the row as activated (the grid test below stores "0" for a token that
		// is not); the empty column8 must not count as expired.
		json.put("column1", "{\"SN\":\"carol\"}");
		json.put("column6", "Corp");
		json.put("column8", "");
		json.put("column9", "1");
		db.insert("Cards", json);

		UserListActivity list = show(intent);

		// Building the list removed only the expired token and shows a notice formatted with the
		// number removed, here 1.
		assertEquals("[Shop, Corp]", storedTitles().toString());
		AlertDialog notice = latestAlert();
		assertEquals(list.getString(R.string.delete_card, 1), shadowOf(notice).getMessage().toString());
		assertTrue(notice.isShowing());
	}

	@Test
	public void firstLaunchWithOneTokenOpensItsDetailPage() throws Exception {
		UserListActivity list = show(login(BANK));

		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(TokenFragmentActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the token's fields as a SerializableMap under "map"; SN is its
		// serial.
		assertEquals("alice", ((SerializableMap) detail.getSerializableExtra("map")).getMap().get("SN"));
	}

	@Test
	public void gridCellRunsOneCountdownHoweverOftenItIsBound() throws Exception {
		UserListActivity list = show(login(BANK, SHOP));
		// leaving and coming back binds the cells again
		shown.pause().resume();
		// Lets the rebinding and its queued ticks settle before counting them.
		refresh();

		AbsListView cells = (AbsListView) list.findViewById(R.id.usergrid);
		for (int i = 0; i < 2; i++) {
			// Exactly one queued tick per cell shows that binding again did not start a second
			// countdown for the same cell.
			assertEquals(1, queued(((GridOtpView) cells.getChildAt(i).findViewById(R.id.grid_otpview1)).updateTask));
		}
	}

	@Test
	public void gridCellsScrolledBackKeepCountingAndANonActivatedTokenShowsNoCodeOfAnother() throws Exception {
		Intent intent = login(BANK);
		// eleven more stored tokens, copies of the first under serials sn1 to sn11; sn5 is not activated
		SqlcipherDBOp db = SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication());
		// Copies columns 1 to 9 of the single stored row so each copy has the same seed and
		// settings, changing only the serial and the activated flag.
		Cursor c = db.query("select * from Cards", null);
		c.moveToFirst();
		ContentValues token = new ContentValues();
		for (int i = 1; i <= 9; i++) {
			token.put("column" + i, c.getString(c.getColumnIndexOrThrow("column" + i)));
		}
		c.close();
		for (int i = 1; i <= 11; i++) {
			token.put("column1", "sn" + i);
			token.put("column9", i == 5 ? "0" : "1");
			db.insert("Cards", token);
		}
		UserListActivity list = show(intent);
		GridView grid = (GridView) list.findViewById(R.id.usergrid);
		// Only four cells are laid out at first, so scrolling makes cells be reused for other
		// positions.
		assertEquals(4, grid.getChildCount());
		// scroll to the end and back to the middle: the first four cells come back for sn4 to sn7
		grid.setSelection(11);
		refresh();
		grid.setSelection(4);
		refresh();

		assertEquals(4, grid.getFirstVisiblePosition());
		for (int i = 0; i < 4; i++) {
			View cell = grid.getChildAt(i);
			String sn = ((TextView) cell.findViewById(R.id.ulitemsn1)).getText().toString();
			if (i == 1) {
				assertEquals("", sn);
				assertEquals(View.INVISIBLE, cell.findViewById(R.id.otptxt).getVisibility());
			} else {
				assertEquals("sn" + (i + 4), sn);
				// A reused cell for an activated token keeps one countdown tick queued.
				assertEquals(1, queued(((GridOtpView) cell.findViewById(R.id.grid_otpview1)).updateTask));
			}
		}
	}

	@Test
	public void tokenWithoutTitleShowsItsSerialInGridListAndDetail() throws Exception {
		// The label has nothing before the colon, so the token has an empty title.
		UserListActivity list = show(login("otpauth://totp/:alice?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&period=30"));
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("alice", ((TextView) list.findViewById(R.id.ulitemsn1)).getText().toString());

		chooseListStyle(list);
		ListView rows = (ListView) list.findViewById(R.id.userlist);
		assertEquals("alice", ((TextView) rows.getChildAt(0).findViewById(R.id.ulitemsn)).getText().toString());

		TokenFragmentActivity page = Robolectric.buildActivity(TokenFragmentActivity.class, detail).setup().get();
		AppTestSupport.settle();
		assertEquals("alice", ((TextView) page.findViewById(R.id.ulitemsn)).getText().toString());
		// With no title, the detail page shows the serial in its field and leaves the nav bar
		// title empty.
		assertEquals("", ((NavigationBar) page.findViewById(R.id.navigation_layout)).getBarTitle());
	}

	@Test
	public void tokensSharingASerialKeepTheirOwnSeedsWhenReEncrypted() throws Exception {
		// Both tokens share the serial "alice" but have different secrets, so seeds re-encrypted
		// by serial rather than by row would mix up the codes.
		Intent intent = login(BANK, "otpauth://totp/Shop:alice?secret=JBFHX9CSUMMI2IFV&period=60&algorithm=SHA256");
		// seeds as an earlier version stored them: under the key of OLD_DEFAULT_KEYITER
		Context app = RuntimeEnvironment.getApplication();
		String wrapped = app.getSharedPreferences("client_preferences", 0).getString("password_encrpyt", "");
		// Derives the current key and the old key from the same wrapped password, differing only
		// in the iteration setting passed as text.
		byte[] key = UrlHandleUtils.getKey(wrapped, app, "" + UrlHandleUtils.DEFAULT_KEYITER);
		byte[] old = UrlHandleUtils.getKey(wrapped, app, "" + UrlHandleUtils.OLD_DEFAULT_KEYITER);
		AES256Concrete aes = new AES256Concrete();
		SqlcipherDBOp db = SqlcipherDBOp.getInstance(app);
		Cursor c = db.query("select column0, column4 from Cards", null);
		while (c.moveToNext()) {
			ContentValues seed = new ContentValues();
			// Each seed is decrypted with the current key and encrypted again with the old key,
			// updated by row id column0 so rows sharing a serial stay distinct.
			seed.put("column4", Base64.toBase64String(aes.encode(aes.decode(Base64.decode(c.getString(1)), key), old)));
			db.update("Cards", seed, "column0 = ?", new String[] { c.getString(0) });
		}
		c.close();

		// The first list converts the seeds; codes must still match the known secrets, and the
		// second list reads back the converted values.
		assertCodes(show(intent), R.id.usergrid, R.id.ulitemtitle1);
		// and as stored: the list built again reads them back
		assertCodes(show(intent), R.id.usergrid, R.id.ulitemtitle1);
	}

	@Test
	public void tokenWhoseSeedCannotBeReEncryptedKeepsItsStoredSeed() throws Exception {
		Intent intent = login(BANK);
		// a seed under neither key
		ContentValues seed = new ContentValues();
		seed.put("column4", Base64.toBase64String(new AES256Concrete().encode("{}".getBytes(), new byte[32])));
		// With no where clause the update replaces the seed of every row; here there is only the
		// one token.
		SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication()).update("Cards", seed, null, null);

		UserListActivity list = show(intent);

		// A seed neither key can decrypt yields no code shown, and the stored column4 must remain
		// exactly the text written above.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.otptxt).getVisibility());
		Cursor c = SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication()).query("select column4 from Cards", null);
		assertTrue(c.moveToFirst());
		assertEquals(seed.getAsString("column4"), c.getString(0));
		c.close();
	}

	@Test
	public void drawerOpensListStyleAndSettingsAndBackOrLogoutReturnToLogin() throws Exception {
		UserListActivity list = show(login());
		list.findViewById(R.id.left_layout).performClick();
		// the drawer slides open as the screen is drawn
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			list.getWindow().getDecorView().draw(canvas);
		}
		assertTrue(((DrawerLayout) list.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
		assertEquals(ListStyleActivity.class.getName(), menu(list, 0).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), menu(list, 1).getComponent().getClassName());

		// Back on the list finishes it, starts the text login, and clears the static mSysPwd the
		// login screen keeps.
		list.onBackPressed();
		assertTrue(list.isFinishing());
		Intent login = shadowOf(list).getNextStartedActivity();
		assertEquals(TextLoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(TextLoginActivity.mSysPwd);

		// log in again, then log out from the drawer
		TextLoginActivity screen = Robolectric.buildActivity(TextLoginActivity.class, login).setup().get();
		// The password already exists, so only the first field is filled.
		AppTestSupport.enterText(screen, PASSWORD, "");
		list = show(shadowOf(screen).getNextStartedActivity());
		// Logging out from the drawer also returns to the text login and clears mSysPwd.
		list.findViewById(R.id.logout_layout).performClick();
		assertEquals(TextLoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertNull(TextLoginActivity.mSysPwd);
	}

	/** Sets the text password (first run) and stores the tokens; returns the intent that opens the list. */
	static Intent login(String... urls) throws Exception {
		// The returned intent opens the list; tokens are added after the password is set, with a
		// bare Activity as the context that addToken needs.
		Intent intent = AppTestSupport.createTextPassword(PASSWORD);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		for (String url : urls) {
			AppTestSupport.addToken(host, url);
		}
		return intent;
	}

	/** Opens the token list with the intent the login screen started. */
	static UserListActivity show(Intent intent) throws Exception {
		shown = Robolectric.buildActivity(UserListActivity.class, intent).setup();
		refresh();
		return shown.get();
	}

	/** Lets the screen's threads finish and the rows' codes tick (every 200 ms). */
	static void refresh() throws InterruptedException {
		// Settles background work, advances a second of virtual time (about five 200 ms ticks),
		// then settles again for work those ticks started.
		AppTestSupport.settle();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AppTestSupport.settle();
	}

	/** Drawer menu row, clicked: returns the screen it starts. */
	static Intent menu(UserListActivity list, int row) {
		ListView menu = (ListView) list.findViewById(R.id.lv_settting);
		// Clicks the row with its position used as both position and id; the screen it starts is
		// then the next started activity.
		menu.performItemClick(menu.getChildAt(row), row, row);
		return shadowOf(list).getNextStartedActivity();
	}

	/** Drawer, "List style", then "List" on that screen and back to the list. */
	static void chooseListStyle(UserListActivity list) throws Exception {
		Intent intent = menu(list, 0);
		ListStyleActivity style = Robolectric.buildActivity(ListStyleActivity.class, intent).setup().get();
		style.findViewById(R.id.layout_list).performClick();
		// After the style is chosen and its screen finished, pausing and resuming the list lets it
		// pick up the new style.
		style.finish();
		shown.pause().resume();
		refresh();
	}

	/** Each row of the view shows its token's title and RFC 6238 code, and the ring the part of the period run. */
	static void assertCodes(UserListActivity list, int view, int title) throws Exception {
		AbsListView rows = (AbsListView) list.findViewById(view);
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertTrue(rows.getChildCount() >= 2);
		String[][] tokens = { { "Bank", "12345678901234567890", "30", "HmacSHA1" },
				{ "Shop", "Hello!\u00de\u00ad\u00be\u00ef", "60", "HmacSHA256" } };
		// Code and ring are read after a 200 ms tick. The wall-clock times before and after that
		// tick bound when the code was made, so it must equal the TOTP at either time, which
		// covers a period boundary.
		long before = new Date().getTime();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		long after = new Date().getTime();
		for (int i = 0; i < 2; i++) {
			View row = rows.getChildAt(i);
			// ISO-8859-1 maps each character to one byte, so the second secret's four high
			// characters become four single bytes.
			byte[] secret = tokens[i][1].getBytes("ISO-8859-1");
			int period = Integer.parseInt(tokens[i][2]);
			assertEquals(tokens[i][0], ((TextView) row.findViewById(title)).getText().toString());
			String code = ((TextView) row.findViewById(R.id.otptxt)).getText().toString();
			assertTrue(code, code.equals(totp(tokens[i][3], secret, period, before)) || code.equals(totp(tokens[i][3], secret, period, after)));
			Field progress = CircleProgressBar.class.getDeclaredField("progress");
			progress.setAccessible(true);
			float drawn = progress.getFloat(row.findViewById(R.id.progress));
			// Expected ring angle is the elapsed part of the period: with before mod 30000 equal
			// to 15000 ms, it is 180 degrees.
			float run = (before % (period * 1000L)) * 360f / (period * 1000L);
			float off = Math.abs(drawn - run);
			// The difference is taken around the circle, so 355 against 5 degrees counts as 10;
			// under 15 degrees passes.
			assertTrue(drawn + " vs " + run, Math.min(off, 360 - off) < 15);
		}
	}

	/** RFC 6238, six digits. */
	static String totp(String algorithm, byte[] secret, int period, long millis) throws Exception {
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(secret, algorithm));
		// The counter is whole seconds divided by the period as 8 big-endian bytes: 95000 ms with
		// period 30 gives 95 / 30 = 3.
		byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 1000 / period).array());
		// Dynamic truncation: the low four bits of the last byte pick an offset, and four bytes
		// from it form a 31-bit number whose last six decimal digits, zero-padded, are the code.
		int o = h[h.length - 1] & 0xf;
		int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
		return String.format("%06d", bin % 1000000);
	}

	/** Ticks of the task waiting in the main thread's queue: one per running countdown. */
	static int queued(Runnable task) throws Exception {
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		int n = 0;
		// Walks the main queue's private linked list of messages and counts those whose callback
		// is this exact Runnable instance.
		for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
			if (m.getCallback() == task) {
				n++;
			}
		}
		return n;
	}

	static AlertDialog latestAlert() {
		// The cast fails if the latest dialog is not an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Titles of the stored tokens (table Cards). */
	static List<String> storedTitles() throws Exception {
		List<String> titles = new ArrayList<String>();
		Cursor cursor = SqlcipherDBOp.getInstance(RuntimeEnvironment.getApplication()).query("select column6 from Cards", null);
		while (cursor.moveToNext()) {
			// Strips a leading "otpauth:" and anything from the first "|" on: "otpauth:Bank|x"
			// becomes "Bank".
			titles.add(cursor.getString(0).replaceAll("^otpauth:|\\|.*$", ""));
		}
		cursor.close();
		return titles;
	}
}
