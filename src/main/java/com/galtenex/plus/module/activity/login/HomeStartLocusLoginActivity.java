/*
 * Shows a pattern-unlock screen and checks the drawn pattern's password string. The check uses a
 * SHA-1 hash stored in shared preferences, or on first use opens the encrypted database with a key
 * derived from the pattern. A correct pattern resets the application object's wrong-entry count
 * and opens the user list. Each failure raises that count, may lock the pattern view for one
 * minute with a per-second countdown, and at the maximum forces a dialog that wipes data. The lock
 * start time lives on the application object, so onStart can resume a lock that outlived this
 * activity; one handler runs both the unlock and countdown tasks.
 */
package com.galtenex.plus.module.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.bouncycastle.util.encoders.Base64;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.app.TokenApplication;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.activity.base.IsprintActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.plus.utils.ClearData;
import com.galtenex.plus.widget.LockPatternView;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.utils.AndroidUtility;
import com.galtenex.vccard.algorithm.AES256Concrete;
import com.galtenex.vccard.utils.Utility;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Wrong-entry count, maximum, lock threshold and lock start time are all read from and written to
 * the Global application object, so they persist across instances of this screen.
 */
public class HomeStartLocusLoginActivity extends BaseActivity {

    private RelativeLayout forget_layout;

 	ImageView login_icon;

	TextView login_text;
	private NavigationBar mNavigationBar;

	RelativeLayout layout_locuslogin;

	/**
	 * Created while the activity is constructed, so it posts to the main looper. The two task
	 * fields are reused instances, which lets onStart and onDestroy cancel them by identity.
	 */
	Handler handler = new Handler();

	ShowUnlockTimeTask showUnlockTimeTask = new ShowUnlockTimeTask();

	/**
	 * Formats only the seconds field of a millisecond count; ShowUnlockTimeTask sets GMT on it so
	 * the count is read as a plain duration.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("ss");

	TextView forgetTxt, lock_timeTxt, msgTxt;

	Dialog lockDialog;

	private LockPatternView lpv;

	UnLockTask unLockTask = new UnLockTask();

	public Context mContext;

	@Override
	public void onLowMemory() {
		Log.e("LOGTAG_NO_XIAO_MI_CRASH_7698",
				"================onLowMemory==============");
	}

	@Override
	public void onTrimMemory(int level) {
		Log.e("LOGTAG_NO_XIAO_MI_CRASH_7698",
				"================onTrimMemory==============");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots and shows a blank preview in the recent-apps list while
		// the pattern is on screen.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.is_activity_locus_login);

		mContext = this;
		lpv = (LockPatternView) findViewById(R.id.locusView);
		forgetTxt = (TextView) findViewById(R.id.forget);
		lock_timeTxt = (TextView) findViewById(R.id.lock_time);
		msgTxt = (TextView) findViewById(R.id.pwd_message);
        login_icon = (ImageView) findViewById(R.id.login_icon);
        login_text = (TextView) findViewById(R.id.login_text);
        layout_locuslogin = (RelativeLayout) findViewById(R.id.layout_locuslogin);
		forget_layout = (RelativeLayout) findViewById(R.id.forget_layout);

		lpv.setTactileFeedbackEnabled(true);
		lpv.setOnPatternListener(new PatterListener());

		forget_layout.setVisibility(View.VISIBLE);
		// A push message delivered with the launching intent is stored before login.
		if (this.getIntent() != null) {
			String message = this.getIntent().getStringExtra(
					"NOTIFICATION_MESSAGE");
			if (message != null) {
				AndroidUtility.savePushMessage(mContext, message);
			}
		}
		

		
		login_text.setVisibility(View.VISIBLE);
        forgetTxt.setVisibility(View.VISIBLE);
		layout_locuslogin.setBackgroundResource(R.drawable.ic_login_blackground);


		setHead();
	}

	void setHead() {
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_layout);
		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar
				.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar
				.setBarTitle(getString(R.string.TITLE_CHANGE_PWD));
		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				// 0 is the left button
				if (which == 0) {
					finish();
				}

			}
		};
		mNavigationBar.setNavigationBarListener(nbl);
		// The bar is fully configured and then hidden.
		mNavigationBar.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Removing first keeps repeated onStart calls from queueing duplicate unlock or countdown
		// tasks.
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		long curTime = System.currentTimeMillis();
		long localTime = ((Global) getApplication()).getLastLockLoginTime();
		// The pattern stays locked for one minute after the last lock
		if (curTime > localTime + 60000L) {
			lpv.setEnabled(true);
			lock_timeTxt.setVisibility(View.INVISIBLE);
			msgTxt.setVisibility(View.INVISIBLE);
		} else {
			lpv.setEnabled(false);
			long leftTime = 60000L - (curTime - localTime);
			handler.postDelayed(unLockTask, leftTime);
			handler.post(showUnlockTimeTask);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		lpv.removeAllView();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		forgetTxt.setVisibility(View.VISIBLE);
		msgTxt.setVisibility(View.GONE);
		int wrongnum = ((Global) getApplication()).getWrongInputnum();
		int maxPwdCount = ((Global) getApplication()).getPwdmaximum();
		int leftnum = maxPwdCount - wrongnum;
		// leftnum equals the maximum only when no wrong entries are recorded. With a maximum of 5
		// and 2 wrong entries, the message shows 3. It is made visible only while the countdown is
		// showing.
		if (leftnum != maxPwdCount) {
			String str = this.getString(R.string.MESSAGE_FAILED_PASSWORD);
			String strInput = String.format(str, (leftnum));
			msgTxt.setText(strInput);
			msgTxt.setTextColor(Color.RED);
			if (lock_timeTxt.getVisibility() == View.VISIBLE) {
				msgTxt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only onPatternDetected acts; the other callbacks are empty.
	 */
	class PatterListener implements LockPatternView.OnPatternListener {

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternStart() {
		
		}

