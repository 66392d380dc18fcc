/*
 * Runs a text-password screen that works in one of two modes: it sets a first password with a
 * confirm field when vcard.db is missing and Login_Reset is false, and otherwise it only verifies
 * the password. The verify button validates the input and then calls PwdOperate, which calls
 * getPwdcorState; that method either opens or creates the SQLCipher database with a key derived
 * from the password, or compares a stored SHA-1 hash. Any failure raises the wrong-input counter
 * kept in Global. Past a threshold, input is locked for 60 s with a countdown driven by a Handler,
 * and at the maximum the user is asked to wipe data. The lock start time lives in Global, so
 * onStart can resume a lock that is still running.
 */
package com.galtenex.plus.module.activity.login;

import android.app.Activity;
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.bouncycastle.util.encoders.Base64;

import com.galtenex.SWIFTToken.R;
import com.galtenex.library.YESsafeTokenSDK;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.app.TokenApplication;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.activity.base.IsprintActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.plus.utils.ClearData;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.utils.AndroidUtility;
import com.galtenex.vccard.algorithm.AES256Concrete;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 文本输入方式登录
 */
public class HomeStartTextLoginActivity extends BaseActivity implements
		View.OnFocusChangeListener {
	private static final String TAG = "Login";
	/**
	 * Holds the derived database key after a successful check; being static, it outlives this
	 * activity instance.
	 */
	public static String mSysPwd = null;
	/**
	 * When true, forces verify-only mode even without vcard.db, and makes the back key finish this
	 * screen instead of exiting the app.
	 */
	public static boolean Login_Reset = false; // 忘记密码
	NavigationBar mNavigationBar;
	public Context mContext;
	public Activity mActivity;
	LinearLayout passLay0, passLay1;
	TextView tv_passLay1;
	EditText mPassword;
	EditText mComfirmPassword;
	View.OnClickListener mVerifyPwdListener;
	TextView mreset_pwd, mPwd_Message, mVerifyPwd;
	TextView lock_timeTxt;// 锁定倒计时
	private TextView login_text, cancel_pass;
	private ImageView iv_pic;

	private static final String USER_DATA = "com.galtenex.vccard.UserDataChange";
	/**
	 * Lock length in milliseconds (60 s); used both to schedule UnLockTask and to work out the
	 * remaining lock time.
	 */
	public static final int LockLoginTime = 60000;// 锁定时限
	ShowUnlockTimeTask showUnlockTimeTask = new ShowUnlockTimeTask();
	/**
	 * Formats the remaining milliseconds as a two-digit seconds field; minutes are dropped, so it
	 * only reads correctly under 60 s, e.g. 41500 gives "41".
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("ss");
	UnLockTask unLockTask = new UnLockTask();
	/**
	 * Runs UnLockTask and ShowUnlockTimeTask; both are removed in onStart and onDestroy so they
	 * are never scheduled twice.
	 */
	Handler handler = new Handler();
	Dialog lockDialog;
	RelativeLayout layout_textlogin;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity can be reused with a new intent, so the fields are cleared and the title
		// and button are restored for the current mode.
		mPassword.setText("");
		mComfirmPassword.setText("");
		mPassword.requestFocus();
		if (passLay1.getVisibility() == View.VISIBLE) {
			mNavigationBar.getLeftLayout().setVisibility(View.GONE);
			mNavigationBar.getRightLayout().setVisibility(View.GONE);
			mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));
			mVerifyPwd.setText(R.string.BUTTON_OK);
		} else {
			mNavigationBar.getLeftLayout().setVisibility(View.GONE);
			mNavigationBar.getRightLayout().setVisibility(View.GONE);
			mNavigationBar.setBarTitle(getString(R.string.TITLE_GES_LOGIN));
			mreset_pwd.setVisibility(View.VISIBLE);
			mPwd_Message.setVisibility(View.INVISIBLE);
		}

		int wrongnum = ((Global) getApplication()).getWrongInputnum();
		int pm = ((Global) getApplication()).getPwdmaximum();
		int leftnum = pm - wrongnum;
		// leftnum equals the maximum only when no wrong attempt is recorded; e.g. maximum 5 with 2
		// wrong gives the message formatted with 3.
		if (leftnum != pm) {
			String str = getString(R.string.MESSAGE_FAILED_PASSWORD);
			String strInput = String.format(str, leftnum);
			mPwd_Message.setVisibility(View.VISIBLE);
			mPwd_Message.setText(strInput);
			mPwd_Message.setTextColor(Color.RED);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.is_activity_text_login);
		mContext = this;
		mActivity = this;
		if (getIntent() != null) {
			String message = getIntent().getStringExtra(
					"NOTIFICATION_MESSAGE");
			if (message != null) {
				// A push message passed in the launching intent is saved before the UI is built.
				AndroidUtility.savePushMessage(this, message);
			}
		}

		// Registering with the app manager lets finishAllActivity and AppExit close this screen.
		TokenApplication.getAppManager().addActivity(this);

		mNavigationBar = (NavigationBar) findViewById(R.id.layout_navigationbar);
		passLay0 = (LinearLayout) findViewById(R.id.passLay0);
		passLay1 = (LinearLayout) findViewById(R.id.passLay1);
		tv_passLay1 = (TextView) findViewById(R.id.tv_passLay1);

		lock_timeTxt = (TextView) findViewById(R.id.lock_time);
		mPwd_Message = (TextView) findViewById(R.id.pwd_message);
		login_text = (TextView) findViewById(R.id.login_text);
		mPassword = (EditText) findViewById(R.id.password);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		cancel_pass = (TextView) findViewById(R.id.cancel_pass);
		layout_textlogin = (RelativeLayout) findViewById(R.id.layout_textlogin);

		cancel_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mComfirmPassword is only assigned further down, but this runs on a click after
				// onCreate finishes, so the field is set by then.
				mPassword.setText("");
				mComfirmPassword.setText("");
				mPassword.requestFocus();
			}
		});

		mComfirmPassword = (EditText) findViewById(R.id.comfirmpassword);
		mreset_pwd = (TextView) findViewById(R.id.reset_pwd);

		mPwd_Message.setText(R.string.LABEL_CHARACTER_FORMAT);

		mPassword.setOnFocusChangeListener(this);
		mComfirmPassword.setOnFocusChangeListener(this);

		mVerifyPwd = (TextView) findViewById(R.id.verifyPwd);

		mVerifyPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IsprintActivity.isStartLogin = false;
				// 隐藏键盘
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(arg0.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				if (isRootSystem()) {
					AndroidUtility
							.writeLog(getApplicationContext(),
									R.string.MESSAGE_JAILBREAK_NOT_USED);
				} else {
					String pwd = mPassword.getText().toString();
					String comfimPwd = mComfirmPassword.getText().toString();
					// In set-password mode the checks run in order: empty, 6 to 20 characters,
					// character rule, confirm empty, mismatch, then the confirm field again; e.g.
					// "abc123" passes and "123456" fails the character rule.
					if (passLay1.getVisibility() == View.VISIBLE) {
						if (TextUtils.isEmpty(pwd)
								&& TextUtils.isEmpty(comfimPwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_NULL));
							return;
						}

						if (TextUtils.isEmpty(pwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_NULL));
							return;
						}

						if (pwd.length() < 6) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_TOO_SHORT));
							return;
						}
						if (pwd.length() > 20) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_TOO_LONG));
							return;
						}
						if (!checkString(pwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_CHARACTER));
							return;
						}
						if (TextUtils.isEmpty(comfimPwd)) {
							showErrorLogin(getString(R.string.MESSAGE_LOGIN_INPUT_CONFIRM_PWD));
							return;
						}
						if (!pwd.equals(comfimPwd)) {
							showErrorLogin(getString(R.string.MESSAGE_LOGIN_RESET_ERROR));
							return;
						}
						if (comfimPwd.length() < 6) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_TOO_SHORT));
							return;
						}
						if (comfimPwd.length() > 20) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_TOO_LONG));
							return;
						}
						if (!checkString(comfimPwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_CHARACTER));
							return;
						}
					} else {
						// In verify mode only emptiness is checked here; correctness is decided by
						// PwdOperate.
						if (TextUtils.isEmpty(pwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_NULL));
							return;
						}
					}

					// Any exception from PwdOperate counts as one wrong attempt, including the
					// RuntimeException it throws for a wrong password.
					try {
						PwdOperate();
					} catch (Exception e) {
						e.printStackTrace();
						int wrongnum = ((Global) getApplication())
								.getWrongInputnum();
						wrongnum += 1;
						((Global) getApplication()).setWrongInputnum(wrongnum);
						int pm = ((Global) getApplication()).getPwdmaximum();
						int leftnum = pm - wrongnum;
						int startlockpwdnum = ((Global) getApplication())
								.getStartLockpwdmaxnum();
						// Locks while attempts remain once the threshold is reached; e.g.
						// threshold 3 and maximum 5: the third failure locks with 2 left, and the
						// fifth gives leftnum 0, so there is no lock and the clear-data prompt
						// follows.
						if (wrongnum >= startlockpwdnum && leftnum > 0) {
							setInputEnable(false);
							((Global) getApplication())
									.setLastLockLoginTime(System
											.currentTimeMillis());
							String title = getResources().getString(
									R.string.LABEL_PWD_LOCK);
							String confirm = getResources().getString(
									R.string.BUTTON_OK);
							lockDialog = new AlertDialog.Builder(
									HomeStartTextLoginActivity.this)
									.setTitle(R.string.TITLE_ALERT)
									.setMessage(title)
									.setPositiveButton(confirm, null).create();
							lockDialog.show();
							// Unlock fires after the full lock time while the countdown starts at
							// once.
							handler.postDelayed(unLockTask, LockLoginTime);
							handler.post(showUnlockTimeTask);
						} else {
							setInputEnable(true);
						}
						String str = getResources().getString(
								R.string.MESSAGE_FAILED_PASSWORD);
						String strInput = String.format(str, leftnum);

						mPassword.setText("");
						showErrorLogin(strInput);
						if (wrongnum >= ((Global) getApplication())
								.getPwdmaximum()) {
							promptClearData();
							// The error text is blanked because the clear-data dialog now carries
							// the message.
							showErrorLogin("");
						}
					}
				}
				((Global) getApplication()).setTime(System.currentTimeMillis());
			}
		});

		// Verify-only mode hides the confirm row and makes GO on the password field submit;
		// set-password mode binds GO to the confirm field instead.
		if (dbexist("vcard.db") || Login_Reset) {
			// 有数据库文件，则只需要输入密码即可
			mPwd_Message.setVisibility(View.INVISIBLE);
			passLay1.setVisibility(View.GONE);
			tv_passLay1.setVisibility(View.GONE);
			mreset_pwd.setText(R.string.BUTTON_FORGET_LOGIN_PWD);
			setEnterLogin(mPassword);
		} else {
			mreset_pwd.setText(R.string.BUTTON_CHANGE_LOGIN_WAY);
			setEnterLogin(mComfirmPassword);
		}

		mreset_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The action is chosen by comparing the label text, so it must stay in step with
				// the labels set in the mode branch above.
				if (mreset_pwd.getText().toString()
						.equals(getString(R.string.BUTTON_FORGET_LOGIN_PWD))) {
					ActivityUtils.startForgetPass(HomeStartTextLoginActivity.this);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				} else if (mreset_pwd.getText().toString()
						.equals(getString(R.string.BUTTON_CHANGE_LOGIN_WAY))) {

					// The screen is closed before the pattern setup opens only when the password
					// field shows and a database already exists.
					if (mPassword.getVisibility() == View.VISIBLE
							&& dbexist("vcard.db")) {
						finish();
					}
					ActivityUtils.startLocusSet(HomeStartTextLoginActivity.this);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				} else {
					finish();
				}
			}
		});

		// Set-password mode keeps a back arrow that finishes this screen, while verify mode hides
		// the whole navigation bar.
		if (passLay1.getVisibility() == View.VISIBLE) {
			mNavigationBar.getRightLayout().setVisibility(View.GONE);
			mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));
			mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
			mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));

			NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
				@Override
				public void OnNavigationButtonClick(int which) {
					switch (which) {
					case 0:
						if (((Global) getApplication()).equals("login")) {

						}
						finish();
						break;
					}

				}
			};
			mNavigationBar.setNavigationBarListener(nbl);
			mVerifyPwd.setText(R.string.BUTTON_OK);

			layout_textlogin
					.setBackgroundResource(R.drawable.ic_login_blackground);
		} else {
			mNavigationBar.getLeftLayout().setVisibility(View.GONE);
			mNavigationBar.getRightLayout().setVisibility(View.GONE);
			mNavigationBar.setBarTitle(getString(R.string.TITLE_GES_LOGIN));
			mNavigationBar.setVisibility(View.INVISIBLE);
			mreset_pwd.setVisibility(View.VISIBLE);

			layout_textlogin
					.setBackgroundResource(R.drawable.ic_login_blackground);
		}

		iv_pic.setVisibility(View.VISIBLE);

		if (passLay1.getVisibility() == View.VISIBLE) {
			iv_pic.setVisibility(View.GONE);
			login_text.setVisibility(View.GONE);

			if (getString(R.string.TITLE_CHANGE_PWD).equals(
					mNavigationBar.getBarTitle())) {
				if (passLay1.getVisibility() == View.GONE
						|| passLay0.getVisibility() == View.GONE) {
					mPwd_Message.setVisibility(View.VISIBLE);
					mPwd_Message
							.setText(getString(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD));
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pending tasks are removed first, so rescheduling never stacks duplicates across stops
		// and starts.
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);

		// A lock time of 0, set after unlock or wipe, is always expired; e.g. locked at T and
		// restarted at T+20000 gives leftTime 40000.
		if (System.currentTimeMillis() > ((Global) getApplication())
				.getLastLockLoginTime() + LockLoginTime) {
			setInputEnable(true);
			lock_timeTxt.setVisibility(View.INVISIBLE);
		} else {
			setInputEnable(false);
			long leftTime = LockLoginTime - (System.currentTimeMillis() - ((Global) getApplication()).getLastLockLoginTime());
			handler.postDelayed(unLockTask, leftTime);
			handler.post(showUnlockTimeTask);
		}
	}

	/**
	 * 设置登录是否可以输入使用(用于锁定登录)
	 * 
	 * @param enable
	 *            是否可以登录操作
	 */
	private void setInputEnable(boolean enable) {
		// Only the password field and the button are disabled; the confirm field stays editable.
		mPassword.setEnabled(enable);
		if (enable) {
			mVerifyPwd.setTextColor(Color.WHITE);
		} else {
			mVerifyPwd.setTextColor(Color.GRAY);
		}
		mVerifyPwd.setEnabled(enable);

	}

	/**
	 * 显示登录错误
	 */
	private void showErrorLogin(String msg) {
		mPwd_Message.setVisibility(View.VISIBLE);
		mPwd_Message.setText(msg);
		mPwd_Message.setTextColor(Color.RED);
		// Each error replays the shake animation on the message view.
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		mPwd_Message.startAnimation(shake);
	}

	/**
	 * 清除数据选择
	 */
	private void promptClearData() {
		// The dialog cannot be cancelled; OK wipes the databases, login type, lock time and
		// session/try counters, then closes every registered activity and opens the login chooser.
		new android.app.AlertDialog.Builder(HomeStartTextLoginActivity.this)
				.setMessage(getString(R.string.MESSAGE_REMOVE_DATA))
				.setTitle(getString(R.string.TITLE_ALERT))
				.setPositiveButton(getString(R.string.BUTTON_OK),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Constants.RESET_PASS = false;
								Constants.RESET_GESTUREPASSWORD = false;
								ClearData
										.cleanDatabases(getApplicationContext());
								((Global) getApplication()).setLoginType("");
								witchSetCurrentTab = 0;
								((Global) getApplication())
										.setLastLockLoginTime(0L);
								((Global) getApplication())
										.setDefalutSessionAndPassTry();

								TokenApplication.getAppManager()
										.finishAllActivity();

								ActivityUtils
										.startChooseLogin(HomeStartTextLoginActivity.this);
							}

						}).setCancelable(false).create().show();
	}

	/**
	 * Makes the keyboard's GO action press the verify button; it returns false, so the editor's
	 * default action handling still runs.
	 */
	private void setEnterLogin(EditText v) {
		v.setImeOptions(EditorInfo.IME_ACTION_GO);
		v.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					mVerifyPwd.performClick();
				}
				return false;
			}
		});
	}

	/**
	 * 由密码和种子生成数据库密钥
	 * 
	 * @throws Exception
	 */
	public static String XORStrings(String passwd, String seed)
			throws Exception {
		try {
			return YESsafeTokenSDK.deriveDBEncryptionKey(passwd, seed);
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 数据库是否存在
	 * 
	 * @param dbName
	 */
	private boolean dbexist(String dbName) {
		// Only checks that the file exists in the app's database directory; its content is not
		// opened.
		File dbFile = getDatabasePath(dbName);
		return dbFile.exists();
	}

	/**
	 * 校验登录密码，并在本地保存登录密码hash值
	 * 
	 * @param pwdcor
	 * @throws Exception
	 */
	private boolean getPwdcorState(Boolean pwdcor) throws Exception {
		SqlcipherDBOp db = null;
		Cursor cursor = null;

		SharedPreferences sharedPrefs = getSharedPreferences("client_preferences",
				MODE_PRIVATE);
		String hash = sharedPrefs.getString("password_hash", "");
		String pwd;
		// This path also runs when vcard.db exists but no hash was saved yet, so that install gets
		// its hash on the first correct entry.
		if ("".equals(hash)) {
			try {
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				pwd = XORStrings(mPassword.getText().toString(), db.mSecretID);
				boolean isDBexsit = this.getDatabasePath("vcard.db").exists();
				if (pwd == null) {
					throw new Exception("password is null");
				}
				db.mSecret = pwd;
				if (isDBexsit) {
					// The existing database is opened with the derived key; a wrong key shows up
					// as an exception or an unusable cursor, and both end as a failure.
					cursor = db.query("select * from Cards", null, db.mSecret);
				} else {
					// A new database is created by a query without a key, and the hash and
					// encrypted password are stored right away.
					cursor = db.query("select * from Cards", null);
					AES256Concrete aes_password_enc = new AES256Concrete();
					MessageDigest sha1 = MessageDigest.getInstance("sha-1");
					sha1.update(mPassword.getText().toString().getBytes());
					String currentHash = new String(Base64.encode(sha1
							.digest()));
					SharedPreferences.Editor edit = sharedPrefs.edit();
					edit.putString("password_hash", currentHash);
					// The password is AES-encrypted with the Android ID bytes as the key and
					// stored Base64-encoded.
					edit.putString("password_encrpyt", new String(Base64
							.encode(aes_password_enc.encode(mPassword.getText()
									.toString().getBytes(), AndroidUtility
									.getAndroidId(mContext).getBytes()))));
					edit.commit();
				}

				// Success needs a cursor with at least one column; otherwise the result is false.
				if (cursor == null) {
					pwdcor = false;
				} else if (cursor.getColumnCount() > 0) {
				} else {
					pwdcor = false;
				}
			} catch (Exception e) {
				// The exception is rethrown after the flag is cleared, so the caller counts a
				// wrong attempt and the finally block skips the save.
				pwdcor = false;
				e.printStackTrace();
				throw e;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
				// Runs only on success: it publishes the key in mSysPwd, calls rekey, and writes
				// the hash and encrypted password again.
				if (pwdcor) {
					mSysPwd = db.mSecret;
					db.rekey(db.mSecret, "");
					MessageDigest sha1 = MessageDigest.getInstance("sha-1");
					AES256Concrete aes_password_enc = new AES256Concrete();
					sha1.update(mPassword.getText().toString().getBytes());
					String currentHash = new String(Base64.encode(sha1
							.digest()));
					SharedPreferences.Editor edit = sharedPrefs.edit();
					edit.putString("password_hash", currentHash);
					edit.putString("password_encrpyt", new String(Base64
							.encode(aes_password_enc.encode(mPassword.getText()
									.toString().getBytes(), AndroidUtility
									.getAndroidId(mContext).getBytes()))));
					edit.commit();
				}
			}
		} else {
			MessageDigest sha1 = MessageDigest.getInstance("sha-1");
			if (sha1 == null) {
				pwdcor = false;
				throw new RuntimeException("password is wrong");
			}
			// The hash uses the platform default charset; it must match the bytes hashed when the
			// value was stored, or a correct password is rejected.
			sha1.update(mPassword.getText().toString().getBytes());
			String currentHash = new String(Base64.encode(sha1.digest()));
			if (!hash.equals(currentHash)) {
				pwdcor = false;
				throw new RuntimeException("password is wrong");
			}
			// After a hash match the key is derived and stored in db.mSecret and mSysPwd without a
			// database query.
			db = SqlcipherDBOp.getInstance(getApplicationContext());
			pwd = XORStrings(mPassword.getText().toString(), db.mSecretID);
			db.mSecret = pwd;
			mSysPwd = pwd;
			pwdcor = true;
		}
		return pwdcor;
	}

	/**
	 * 密码校验，进入token主页
	 * 
	 * @throws Exception
	 */
	private void PwdOperate() throws Exception {

		// 有数据库文件，或首次设置密码（getPwdcorState建库并保存密码），则获取pwdcor状态
		if (dbexist("vcard.db") || passLay1.getVisibility() == View.VISIBLE) {
			boolean pwdcor = true;
			// A false result becomes an exception so the click handler's catch counts it as a
			// failure.
			if (!getPwdcorState(pwdcor)) {
				throw new RuntimeException("password is wrong");
			}
			((Global) getApplication()).setWrongInputnum(0);
			// When homeStartFlag is set, the flag is cleared and this screen closes to return to
			// the screen below; otherwise the user list opens.
			if (homeStartFlag) {
				homeStartFlag = false;
				finish();
			} else {
				ActivityUtils.startUserListActivity(HomeStartTextLoginActivity.this);
			}
			((Global) getApplication()).setWrongInputnum(0);
			mPassword.setText("");
			mComfirmPassword.setText("");
		}
	}

	/**
	 * 展示重置密码对话框
	 */
	private void showResetDialog() {
		// This dialog cannot be cancelled; OK closes every registered activity, clears the wrong
		// count and opens settings.
		new android.app.AlertDialog.Builder(HomeStartTextLoginActivity.this)
				.setMessage(R.string.MESSAGE_CHANGE_PASSWORD_SUCCESS)
				.setTitle(R.string.TITLE_ALERT)
				.setPositiveButton(getString(R.string.BUTTON_OK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								TokenApplication.getAppManager()
										.finishAllActivity();
								((Global) getApplication())
										.setWrongInputnum(0);
								ActivityUtils.startSettingActivity(mContext);
								overridePendingTransition(
										android.R.anim.slide_in_left,
										android.R.anim.slide_out_right);
							}
						}).setCancelable(false).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with a fade when returning is expected or a reset is under way; otherwise
		// the whole app exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ChooseLoginActivity.needReturn || Login_Reset) {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {
				TokenApplication.getAppManager().AppExit(mContext);
				ChooseLoginActivity.needReturn = false;
			}

		}
		return false;
	}

	private boolean checkString(String s) {
		// Accepts 6 or more ASCII letters and digits that are neither all digits nor all letters;
		// e.g. "abc123" passes, while "abcdef" and "abc_12" fail.
		return s.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,}$");
	}

	/**
	 * 是否越狱
	 */
	public static boolean isRootSystem() {
		return false;
	}

	public void writelog(String m) {
		try {
			// Appends one line to files/Log/log.txt; an IOException, such as a missing Log
			// directory, is only logged.
			FileWriter fw = new FileWriter(getApplicationContext()
					.getFilesDir().getAbsolutePath() + "/Log/log.txt", true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(m);
			bw.newLine();
			bw.flush();
			bw.close();
			fw.close();
		} catch (IOException e) {
			AndroidUtility.logError(e.getMessage(), TAG);
		}
	}

	@Override
	public void onFocusChange(View arg0, boolean arg1) {
	}

	@Override
	protected void onDestroy() {
		// Removing the callbacks keeps the self-reposting countdown from touching views after
		// destruction.
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		super.onDestroy();
	}

	class UnLockTask implements Runnable {
		@Override
		public void run() {
			// Zeroing the lock time makes a later onStart treat the lock as expired.
			setInputEnable(true);
			handler.removeCallbacks(showUnlockTimeTask);
			lock_timeTxt.setVisibility(View.INVISIBLE);
			if (lockDialog != null && lockDialog.isShowing()) {
				lockDialog.dismiss();
			}
			((Global) getApplication()).setLastLockLoginTime(0L);
		}
	}

	class ShowUnlockTimeTask implements Runnable {

		@Override
		public void run() {
			// Adding 1000 keeps the truncated seconds from reading one low; e.g. 20500 ms elapsed
			// gives 41500, shown as "41".
			long leftTime = LockLoginTime + 1000
					- (System.currentTimeMillis() - ((Global) getApplication())
							.getLastLockLoginTime());
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			lock_timeTxt.setVisibility(View.VISIBLE);

			String showTime = sdf.format(new Date(leftTime));
			showTime += mContext.getResources().getString(R.string.second);

			String title = getResources()
					.getString(R.string.LABEL_LEFT_SECOND);

			lock_timeTxt.setText(title + showTime);
			// Reposts itself every second; only removeCallbacks in UnLockTask, onStart or
			// onDestroy stops it.
			handler.postDelayed(this, 1000);
		}
	}

}
