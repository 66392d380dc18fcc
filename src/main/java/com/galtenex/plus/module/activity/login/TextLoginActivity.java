/*
 * Runs the password screen in three modes: setting a first password (confirm row visible), logging
 * in with an existing password, or changing the password while Constants.RESET_PASS is set. The
 * verify button's listener checks the input, then PwdOperate verifies it on a worker thread
 * through getPwdcorState, either against a SHA-1 hash kept in the "client_preferences" preferences
 * or by opening the encrypted "vcard.db" with a key from XORStrings. A password change re-encrypts
 * column4 of every Cards row under a key built from the new password. Failed tries are counted in
 * Global: reaching the lock threshold disables input for 60 seconds through UnLockTask and
 * ShowUnlockTimeTask posted on handler, and reaching the maximum offers to wipe all data. The
 * static flags Login_Reset and mSysPwd and the Constants flags are shared with other screens and
 * choose which mode is shown.
 */
package com.galtenex.plus.module.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import org.bouncycastle.util.encoders.Base64;

import com.galtenex.SWIFTToken.R;
import com.galtenex.library.YESsafeTokenSDK;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.app.TokenApplication;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.model.bean.FileBean;
import com.galtenex.plus.model.bean.SeedInfoBean;
import com.galtenex.plus.model.bean.TokenCardInfoBean;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.activity.base.IsprintActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.plus.utils.ClearData;
import com.galtenex.plus.utils.ToolUtils;
import com.galtenex.plus.utils.UrlHandleUtils;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.plus.widget.NavigationBar.NavigationBarListener;
import com.galtenex.utils.AndroidUtility;
import com.galtenex.vccard.algorithm.AES256Concrete;
import com.galtenex.vccard.utils.Utility;