		@Override
		public void onPatternCleared() {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			// The password is read and the view disabled at once, so no second pattern can be
			// drawn during the 300 ms before the check runs.
			final String password = lpv.getPassword();
			IsprintActivity.isStartLogin = false;
			lpv.setEnabled(false);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// PwdOperate throws on a wrong pattern, so the whole failure path is this
					// catch. Any other exception, such as a database error, is counted as a wrong
					// entry too.
					try {
						PwdOperate(password);
						((Global) getApplication())
								.setTime(System.currentTimeMillis());
					} catch (Exception e) {
						e.printStackTrace();
						int wrongnum = ((Global) getApplication())
								.getWrongInputnum() + 1;
						((Global) getApplication())
								.setWrongInputnum(wrongnum);
						int maxPwdCount = ((Global) getApplication())
								.getPwdmaximum();
						int leftnum = maxPwdCount - wrongnum;
						int startlockpwdnum = ((Global) getApplication())
								.getStartLockpwdmaxnum();
						// Example with threshold 3 and maximum 5: the third wrong entry gives
						// wrongnum 3 and leftnum 2, so the view locks. The fifth gives leftnum 0,
						// so there is no lock and the wipe prompt appears instead. A threshold of
						// 0 never locks.
						if (wrongnum >= startlockpwdnum && leftnum > 0
								&& startlockpwdnum != 0) {
							lpv.setEnabled(false);
							((Global) getApplication())
									.setLastLockLoginTime(System
											.currentTimeMillis());
							String title = getResources().getString(
									R.string.LABEL_PWD_LOCK);
							String confirm = getResources().getString(
									R.string.BUTTON_OK);
							lockDialog = new AlertDialog.Builder(
									HomeStartLocusLoginActivity.this)
									.setTitle(R.string.TITLE_ALERT)
									.setMessage(title)
									.setPositiveButton(confirm, null).create();
							lockDialog.show();
							// Same one-minute span that onStart uses to resume a lock.
							handler.postDelayed(unLockTask, 60000L);
							handler.post(showUnlockTimeTask);
						} else {
							lpv.setEnabled(true);
						}
						
						String str = getResources().getString(
								R.string.MESSAGE_FAILED_PASSWORD); 
						String strInput = String.format(str, (leftnum));
						
						lpv.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						msgTxt.setText(strInput);
						msgTxt.setVisibility(View.VISIBLE);
						msgTxt.setTextColor(Color.RED);
						msgTxt.startAnimation(AnimationUtils.loadAnimation(
								HomeStartLocusLoginActivity.this,
								R.anim.shake));
						// Once the maximum is reached, the only way forward is the non-cancelable
						// wipe dialog.
						if (wrongnum >= ((Global) getApplication())
								.getPwdmaximum()) {
							promptClearData();
							witchSetCurrentTab = 0;
							msgTxt.setVisibility(View.INVISIBLE);
						}
					}
				}

			}, 300);
		}
	}

	/**
	 * Ends a lock: stops the countdown, closes the lock dialog if it is showing, and stores 0 as
	 * the lock time so onStart sees no active lock.
	 */
	class UnLockTask implements Runnable {

		@Override
		public void run() {
			lpv.setEnabled(true);
			handler.removeCallbacks(showUnlockTimeTask);
			lock_timeTxt.setVisibility(View.INVISIBLE);
			if (lockDialog != null && lockDialog.isShowing()) {
				lockDialog.dismiss();
			}
			((Global) getApplication()).setLastLockLoginTime(0);
		}

	}

	class ShowUnlockTimeTask implements Runnable {

		@Override
		public void run() {
			// The extra 1000 ms makes the display round up. After 15400 ms, leftTime is 45600 and
			// shows 45; without it, 44600 would show 44.
			long leftTime = 60000L
					+ 1000
					- (System.currentTimeMillis() - ((Global) getApplication())
							.getLastLockLoginTime());
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			lock_timeTxt.setVisibility(View.VISIBLE);
			String showTime = sdf.format(new Date(leftTime));
			showTime = showTime + mContext.getResources().getString(R.string.second);
			String title = getResources().getString(R.string.LABEL_LEFT_SECOND);
			lock_timeTxt.setText(title + showTime);
			
			// Reschedules itself each second until UnLockTask or onStart/onDestroy removes it.
			handler.postDelayed(this, 1000);
		}

	}

    /**
     * Any wrong or failed check is rethrown to the listener's catch. Only on success does it log,
     * set the login type, reset the wrong count and open the user list.
     */
    private void PwdOperate(final String password) throws Exception {
		try {
			if (!getPwdcorState(password))
				throw new RuntimeException("password is wrong");
		} catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}
		lpv.setEnabled(true);
		
		writelog("Login|LoginSuccess|"
				+ Utility.TIME_SECODE.format(new Date()));
		((Global) getApplication()).setLoginType("locus");
		lpv.clearPattern();
		// The flag is cleared when set; both branches open the user list.
		if (homeStartFlag) {
			homeStartFlag = false;
			ActivityUtils.startUserListActivity(HomeStartLocusLoginActivity.this);
		} else {
			ActivityUtils.startUserListActivity(HomeStartLocusLoginActivity.this);
		}
		((Global) getApplication()).setWrongInputnum(0);
		msgTxt.setText("");
		msgTxt.setVisibility(View.INVISIBLE);
    }

    private void promptClearData() {
		// setCancelable(false) leaves OK as the only exit. OK wipes the databases, resets the
		// reset flags, lock time, login type and try counters, finishes every activity and opens
		// the login choice.
		new AlertDialog.Builder(HomeStartLocusLoginActivity.this)
				.setMessage(
						this.getString(R.string.MESSAGE_REMOVE_DATA))
				.setTitle(this.getString(R.string.TITLE_ALERT))
				.setPositiveButton(
						this.getString(R.string.BUTTON_OK),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								Constants.RESET_PASS = false;
								Constants.RESET_GESTUREPASSWORD = false;
								ClearData
										.cleanDatabases(getApplicationContext());
								((Global) getApplication())
										.setLastLockLoginTime(0);
								((Global) getApplication()).setLoginType("");
								((Global) getApplication())
										.setDefalutSessionAndPassTry();
								witchSetCurrentTab = 0;
								TokenApplication.getAppManager()
										.finishAllActivity();
								ActivityUtils.startChooseLogin(HomeStartLocusLoginActivity.this);
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * Returns true or throws; a false return only comes from the first-use path and is turned into
	 * a throw by PwdOperate.
	 */
	private boolean getPwdcorState(String pwd) throws Exception {
		SqlcipherDBOp db = null;
		Cursor cursor = null;
		boolean result = false;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		String hash = sharedPrefs.getString("password_hash", "");
		// An absent hash reads as the default empty string, which selects the first-use path.
		if ("".equals(hash)) {
			// No stored hash yet: check the password against the database,
			// then store its hash and encrypted form
			try {
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				// The database key is TextLoginActivity.XORStrings of the pattern and
				// db.mSecretID; a null result means the pattern is rejected.
				db.mSecret = TextLoginActivity.XORStrings(pwd, db.mSecretID);
				if (db.mSecret == null)
					return false;
				cursor = db.query("select * from Cards", null, db.mSecret);
				// A non-null cursor from the Cards query is taken as proof that the derived key
				// opened the database.
				if (cursor != null)
					result = true;
				else
					result = false;
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
				// This finally runs after the return or throw above. result is true only after a
				// successful query, so the hash and encrypted copy are stored only for a correct
				// pattern, and later logins take the hash path.
				if (result == true) {
					TextLoginActivity.mSysPwd = db.mSecret;
					db.rekey(db.mSecret, "");
					MessageDigest sha1 = MessageDigest
							.getInstance("sha-1");
					AES256Concrete aes = new AES256Concrete();
					sha1.update(pwd.getBytes());
					String currentHash = new String(Base64.encode(sha1.digest()));
					SharedPreferences.Editor editor = sharedPrefs.edit();
					// The password is AES-encrypted with the Android ID bytes as key and
					// Base64-encoded before storing.
					editor.putString("password_encrpyt", new String(Base64.encode(aes
							.encode(pwd.getBytes(),
									AndroidUtility.getAndroidId(mContext)
											.getBytes()))));
					editor.putString("password_hash", currentHash);
					editor.commit();
				}
			}
		} else {
			MessageDigest sha1 = MessageDigest
					.getInstance("sha-1");
			if (sha1 == null)
				throw new RuntimeException("password is wrong");
			sha1.update(pwd.getBytes());
			String currentHash = new String(Base64.encode(sha1.digest()));
			// On a match, the database key is derived the same way as on first use, without
			// opening the database; a mismatch throws rather than returning false.
			if (hash.equals(currentHash)) {
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				db.mSecret = TextLoginActivity.XORStrings(pwd, db.mSecretID);
				TextLoginActivity.mSysPwd = db.mSecret;
				result = true;
			} else
				throw new RuntimeException("password is wrong");
			return result;
		}
	}

	/**
	 * Opens the forgot-password flow and slides this screen out to the right.
	 */
	public void onForget(View v) {
		ActivityUtils.startForgetPass(this);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * Appends one line to Log/log.txt under the app's files directory. An IOException, for example
	 * when that folder does not exist, is ignored and the login carries on.
	 */
	public void writelog(String m) {
		FileWriter fw;
		BufferedWriter bw;
		try {
			fw = new FileWriter(getApplicationContext().getFilesDir()
					.getAbsolutePath() + "/Log/log.txt", true);
			bw = new BufferedWriter(fw);
			bw.write(m);
			bw.newLine();
			bw.flush();
			bw.close();
			fw.close();
		} catch (IOException e1) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back finishes every tracked activity instead of returning to a previous screen.
		TokenApplication.getAppManager().finishAllActivity();
	}

}
