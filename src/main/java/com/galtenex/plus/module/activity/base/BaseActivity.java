/*
 * Base for the app's activities. Each instance registers with the app manager and runs a
 * HomeWatcher. Home, a long Home press or screen-off mark the session for re-login through static
 * flags shared with BaseFragment. On resume, if that mark is set and "vcard.db" exists, login
 * starts. onPause stores the pause time in Global, and onDestroy stops the watcher and resets a
 * scan preference.
 */
package com.galtenex.plus.module.activity.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;

import com.galtenex.plus.app.Global;
import com.galtenex.plus.app.HomeWatcher;
import com.galtenex.plus.app.TokenApplication;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.utils.AndroidUtility;

public class BaseActivity extends Activity {

	public static String TAG = "BaseActivity";
	public Activity mActivity;
	public static boolean isStartLogin = false;

	/**
	 * Static and shared by all activities. ForgetPasswordActivity resets it to 0.
	 */
	public static int witchSetCurrentTab = 0;
	public static int currentPage = 0;
	public static String APIKey = "YOUR_API_KEY";
	public static String APISecret = "YOUR_API_SECRET";

	public static boolean homeStartFlag = false;
	public static boolean SETTING_OLD_PASSWORD_FLAG = false;

	public Handler tmpHandler = null;
	/**
	 * IsprintActivity.onDestroy reads this to decide whether to remove the instance from the app
	 * manager.
	 */
	public boolean isFinish = true;
	protected HomeWatcher mHomeWatcher = null;
	public static boolean isDownExpireToken = false;
	@Override
	protected void onRestart() {
		super.onRestart();

		AndroidUtility.writeLog(TAG, "onRestart");
		// This check ignores isStartLogin. onResume runs after onRestart, so when isStartLogin is
		// also set, login can be started from both places.
		if (null == TextLoginActivity.mSysPwd
				&& this.getDatabasePath("vcard.db").exists()) {
			ActivityUtils.startLogin(this);
			Constants.RESET_PASS = false;
			Constants.RESET_GESTUREPASSWORD = false;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		AndroidUtility.writeLog(TAG, "onStart");
		// The watcher is rebuilt only when it is null, for example after IsprintActivity.onDestroy
		// clears it. Otherwise the one from onCreate is kept.
		if (mHomeWatcher == null) {
			mHomeWatcher = new HomeWatcher(this);
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
				@Override
				public void onHomePressed() {
					AndroidUtility.writeLog("UserList", "[onHomePressed]");
					// All three events act alike. They request a login on the next resume, drop
					// the logged-in state, set homeStartFlag so onResume keeps the reset flags,
					// and clear isDownExpireToken.
					BaseActivity.isStartLogin = true;
					UserListActivity.isLoginSuccess = false;
					homeStartFlag = true;
					isDownExpireToken = false;
				}

				@Override
				public void onHomeLongPressed() {
					AndroidUtility.writeLog("UserList", "[onHomeLongPressed]");
					BaseActivity.isStartLogin = true;
					UserListActivity.isLoginSuccess = false;
					homeStartFlag = true;
					isDownExpireToken = false;
				}

				@Override
				public void onScreenOff() {
					AndroidUtility.writeLog("UserList", "[onScreenOff]");
					BaseActivity.isStartLogin = true;
					UserListActivity.isLoginSuccess = false;
					homeStartFlag = true;
					isDownExpireToken = false;
				}
			});
			mHomeWatcher.startWatch();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Debug builds only. Main-thread disk and network access is logged, and a leaked SQLite
		// object kills the process.
		if(AndroidUtility.debugBool) {

			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads()
					.detectDiskWrites()
					.detectNetwork()
					.penaltyLog()
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.penaltyLog()
					.penaltyDeath()
					.build());
		}
		TokenApplication.getAppManager().addActivity(this);
		mActivity = this;
		AndroidUtility.writeLog(TAG, "onCreate");
		tmpHandler = new Handler();

		if (mHomeWatcher == null) {
			mHomeWatcher = new HomeWatcher(this);
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
				@Override
				public void onHomePressed() {
					AndroidUtility.writeLog("UserList", "[onHomePressed]");
					BaseActivity.isStartLogin = true;
					UserListActivity.isLoginSuccess = false;
					homeStartFlag = true;
					isDownExpireToken = false;
				}

				@Override
				public void onHomeLongPressed() {
					AndroidUtility.writeLog("UserList", "[onHomeLongPressed]");
					BaseActivity.isStartLogin = true;
					UserListActivity.isLoginSuccess = false;
					homeStartFlag = true;
					isDownExpireToken = false;
				}

				@Override
				public void onScreenOff() {
					AndroidUtility.writeLog("UserList", "[onScreenOff]");
					BaseActivity.isStartLogin = true;
					UserListActivity.isLoginSuccess = false;
					homeStartFlag = true;
					isDownExpireToken = false;
				}
			});
			mHomeWatcher.startWatch();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is used once. For example, Home sets isStartLogin and homeStartFlag to true, so
		// the next resume starts login, keeps RESET_PASS as it is, and sets isStartLogin to false
		// so later resumes do nothing.
		if (isStartLogin && this.getDatabasePath("vcard.db").exists()) {
			ActivityUtils.startLogin(this);
			if (!homeStartFlag) {
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
			}
			isStartLogin = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		((Global) getApplication()).setTime(System.currentTimeMillis());
		AndroidUtility.writeLog(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHomeWatcher != null) {
			mHomeWatcher.stopWatch();

			// homeStartFlag is static, so destroying any activity that has a watcher clears it for
			// all of them.
			homeStartFlag = false;
		}

		SharedPreferences mSharedPreferences = getSharedPreferences("oPenScanSharedPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Every destroy writes reOPenScanSharedPreferences back to false.
		editor.putBoolean("reOPenScanSharedPreferences", false);
		editor.commit();
	}

}
