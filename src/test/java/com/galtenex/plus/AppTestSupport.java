package com.galtenex.plus;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galtenex.SWIFTToken.R;
import com.galtenex.library.YESsafeTokenSDK;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.app.TokenApplication;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.activity.login.ChooseLoginActivity;
import com.galtenex.plus.module.activity.login.OldTextLoginActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.utils.AndroidUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the Robolectric device in the state of a fresh install (the app's static state outlives a
 * test in the same sandbox), and drives the screens the token jobs start behind.
 */
public final class AppTestSupport {
	public static final String ANDROID_ID = "0123456789abcdef";

	private AppTestSupport() {
	}

	/** A fresh install on a device with an Android id. Call first in every app test. */
	public static void freshInstall() throws Exception {
		set(SqlcipherDBOp.class, "mSqlcipherDBOp", null);
		set(SqlcipherDBOp.class, "mDB", null);
		set(YESsafeTokenSDK.class, "originalKey", "");
		((Map<?, ?>) get(YESsafeTokenSDK.class, "keyCache")).clear();
		((Collection<?>) get(TokenApplication.AppManager.class, TokenApplication.getAppManager(), "mActivities")).clear();
		Global.map.clear();
		Constants.RESET_PASS = false;
		Constants.LOGIN_AFTER_RESET_PASS = false;
		Constants.LOGIN_AFTER_REGISTER = false;
		Constants.RESET_GESTUREPASSWORD = false;
		TextLoginActivity.mSysPwd = null;
		TextLoginActivity.Login_Reset = false;
		ChooseLoginActivity.needReturn = false;
		OldTextLoginActivity.mSysPwd = null;
		UserListActivity.isLoginSuccess = false;
		UserListActivity.firstLaunch = Boolean.TRUE;
		UserListActivity.inForeground = false;
		BaseActivity.isStartLogin = false;
		BaseActivity.homeStartFlag = false;
		BaseActivity.isDownExpireToken = false;
		AndroidUtility.SECRET_ID = "";
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, ANDROID_ID);
	}

	/**
	 * Runs the main looper until the background threads the screens start (password work, seed checks; unnamed
	 * "Thread-N") have finished and posted their results, for 30 s at the most.
	 */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			quiet = backgroundWork() ? 0 : quiet + 1;
		}
		ShadowLooper.idleMainLooper();
	}

	private static boolean backgroundWork() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getName().startsWith("Thread-")) {
				return true;
			}
		}
		return false;
	}

	/** Types the password (and its confirmation when the screen asks for one) and confirms. */
	public static void enterText(Activity screen, String password, String confirmation) throws InterruptedException {
		EditText pwd = (EditText) screen.findViewById(R.id.password);
		pwd.setText(password);
		((EditText) screen.findViewById(R.id.comfirmpassword)).setText(confirmation);
		shadowOf(screen).setCurrentFocus(pwd);
		screen.findViewById(R.id.verifyPwd).performClick();
		settle();
	}

	/** First run: sets the text password on the text-login screen; returns the intent that opens the token list. */
	public static Intent createTextPassword(String password) throws Exception {
		TextLoginActivity screen = Robolectric.buildActivity(TextLoginActivity.class).setup().get();
		enterText(screen, password, password);
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Draws a pattern on a LockPatternView (digits row*3+col, e.g. "0124") with touch events and lifts, then lets
	 * the screen's reaction run: the screens answer 300 ms later, some from a background thread, so the clock
	 * runs a second, and on until half a second after that thread has finished.
	 */
	public static void drawPattern(View view, String cells) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= cells.length(); i++) {
			int cell = cells.charAt(Math.min(i, cells.length() - 1)) - '0';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float x = (cell % 3 + 0.5f) * view.getWidth() / 3, y = (cell / 3 + 0.5f) * view.getHeight() / 3;
			MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		int quiet = 0;
		for (int i = 0; (i < 20 || quiet < 10) && i < 600; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			quiet = backgroundWork() ? 0 : quiet + 1;
		}
	}

	/** Stores a token as a scan does: UrlHandleUtils.dealUrl with the scanned text (an otpauth://totp URL). */
	public static void addToken(Activity screen, String url) throws Exception {
		com.galtenex.plus.model.bean.DealBean deal = new com.galtenex.plus.model.bean.DealBean();
		deal.setUrl(url);
		deal.setTokenBean(new com.galtenex.plus.model.bean.FileBean());
		deal.setHandler(new android.os.Handler(android.os.Looper.getMainLooper()));
		deal.setActivity(screen);
		com.galtenex.plus.utils.UrlHandleUtils.dealUrl(deal, null, com.galtenex.plus.utils.UrlHandleUtils.TYPE_QR, false);
		settle();
	}

	private static Object get(Class<?> type, String name) throws Exception {
		return get(type, null, name);
	}

	private static Object get(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