import flexjson.JSONDeserializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class TextLoginActivity extends BaseActivity implements
		android.view.View.OnFocusChangeListener {

	private static final String TAG = "Login";
	private static final String USER_DATA = "com.galtenex.vccard.UserDataChange";

	public Activity mActivity;
	public Context mContext;
	LinearLayout passLay0, passLay1;
	TextView mVerifyPwd;
	TextView tv_passLay1;
	// 显示提示信息
	TextView mPwd_Message;
	EditText mPassword;
	EditText mComfirmPassword;
	NavigationBar mNavigationBar;
	// 忘记密码，更改登陆方式
	TextView mreset_pwd;
	private ImageView iv_pic;
	/**
	 * Static flag read by onCreate to force the single-field login layout. After a successful
	 * check PwdOperate clears it and turns on Constants.RESET_PASS, so the next screen opens in
	 * change-password mode.
	 */
	public static boolean Login_Reset = false;
	Dialog lockDialog;
	TextView lock_timeTxt;
	/**
	 * Runnable that redraws the lock countdown once a second while input is locked.
	 */
	ShowUnlockTimeTask showUnlockTimeTask = new ShowUnlockTimeTask();
	SimpleDateFormat sdf = new SimpleDateFormat("ss");
	private TextView cancel_pass;
	/**
	 * Key derived from the password that was last verified. In change mode, a new password whose
	 * derived key equals it is rejected as identical to the old one.
	 */
	public static String mSysPwd = null;
	private TextView login_text;
	/**
	 * Runnable that ends a 60-second input lock.
	 */
	UnLockTask unLockTask = new UnLockTask();
	/**
	 * Created with the activity on the main thread, so everything posted to it, including results
	 * from the worker thread in PwdOperate, runs on the UI thread.
	 */
	Handler handler = new Handler();
	RelativeLayout layout_textlogin;

	@Override
	protected void onNewIntent(Intent intent) {
		// Each new intent clears both fields and re-applies the layout for the current mode,
		// because the flags may have changed since onCreate.
		super.onNewIntent(intent);
		mPassword.setText("");
		mComfirmPassword.setText("");
		mPassword.requestFocus();
		if (Constants.RESET_PASS) {
			mNavigationBar.getLeftLayout().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							finish();
						}
					});

			mNavigationBar.getLeftLayout().setVisibility(View.VISIBLE);
			mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);

			mNavigationBar.getRightLayout().setVisibility(View.GONE);

			mNavigationBar.setBarTitle(getString(R.string.TITLE_CHANGE_PWD));
			mVerifyPwd.setText(R.string.BUTTON_OK);
			login_text.setVisibility(View.VISIBLE);
			login_text.setText(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD);
			mPassword.setHint(R.string.LABEL_LOGIN_INPUT_OLD_PWD);
			if (passLay1.getVisibility() == View.VISIBLE) {
				mreset_pwd.setVisibility(View.VISIBLE);
				login_text.setVisibility(View.INVISIBLE);
				cancel_pass.setText(R.string.BUTTON_RESET);
				mPassword.setHint(R.string.LABEL_LOGIN_INPUT_PWD);
			} else {
				mreset_pwd.setVisibility(View.GONE);
			}
			// When a gesture-password reset is pending, control passes to gesture setup and this
			// screen closes.
			if (Constants.RESET_GESTUREPASSWORD) {

				ActivityUtils.startLocusSet(this);
				finish();
			} else {
				mreset_pwd.setVisibility(View.GONE);
			}
		}

		else {

			if (passLay1.getVisibility() == View.VISIBLE) {
				mNavigationBar.getLeftLayout().setVisibility(View.GONE);
				mNavigationBar.getRightLayout().setVisibility(View.GONE);
				mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));
				mVerifyPwd.setText(R.string.BUTTON_OK);
			} else {
				mNavigationBar.getLeftLayout().setVisibility(View.GONE);
				mNavigationBar.getRightLayout().setVisibility(View.GONE);
				mNavigationBar
						.setBarTitle(getString(R.string.TITLE_GES_LOGIN));
				mreset_pwd.setVisibility(View.VISIBLE);

				mPwd_Message.setVisibility(View.INVISIBLE);
			}
		}
		// The remaining tries are max minus failures. With a max of 5 and 2 failures, 3 is
		// formatted into the message. No message is shown when there are no failures (leftnum ==
		// pm) or in change mode.
		int wrongnum = ((Global) getApplication()).getWrongInputnum();
		int pm = ((Global) getApplication()).getPwdmaximum();
		int leftnum = pm - wrongnum;

		if (leftnum != pm && !Constants.RESET_PASS) {
			String str = getString(R.string.MESSAGE_FAILED_PASSWORD);
			String strInput = String.format(str, leftnum);
			mPwd_Message.setVisibility(View.VISIBLE);
			mPwd_Message.setText(strInput);
			mPwd_Message.setTextColor(Color.RED);
		}

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.is_activity_text_login);

		mContext = this;
		mActivity = this;

		// 接收通知消息
		if (getIntent() != null) {
			String message = getIntent().getStringExtra(
					"NOTIFICATION_MESSAGE");
			if (message != null) {
				AndroidUtility.savePushMessage(this, message);
			}
		}
		// Registered with the app manager so that finishAllActivity can close this screen along
		// with the others.
		TokenApplication.getAppManager().addActivity(this);
		// 初始化UI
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
		// The clear button empties both fields. The confirm field is looked up only further down,
		// but the listener runs only after onCreate has returned.
		cancel_pass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
		// Verify button: hides the keyboard, checks the fields locally, then hands off to
		// PwdOperate. Failures there are counted and may lock input or offer a data wipe.
		mVerifyPwd.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				IsprintActivity.isStartLogin = false;
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(
						v.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				if (isRootSystem()) {
					AndroidUtility.writeLog(getApplicationContext(),
							R.string.MESSAGE_JAILBREAK_NOT_USED);
				} else {
					String pwd = mPassword.getText().toString();
					String comfimPwd = mComfirmPassword.getText().toString();

					/*****************************************************
					 * 这里主要进行验证的是否正确
					 ******************************************************/
					// 设置密码
					if (passLay1.getVisibility() == View.VISIBLE) {
						if (TextUtils.isEmpty(pwd)
								&& TextUtils.isEmpty(comfimPwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_NULL));
							return;
						}
						if (TextUtils.isEmpty(pwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_NULL));
							return;
						} else {
							if (pwd.length() < 6) {
								showErrorLogin(getString(R.string.MESSAGE_PASSWORD_TOO_SHORT));
								return;
							}
							if (pwd.length() > 20) {
								showErrorLogin(getString(R.string.MESSAGE_PASSWORD_TOO_LONG));
								return;
							}
						}
						if (!checkString(pwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_CHARACTER));
							return;
						}
						// The new password goes through the same key derivation as the stored one,
						// so comparing with mSysPwd detects reuse of the current password. A
						// derivation error is only printed, and the remaining checks go on.
						if (Constants.RESET_PASS
								&& passLay1.getVisibility() == View.VISIBLE) {
							try {
								String password = XORStrings(pwd,
										SqlcipherDBOp.getInstance(
												TextLoginActivity.this).mSecretID);
								if (mSysPwd.equals(password)) {
									showErrorLogin(getString(R.string.MESSAGE_OLD_NEW_THE_SAME));
									return;
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						if (TextUtils.isEmpty(comfimPwd)) {
							showErrorLogin(getString(R.string.MESSAGE_LOGIN_INPUT_CONFIRM_PWD));
							return;
						}
						if (!pwd.equals(comfimPwd)) {
							showErrorLogin(getString(R.string.MESSAGE_LOGIN_RESET_ERROR));
							return;
						} else {
							if (comfimPwd.length() < 6) {
								showErrorLogin(getString(R.string.MESSAGE_PASSWORD_TOO_SHORT));
								return;
							}
							if (comfimPwd.length() > 20) {
								showErrorLogin(getString(R.string.MESSAGE_PASSWORD_TOO_LONG));
								return;
							}
						}
						if (!checkString(comfimPwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_CHARACTER));
							return;
						}
					} else {
						// Login mode only needs a non-empty field; correctness is decided in
						// PwdOperate.
						if (TextUtils.isEmpty(pwd)) {
							if (!Constants.RESET_PASS) {
								showErrorLogin(getString(R.string.MESSAGE_PASSWORD_NULL));
							} else {
								showErrorLogin(getString(R.string.MESSAGE_OLD_PASSWORD_NULL));
							}

							return;
						}
					}
					if (Constants.RESET_PASS
							&& passLay1.getVisibility() == View.VISIBLE) {
						try {
							String password = XORStrings(mPassword.getText().toString(),
									SqlcipherDBOp.getInstance(
											TextLoginActivity.this).mSecretID);
							if (mSysPwd.equals(password)) {
								showErrorLogin(getString(R.string.MESSAGE_OLD_NEW_THE_SAME));
								return;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					// This catch handles exceptions thrown synchronously by PwdOperate. Failures
					// found on its worker thread are counted by the identical block inside
					// PwdOperate.
					try {
						PwdOperate();
					} catch (Exception e) {
						e.printStackTrace();
						// In change mode the counter is set back to 0 instead of increased, so a
						// wrong old password never leads to a lock or a wipe.
						int wrongnum = 0;
						if (!Constants.RESET_PASS) {
							wrongnum = ((Global) getApplication())
									.getWrongInputnum() + 1;
						}
						((Global) getApplication()).setWrongInputnum(wrongnum);
						int pm = ((Global) getApplication()).getPwdmaximum();
						int leftnum = pm - wrongnum;
						int startlockpwdnum = ((Global) getApplication())
								.getStartLockpwdmaxnum();

						// Example with a lock threshold of 3 and a max of 5. The third failure
						// gives wrongnum 3 and leftnum 2, so input locks for 60 s. The fifth gives
						// leftnum 0, which skips the lock and reaches promptClearData below. A
						// threshold of 0 turns locking off.
						if (wrongnum >= startlockpwdnum && leftnum > 0 && startlockpwdnum != 0
								&& !Constants.RESET_PASS) {
							setInputEnable(false);
							((Global) getApplication())
									.setLastLockLoginTime(System
											.currentTimeMillis());
							String title = getResources().getString(
									R.string.LABEL_PWD_LOCK);
							String confirm = getResources().getString(
									R.string.BUTTON_OK);
							lockDialog = new AlertDialog.Builder(
									TextLoginActivity.this)
									.setTitle(R.string.TITLE_ALERT)
									.setMessage(title)
									.setPositiveButton(confirm, null).create();
							lockDialog.show();
							handler.postDelayed(unLockTask, 60 * 1000);
							handler.post(showUnlockTimeTask);
						} else {
							setInputEnable(true);
						}
						String strInput = null;
						if (!Constants.RESET_PASS) {

							String str = getResources()
									.getString(
											R.string.MESSAGE_FAILED_PASSWORD);
							strInput = String.format(str, leftnum);
						} else {
							strInput = getString(R.string.MESSAGE_OLD_PASSWORD_FAILD);

						}
						mPassword.setText("");
						mComfirmPassword.setText("");
						showErrorLogin(strInput);
						// Once failures reach the max, the wipe dialog opens and the failure text
						// is blanked.
						if (wrongnum >= ((Global) getApplication())
								.getPwdmaximum() && !Constants.RESET_PASS) {

							promptClearData();
							showErrorLogin("");
						}
					}
				}
				((Global) getApplication()).setTime(System.currentTimeMillis());
			}
		});

		// 数据库文件已存在
		if ((dbexist("vcard.db") && !Constants.RESET_PASS)
				|| Login_Reset) {
			// 不显示提示信息
			mPwd_Message.setVisibility(View.INVISIBLE);
			passLay1.setVisibility(View.GONE);
			tv_passLay1.setVisibility(View.GONE);
			mreset_pwd.setText(R.string.BUTTON_FORGET_LOGIN_PWD);
			setEnterLogin(mPassword);
		} else {
			mreset_pwd.setText(R.string.BUTTON_CHANGE_LOGIN_WAY);
			setEnterLogin(mComfirmPassword);
		}

		// 忘记密码
		mreset_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// One view serves as both "forgot password" and "change login way", so the action
				// is picked by comparing its current label with the two strings set above. Any
				// other label just closes the screen.
				if (mreset_pwd.getText().toString()
						.equals(getString(R.string.BUTTON_FORGET_LOGIN_PWD))) {
					// 忘记密码
					ActivityUtils.startForgetPass(TextLoginActivity.this);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);

				} else if (mreset_pwd.getText().toString()
						.equals(getString(R.string.BUTTON_CHANGE_LOGIN_WAY))) {

					// 更改登陆方式
					finish();
					ActivityUtils.startLocusSet(TextLoginActivity.this);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				} else {
					finish();
				}
			}
		});
		// Change-mode layout: a back arrow that closes the screen, the change-password title and
		// the change-mode background. The reset link is hidden in both sub-cases by the call after
		// the branch.
		if (Constants.RESET_PASS) {
			mNavigationBar.getLeftLayout().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							finish();
						}
					});
			mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);

			mNavigationBar.getRightLayout().setVisibility(View.GONE);

			mNavigationBar.setBarTitle(getString(R.string.TITLE_CHANGE_PWD));
			login_text.setVisibility(View.VISIBLE);
			login_text.setText(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD);
			mPassword.setHint(R.string.LABEL_LOGIN_INPUT_OLD_PWD);
			if (passLay1.getVisibility() == View.VISIBLE) {
				mreset_pwd.setVisibility(View.VISIBLE);
				login_text.setVisibility(View.INVISIBLE);
				cancel_pass.setText(R.string.BUTTON_RESET);
				mVerifyPwd.setText(R.string.BUTTON_OK);
				mPassword.setHint(R.string.LABEL_LOGIN_INPUT_PWD);
			} else {
				mreset_pwd.setVisibility(View.GONE);
				mVerifyPwd.setText(R.string.BUTTON_OK);
			}
			mreset_pwd.setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.layout_textlogin))
					.setBackgroundResource(R.drawable.ic_login_setting_blackground);
		} else {
			if (passLay1.getVisibility() == View.VISIBLE) {
				mNavigationBar.getRightLayout().setVisibility(View.GONE);
				mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));
				mNavigationBar
						.setImageLeftLayout(R.drawable.ic_left_red_arrow);
				mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));
				// Nav button 0 closes the set-password screen. When the login type is "login", the
				// reset flags are also cleared so later screens open in normal mode.
				NavigationBarListener nbl = new NavigationBarListener() {

					public void OnNavigationButtonClick(int which) {
						switch (which) {
						case 0:
							if (((Global) getApplication()).getLoginType().equals("login")) {
								Constants.RESET_PASS = false;
								Constants.RESET_GESTUREPASSWORD = false;
							}
							finish();
							break;
						}
					}
				};

				mNavigationBar.setNavigationBarListener(nbl);
				mVerifyPwd.setText(R.string.BUTTON_OK);
				((RelativeLayout) findViewById(R.id.layout_textlogin))
						.setBackgroundResource(R.drawable.ic_login_blackground);
			} else {
				mNavigationBar.getLeftLayout().setVisibility(View.GONE);
				mNavigationBar.getRightLayout().setVisibility(View.GONE);
				mNavigationBar.setBarTitle(getString(R.string.TITLE_GES_LOGIN));

				// Plain login shows no navigation bar, only the forgot-password link.
				mNavigationBar.setVisibility(View.INVISIBLE);
				mreset_pwd.setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.layout_textlogin))
						.setBackgroundResource(R.drawable.ic_login_blackground);
			}
		}
		iv_pic.setVisibility(View.VISIBLE);
		// The picture and intro text appear only in plain login. In change mode with one row
		// hidden, the message line shows the "enter old password" prompt in their place.
		if (Constants.RESET_PASS || passLay1.getVisibility() == View.VISIBLE) {
			iv_pic.setVisibility(View.GONE);
			login_text.setVisibility(View.GONE);
			if (getString(R.string.TITLE_CHANGE_PWD).equals(
					mNavigationBar.getBarTitle())
					&& (passLay1.getVisibility() == View.GONE || passLay0
							.getVisibility() == View.GONE)) {
				mPwd_Message.setVisibility(View.VISIBLE);
				mPwd_Message.setText(getString(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD));
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (passLay1.getVisibility() == View.VISIBLE
				&& passLay0.getVisibility() == View.VISIBLE) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pending callbacks are removed first so that a restart cannot run two countdowns. The
		// lock time lives in Global, so a lock survives the activity being recreated.
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		if (System.currentTimeMillis() > ((Global) getApplication())
				.getLastLockLoginTime() + 60 * 1000) {
			setInputEnable(true);
			lock_timeTxt.setVisibility(View.INVISIBLE);
		} else {
			setInputEnable(false);
			// Remaining lock time is 60 s minus the time since locking. Locked 20 000 ms ago gives
			// 40 000 ms until UnLockTask runs.
			long leftTime = 60 * 1000
					- (System.currentTimeMillis() - ((Global) getApplication())
							.getLastLockLoginTime());

			handler.postDelayed(unLockTask, leftTime);
			handler.post(showUnlockTimeTask);
		}
	}

	/**
	 * 设置输入框是否可以输入
	 * 
	 * @param enable
	 */
	private void setInputEnable(boolean enable) {
		// Only the password field and the verify button are toggled. A grey label shows that the
		// button is disabled.
		mPassword.setEnabled(enable);
		if (enable) {
			mVerifyPwd.setTextColor(Color.WHITE);
		} else {
			mVerifyPwd.setTextColor(Color.GRAY);
		}
		mVerifyPwd.setEnabled(enable);
	}

	/**
	 * 显示登录错误信息
	 * 
	 * @param msg
	 */
	private void showErrorLogin(String msg) {
		// Shows the text in red and shakes it. An empty string is passed after the wipe prompt to
		// blank the line.
		mPwd_Message.setVisibility(View.VISIBLE);
		mPwd_Message.setText(msg);
		mPwd_Message.setTextColor(Color.RED);
		mPwd_Message.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.shake));
	}

	/**
	 * 提示删除数据
	 */
	private void promptClearData() {
		// The dialog can't be cancelled. Its OK button wipes the databases, resets login type,
		// tab, lock time, session and try counters, clears the reset flags, closes every
		// registered activity and opens the login-choice screen.
		DialogInterface.OnClickListener nbl = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				ClearData.cleanDatabases(getApplicationContext());
				((Global) getApplication()).setLoginType("");
				BaseActivity.witchSetCurrentTab = 0;
				((Global) getApplication()).setLastLockLoginTime(0);
				((Global) getApplication()).setDefalutSessionAndPassTry();
				TokenApplication.getAppManager().finishAllActivity();
				ActivityUtils.startChooseLogin(TextLoginActivity.this);
			}
		};

		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.MESSAGE_REMOVE_DATA))
				.setTitle(getString(R.string.TITLE_ALERT))
				.setPositiveButton(getString(R.string.BUTTON_OK), nbl)
				.setCancelable(false).create().show();
	}

	@SuppressLint("NewApi")
	private void setEnterLogin(EditText v) {
		// The keyboard's Go action simulates a tap on the verify button. Returning false leaves
		// the event unconsumed.
		v.setImeOptions(EditorInfo.IME_ACTION_GO);
		v.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					mVerifyPwd.performClick();
				}
				return false;
			}
		});
	}

	/**
	 * 由密码派生数据库加密密钥
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static String XORStrings(String data, String secretId)
			throws Exception {
		// Passes the password and secret ID to the SDK's deriveDBEncryptionKey and rethrows any
		// exception unchanged. The result serves as both the database secret and the value kept in
		// mSysPwd.
		try {
			return YESsafeTokenSDK.deriveDBEncryptionKey(data, secretId);
		} catch (Exception e) {

			throw e;
		}
	}

	/**
	 * 检测数据库是否存在
	 * 
	 * @return
	 */
	private boolean dbexist(String dbName) {
		// Checks for the database file at the app's standard database path; nothing is opened.
		File dbFile = getDatabasePath(dbName);
		return dbFile.exists();
	}

	/**
	 * <p>
	 * 判断密码是否正确
	 * </p>
	 * 
	 * @return
	 * @throws Exception
	 */
	@SuppressLint({ "Recycle" })
	@SuppressWarnings("resource")
	private boolean getPwdcorState(Boolean pwdcor) throws Exception {
		// Runs on PwdOperate's worker thread. An empty stored hash means no hash has been saved
		// yet, so the password is checked by opening the database with the derived key. A stored
		// hash in change mode means re-encrypting every seed under the new password. Otherwise the
		// SHA-1 hash of the input is compared. The Boolean parameter only starts the local result;
		// a wrong password usually shows up as a thrown exception rather than a false return.
		SqlcipherDBOp db = null;
		Cursor cursor = null;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"client_preferences", MODE_PRIVATE);
		String hash = sharedPrefs
				.getString("password_hash", "");
		String pwd = null;
		if ("".equals(hash)) {
			try {
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				pwd = XORStrings(mPassword.getText().toString(), db.mSecretID);
				boolean isDBexsit = getDatabasePath("vcard.db").exists();
				if (pwd == null) {
					throw new Exception("password is null");
				}
				// The derived key becomes the database secret before any query, so the queries
				// below open the database with it.
				db.mSecret = pwd;
				// Change mode, reached on the no-hash path: the new hash and a new encrypted copy
				// of the password (keyed by the Android ID) are staged, and each seed is
				// re-encrypted from the old copy's key to the new one.
				if (Constants.RESET_PASS
						&& passLay1.getVisibility() == View.VISIBLE) {
					MessageDigest digest = MessageDigest.getInstance("sha-1");
					AES256Concrete cipher = new AES256Concrete();
					digest.update(mPassword.getText().toString().getBytes());
					String currentHash = new String(Base64.encode(digest.digest()));
					SharedPreferences.Editor editor = sharedPrefs.edit();
					String olddata = sharedPrefs.getString(
							"password_encrpyt", "");
					editor.putString("password_hash",
							currentHash);
					String newdata = new String(Base64.encode(cipher.encode(
							mPassword.getText().toString().getBytes(),
							AndroidUtility.getAndroidId(mContext).getBytes())));
					editor.putString("password_encrpyt", newdata);
					Cursor cursor2 = null;
					SqlcipherDBOp db2 = SqlcipherDBOp
							.getInstance(getApplicationContext());
					try {
						db2 = SqlcipherDBOp
								.getInstance(getApplicationContext());
						db2.mSecret = XORStrings(mPassword.getText().toString(),db2.mSecretID);
						if (db2.mSecret != null) {
							// 查询全部
							cursor2 = db2.query("select * from Cards", null);
							FileBean token = null;
							String appname = null;
							SeedInfoBean seedInfo = new SeedInfoBean();
							Map<String, String> newColumns = new LinkedHashMap<String, String>();
							// For each Cards row, column6 may hold JSON card info carrying the key
							// iteration count that getKey needs. New column4 values are gathered
							// in a LinkedHashMap keyed by column0 and written only after the
							// cursor is done, so rows are not updated while being read.
							while (cursor2.moveToNext()) {
								appname = cursor2.getString(cursor2
										.getColumnIndexOrThrow("column6"));
								token = new FileBean();
								if (appname != null && appname.startsWith("{")) {
									JSONDeserializer<TokenCardInfoBean> deserializer = new JSONDeserializer<TokenCardInfoBean>();
									TokenCardInfoBean userInfo = deserializer.deserialize(appname,
											TokenCardInfoBean.class);
									seedInfo.setTokenCardInfo(userInfo);
									token.setKeyIter(userInfo.getKeyIter());
								}
								token.setColumn1(cursor2.getString(cursor2
										.getColumnIndexOrThrow("column1")));
								token.setColumn4(cursor2.getString(cursor2
										.getColumnIndexOrThrow("column4")));
								token.setColumn5(cursor2.getString(cursor2
										.getColumnIndexOrThrow("column5")));
								byte[] oldkey = null;
								// Old seed keys are cached in Global.map under the row's current
								// column4 value, so a key that was already derived is reused
								// instead of being rebuilt from olddata.
								if (Global.map.get(token.getColumn4()) != null) {
									oldkey = Base64.decode((Global.map.get(token
											.getColumn4()).toString()));
								} else {
									oldkey = UrlHandleUtils.getKey(olddata,
											mContext, token.getKeyIter());
									Global.map.put(token.getColumn4(),
											new String(Base64.encode(oldkey)));
								}
								byte[] newkey = UrlHandleUtils.getKey(newdata,
										mContext, token.getKeyIter());
								String newColumn4 = YESsafeTokenSDK
										.getNewEncryptedSeed(oldkey, newkey,
												token.getColumn4(), 0, false);
								newColumns.put(cursor2.getString(cursor2.getColumnIndexOrThrow("column0")), newColumn4);
							}
							for (Map.Entry<String, String> row : newColumns.entrySet()) {
								ContentValues values = new ContentValues();
								values.put("column4", row.getValue());
								db2.update("Cards", values, " column0=?",
										new String[] { row.getKey() });
							}
							// Preferences are committed only after every row is updated. If
							// re-encryption throws, the stored hash and encrypted copy stay on the
							// old password.
							editor.commit();
						} else {
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					} finally {
						if (cursor2 != null)
							cursor2.close();
						if (db2 != null)
							db2.close();
					}
					// Change mode finishes here, so both reset flags are cleared for the screens
					// that follow.
					Constants.RESET_PASS = false;
					Constants.RESET_GESTUREPASSWORD = false;
				}
				// When the file already exists, the query passes the derived secret explicitly.
				// Otherwise the query runs without it, and the hash and encrypted password are
				// saved so that later logins use the hash path.
				if (isDBexsit) {
					cursor = db.query("select * from Cards", null, db.mSecret);
				} else {
					cursor = db.query("select * from Cards", null);
					AES256Concrete cipher = new AES256Concrete();
					MessageDigest digest = MessageDigest.getInstance("sha-1");
					digest.update(mPassword.getText().toString().getBytes());
					String currentHash = new String(Base64.encode(digest.digest()));
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("password_hash",
							currentHash);
					editor.putString(
							"password_encrpyt",
							new String(Base64.encode(cipher.encode(mPassword
									.getText().toString().getBytes(), AndroidUtility
									.getAndroidId(mContext).getBytes()))));
					editor.commit();
				}
				// A missing cursor or one with no columns counts as a wrong password.
				if (cursor == null) {
					pwdcor = false;
				} else if (cursor.getColumnCount() <= 0) {
					pwdcor = false;
				}
			} catch (Exception e) {
				pwdcor = false;
				e.printStackTrace();
				throw e;
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
				// 密码正确时重新设置数据库密钥并保存密码hash
				if (pwdcor) {
					mSysPwd = db.mSecret;
					db.rekey(db.mSecret, "");
					MessageDigest digest = MessageDigest.getInstance("sha-1");
					AES256Concrete cipher = new AES256Concrete();
					digest.update(mPassword.getText().toString().getBytes());
					String currentHash = new String(Base64.encode(digest.digest()));
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("password_hash", currentHash);
					editor.putString(
							"password_encrpyt",
							new String(Base64.encode(cipher.encode(mPassword
									.getText().toString().getBytes(), AndroidUtility
									.getAndroidId(mContext).getBytes()))));
					editor.commit();
				}
			}

		} else if (Constants.RESET_PASS
				&& passLay1.getVisibility() == View.VISIBLE) {
			// Change mode when a hash already exists. The new hash and encrypted copy are staged,
			// and each seed's column4 is re-encrypted from the key of the old stored copy to the
			// key of the new one. The rows are collected first and then updated, and commit waits
			// until all updates are done.
			MessageDigest digest = MessageDigest.getInstance("sha-1");
			AES256Concrete cipher = new AES256Concrete();
			digest.update(mPassword.getText().toString().getBytes());
			String currentHash = new String(Base64.encode(digest.digest()));
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("password_hash", currentHash);
			String olddata = sharedPrefs.getString(
					"password_encrpyt", "");
			editor.putString("password_hash", currentHash);
			String newdata = new String(Base64.encode(cipher.encode(mPassword
					.getText().toString().getBytes(), AndroidUtility
					.getAndroidId(mContext).getBytes())));
			editor.putString("password_encrpyt", newdata);
			Cursor cursor2 = null;
			SqlcipherDBOp db2 = SqlcipherDBOp
					.getInstance(getApplicationContext());

			try {
				db2 = SqlcipherDBOp.getInstance(getApplicationContext());
				db2.mSecret = XORStrings(mPassword.getText().toString(),db2.mSecretID);
				if (db2.mSecret != null) {
					// 查询全部
					cursor2 = db2.query("select * from Cards", null);
					FileBean token = null;
					String appname = null;
					SeedInfoBean seedInfo = new SeedInfoBean();
					Map<String, String> newColumns = new LinkedHashMap<String, String>();
					int i=0;
					while (cursor2.moveToNext()) {
						appname = cursor2.getString(cursor2
								.getColumnIndexOrThrow("column6"));
						 Log.e(TAG, "textloginACtivity lg============="+(++i));
						token = new FileBean();
						if (appname != null && appname.startsWith("{")) {
							JSONDeserializer<TokenCardInfoBean> deserializer = new JSONDeserializer<TokenCardInfoBean>();
							TokenCardInfoBean userInfo = deserializer.deserialize(appname,
									TokenCardInfoBean.class);
							seedInfo.setTokenCardInfo(userInfo);
							token.setKeyIter(userInfo.getKeyIter());
						}
						token.setColumn1(cursor2.getString(cursor2
								.getColumnIndexOrThrow("column1")));
						token.setColumn4(cursor2.getString(cursor2
								.getColumnIndexOrThrow("column4")));
						token.setColumn5(cursor2.getString(cursor2
								.getColumnIndexOrThrow("column5")));
						byte[] oldkey = null;
						oldkey = UrlHandleUtils.getKey(olddata, mContext,
								token.getKeyIter());

						byte[] newkey = UrlHandleUtils.getKey(newdata,
								mContext, token.getKeyIter());
						String newColumn4 = YESsafeTokenSDK
								.getNewEncryptedSeed(oldkey, newkey,
										token.getColumn4(), 0, false);
						newColumns.put(cursor2.getString(cursor2.getColumnIndexOrThrow("column0")), newColumn4);
					}
					for (Map.Entry<String, String> row : newColumns.entrySet()) {
						ContentValues values = new ContentValues();
						values.put("column4", row.getValue());
						db2.update("Cards", values, " column0=?",
								new String[] { row.getKey() });
					}
					editor.commit();
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (cursor2 != null)
					cursor2.close();
				if (db2 != null)
					db2.close();
			}
			// Re-encryption finished, so the reset flags are cleared.
			Constants.RESET_PASS = false;
			Constants.RESET_GESTUREPASSWORD = false;
		} else {
			MessageDigest digest = MessageDigest.getInstance("sha-1");
			if (digest == null) {
				pwdcor = false;

				throw new RuntimeException("password is wrong");
			}
			// Normal login: the Base64 of the SHA-1 of the typed text must equal the stored value.
			// On a match, the derived key becomes the database secret and mSysPwd. On a mismatch,
			// a RuntimeException reaches PwdOperate, which counts the failure.
			digest.update(mPassword.getText().toString().getBytes());
			String currentHash = new String(Base64.encode(digest.digest()));
			if (hash.equals(currentHash)) {
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				pwd = XORStrings(mPassword.getText().toString(),db.mSecretID);
				db.mSecret = pwd;
				mSysPwd = pwd;
				pwdcor = true;
			} else {
				pwdcor = false;
				throw new RuntimeException("password is wrong");

			}

		}
		return pwdcor;
	}

	/**
	 * 密码操作
	 * 
	 */
	private void PwdOperate() throws Exception {
		// An existing database means verify, set or change. A progress dialog is shown, with a
		// wait message for set or change, and the check runs on a new thread. Results return
		// through handler so that every view change happens on the UI thread.
		if (dbexist("vcard.db")) {
			String message = "";
			if (Constants.RESET_PASS && passLay1.getVisibility() == View.VISIBLE)
				message = getString(R.string.reset_password_wait);
			else if (passLay1.getVisibility() == View.VISIBLE)
				message = getString(R.string.set_password_wait);
			final Dialog waitingAlert = ToolUtils.displayAlertWait(this, message);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean pwdcor = true;
						// A false return, for example when no secret could be derived, is turned
						// into an exception so that one catch handles every failure.
						if (!getPwdcorState(pwdcor)) {
							throw new Exception("password is wrong");
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								waitingAlert.dismiss();
								// Same counting and locking as in the button listener. With a
								// threshold of 3 and a max of 5, the third failure locks input for
								// 60 s and the fifth offers the wipe. In change mode the counter
								// is reset to 0.
								int wrongnum = 0;
								if (!Constants.RESET_PASS) {
									wrongnum = ((Global) getApplication())
											.getWrongInputnum() + 1;
								}
								((Global) getApplication())
										.setWrongInputnum(wrongnum);
								int pm = ((Global) getApplication())
										.getPwdmaximum();
								int leftnum = pm - wrongnum;
								int startlockpwdnum = ((Global) getApplication())
										.getStartLockpwdmaxnum();

								if (wrongnum >= startlockpwdnum && leftnum > 0 && startlockpwdnum != 0
										&& !Constants.RESET_PASS) {
									setInputEnable(false);
									((Global) getApplication())
											.setLastLockLoginTime(System
													.currentTimeMillis());
									String title = getResources().getString(
											R.string.LABEL_PWD_LOCK);
									String confirm = getResources().getString(
											R.string.BUTTON_OK);
									lockDialog = new AlertDialog.Builder(
											TextLoginActivity.this)
											.setTitle(R.string.TITLE_ALERT)
											.setMessage(title)
											.setPositiveButton(
													confirm,
													null)
											.create();
									lockDialog.show();
									handler.postDelayed(unLockTask, 60 * 1000);
									handler.post(showUnlockTimeTask);
								} else {
									setInputEnable(true);
								}
								String strInput = null;
								if (!Constants.RESET_PASS) {

									String str = getResources()
											.getString(
													R.string.MESSAGE_FAILED_PASSWORD);
									strInput = String.format(str, leftnum);
								} else {
									strInput = getString(R.string.MESSAGE_OLD_PASSWORD_FAILD);

								}
								mPassword.setText("");
								mComfirmPassword.setText("");
								showErrorLogin(strInput);
								if (wrongnum >= ((Global) getApplication())
										.getPwdmaximum()
										&& !Constants.RESET_PASS) {
									promptClearData();
									showErrorLogin("");

								}
							}
						});
						return;
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							waitingAlert.dismiss();
						}
					});
					handler.post(new Runnable() {

						@Override
						public void run() {
							((Global) getApplication()).setWrongInputnum(0);
							if (Login_Reset
									|| passLay1.getVisibility() == View.VISIBLE) {
								// A forced login (Login_Reset) moves on to change mode. Setting a
								// password shows the success dialog. Otherwise the screen closes
								// and opens gesture setup if that reset is pending, or the login
								// screen if not.
								if (Login_Reset) {
									Constants.RESET_PASS = true;
								}
								Login_Reset = false;
								if (passLay1.getVisibility() == View.VISIBLE) {
									((Global) getApplication())
											.setLoginType("login");
									showResetDialog();
								} else {
									finish();
									overridePendingTransition(
											android.R.anim.fade_in,
											android.R.anim.fade_out);
									if (Constants.RESET_GESTUREPASSWORD) {
										ActivityUtils
												.startLocusSet(mContext);
									} else {
										ActivityUtils.startLogin(TextLoginActivity.this);
									}
									overridePendingTransition(
											android.R.anim.slide_in_left,
											android.R.anim.slide_out_right);
								}
							} else {
								// 登陆成功
								writelog("Login|LoginSuccess|"
										+ Utility.TIME_SECODE.format(new Date()));
								TokenApplication.getAppManager()
										.finishAllActivity();
								UserListActivity.isLoginSuccess = true;
								ActivityUtils.startUserListActivity(TextLoginActivity.this);
								((Global) getApplication())
										.setLoginType("login");
								((Global) getApplication())
										.setWrongInputnum(0);
								mPassword.setText("");
								mComfirmPassword.setText("");
							}
						}
					});
				}
			}).start();

		} else {
			// No database yet, so this is the first password being set. Opening the database with
			// the derived key and querying Cards stands as the check. Any exception there returns
			// quietly, without counting a failure or showing a message.
			SqlcipherDBOp db = null;
			Cursor cursor = null;
			try {
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				String pwd = XORStrings(mPassword.getText().toString(),db.mSecretID);
				db.mSecret = pwd;
				mSysPwd = pwd;
				cursor = db.query("select * from Cards", null);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			// 保存系统密码hash，保存然后判断
			SharedPreferences sharedPrefs = getSharedPreferences(
					"client_preferences", MODE_PRIVATE);
			MessageDigest digest = MessageDigest.getInstance("sha-1");
			digest.update(mPassword.getText().toString().getBytes());
			AES256Concrete cipher = new AES256Concrete();
			String currentHash = new String(Base64.encode(digest.digest()));
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("password_hash", currentHash);
			editor.putString(
					"password_encrpyt",
					new String(Base64.encode(cipher.encode(mPassword.getText()
							.toString().getBytes(), AndroidUtility
							.getAndroidId(mContext).getBytes()))));
			editor.commit();
			writelog("Login|LoginSuccess|"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()));
			((Global) getApplication()).setLoginType("login");
			TokenApplication.getAppManager().finishAllActivity();
			// After the first registration, the login-choice screen is not returned to and the
			// user list opens as logged in.
			Constants.LOGIN_AFTER_REGISTER = true;
			ChooseLoginActivity.needReturn = false;
			UserListActivity.isLoginSuccess = true;
			ActivityUtils.startUserListActivity(TextLoginActivity.this);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	/**
	 * 修改密码之后，进行提示修改密码成功
	 */
	private void showResetDialog() {

		// The dialog can't be cancelled. OK closes all activities, clears failures, marks that a
		// reset has just finished and opens the settings screen.
		new AlertDialog.Builder(this).setMessage(R.string.MESSAGE_CHANGE_PASSWORD_SUCCESS)
				.setTitle(R.string.TITLE_ALERT)
				.setPositiveButton(getString(R.string.BUTTON_OK),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								TokenApplication.getAppManager().finishAllActivity();
								((Global) getApplication()).setWrongInputnum(0);
								Constants.LOGIN_AFTER_RESET_PASS = true;
								ActivityUtils.startSettingActivity(mContext);
								overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
							}
						}).setCancelable(false).create().show();

	}

	/*
	 * 
	 * 监听返回按钮
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the app in normal login, when the choice screen is not flagged for return and
		// no reset is running. Otherwise only this screen closes. Both paths clear the reset
		// flags.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!ChooseLoginActivity.needReturn && !Constants.RESET_PASS
					&& !Login_Reset) {
				TokenApplication.getAppManager().AppExit(mContext);
				ChooseLoginActivity.needReturn = false;
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				Login_Reset = false;
			} else {
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				Login_Reset = false;
				this.finish();
				this.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		}
		return false;
	}

	/**
	 * 判断密码是否为字母和数字的组合
	 * 
	 * @param str
	 * @return
	 */
	private boolean checkString(String str) {
		// The lookaheads reject input made only of digits or only of letters, and the class allows
		// ASCII letters and digits only, at least 6 of them. "abc123" passes, while "123456",
		// "abcdef" and "abc_12" fail.
		return str.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,}$");
	}

	/**
	 * 判断ROOT还越狱
	 * 
	 * @return
	 */
	public static boolean isRootSystem() {
		return false;
	}

	public void writelog(String logdata) {
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			// Appends one line to Log/log.txt under the app's files directory. If the Log folder
			// is missing, opening the file throws, and the IOException is only logged.
			String fpath = this.getApplicationContext().getFilesDir()
					.getAbsolutePath() + "/Log/log.txt";
			fw = new FileWriter(fpath, true);
			bw = new BufferedWriter(fw);
			bw.write(logdata);
			bw.newLine();

			bw.flush();
			bw.close();
			fw.close();

		} catch (IOException e2) {
			AndroidUtility.logError(e2.getMessage(), "Login");
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	protected void onDestroy() {
		// Pending lock callbacks are removed so that none runs after the activity is gone.
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		super.onDestroy();
	}

	class UnLockTask implements Runnable {

		/**
		 * Ends the lock: enables input, stops and hides the countdown, closes the lock dialog and
		 * sets the stored lock time to 0, so onStart treats input as unlocked.
		 */
		public void run() {
			setInputEnable(true);
			handler.removeCallbacks(showUnlockTimeTask);
			lock_timeTxt.setVisibility(View.INVISIBLE);
			if (lockDialog != null && lockDialog.isShowing()) {
				lockDialog.dismiss();
			}
			((Global) getApplication()).setLastLockLoginTime(0);
		}
	}

	class ShowUnlockTimeTask implements Runnable {
		public void run() {
			// The remaining time is recomputed from the stored lock time on every run, so drift
			// from posting does not build up. The 61-second base makes 20 000 ms after locking
			// show "41". The task reposts itself every second until UnLockTask, onStart or
			// onDestroy removes it.
			long leftTime = 61 * 1000
					- (System.currentTimeMillis() - ((Global) getApplication())
							.getLastLockLoginTime());
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			lock_timeTxt.setVisibility(View.VISIBLE);
			String showTime = String.format("%02d", leftTime / 1000);
			showTime += mContext.getResources().getString(R.string.second);
			String title = getResources().getString(R.string.LABEL_LEFT_SECOND);
			lock_timeTxt.setText(title + showTime);
			handler.postDelayed(this, 1000);
		}
	}
}
