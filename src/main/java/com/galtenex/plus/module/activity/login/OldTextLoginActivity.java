/*
 * Handles the text-password screen in three modes: logging in with an existing password, setting a
 * first password, and changing the password while Constants.RESET_PASS is set. onCreate picks the
 * mode from whether vcard.db exists and from static flags, and the visibility of passLay1 (the
 * confirm row) records it; onNewIntent applies the layout again. A verify click checks the input,
 * then PwdOperate either checks the password on a worker thread through getPwdcorState or, when no
 * database exists yet, stores a first hash. Failed attempts are counted in Global and can lock
 * input for a minute or prompt a data wipe. Static flags shared with other screens steer where
 * navigation goes and are cleared on the exit paths.
 */
package com.galtenex.plus.module.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

/**
 * Also registered as focus listener for both password fields, though onFocusChange does nothing.
 */
public class OldTextLoginActivity extends BaseActivity implements
		OnFocusChangeListener {

	/**
	 * Used for Logcat output and as the first field of each line written by writelog.
	 */
	private final static String TAG = "Login";
	/**
	 * Lockout length in milliseconds (60 * 1000 = one minute), compared against Global's last lock
	 * time in onStart and in the countdown task.
	 */
	public final static int LockLoginTime = 60 * 1000;
	private static final String USER_DATA = "com.galtenex.vccard.UserDataChange";
	/**
	 * Static derived key from the last accepted password; the reset checks compare a newly derived
	 * key against it to reject a new password equal to the current one.
	 */
	public static String mSysPwd = null;

	/**
	 * Clears both fields when clicked; its label becomes the reset button text in change-password
	 * mode.
	 */
	private TextView cancel_pass;

	public Activity mActivity;

	public Context mContext;

	EditText mComfirmPassword;

	EditText mPassword;

	View.OnClickListener mVerifyPwdListener;

	TextView mVerifyPwd;

	TextView mPwd_Message;
	TextView lock_timeTxt;

	TextView mreset_pwd;

	NavigationBar mNavigationBar;
	/**
	 * passLay1 visibility is the mode switch used throughout: VISIBLE means a new password plus
	 * confirmation is being entered, GONE means an existing password is being checked.
	 */
	LinearLayout passLay0, passLay1;
	TextView tv_passLay1;

	/**
	 * Lockout alert kept in a field so UnLockTask can dismiss it if it is still showing when the
	 * minute ends.
	 */
	Dialog lockDialog;

	private ImageView iv_pic;

	private TextView login_text;

	/**
	 * Runs when the activity is brought back with a new intent: it empties both fields and sets
	 * the bar, labels and links again for the current mode, then shows the remaining attempt
	 * count.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mPassword.setText("");
		mComfirmPassword.setText("");
		mPassword.requestFocus();
		if (Constants.RESET_PASS) {
			mNavigationBar.getLeftLayout().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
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

			// In reset mode a visible confirm row means the new password is being entered, so the
			// hint asks for a password instead of the old one.
			if (passLay1.getVisibility() == View.VISIBLE) {
				mreset_pwd.setVisibility(View.VISIBLE);
				login_text.setVisibility(View.INVISIBLE);
				cancel_pass.setText(R.string.BUTTON_RESET);
				mPassword.setHint(R.string.LABEL_LOGIN_INPUT_PWD);
			} else {
				mreset_pwd.setVisibility(View.GONE);
			}

			// A pending gesture-password reset hands the flow to the gesture setup screen and
			// closes this one.
			if (Constants.RESET_GESTUREPASSWORD) {
				ActivityUtils.startLocusSet(OldTextLoginActivity.this);
				finish();
			} else {
				mreset_pwd.setVisibility(View.GONE);
			}
		} else {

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

		}
		// Remaining attempts = maximum - wrong count, e.g. maximum 5 and 2 wrong gives 3; with no
		// wrong input leftnum equals the maximum and no message is shown.
		int wrongnum = ((Global) getApplication()).getWrongInputnum();
		int pm = ((Global) getApplication()).getPwdmaximum();
		int leftnum = pm - wrongnum;
		if (leftnum != pm) {
			if (!Constants.RESET_PASS) {
				String str = getString(R.string.MESSAGE_FAILED_PASSWORD);
				String strInput = String.format(str, leftnum);
				mPwd_Message.setVisibility(View.VISIBLE);
				mPwd_Message.setText(strInput);
				mPwd_Message.setTextColor(Color.RED);
			}
		}

	}

	RelativeLayout layout_textlogin;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.is_activity_text_login);
		mContext = this;

		mActivity = this;
		/************** 推送 *******************/
		if (getIntent() != null) {
			String message = getIntent().getStringExtra(
					"NOTIFICATION_MESSAGE");
			if (message != null) {
				AndroidUtility.savePushMessage(this, message);
			}
		}
		/************** 推送 *******************/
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

		// Default hint text for the message line, replaced by error text through showErrorLogin.
		mPwd_Message.setText(R.string.LABEL_CHARACTER_FORMAT);

		mPassword.setOnFocusChangeListener(this);
		mComfirmPassword.setOnFocusChangeListener(this);
		mVerifyPwd = (TextView) findViewById(R.id.verifyPwd);
		mVerifyPwd.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				IsprintActivity.isStartLogin = false;
				// Hides the soft keyboard before the checks and any error message.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(
						v.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				if (isRootSystem()) {
					AndroidUtility.writeLog(getApplicationContext(),
							R.string.MESSAGE_JAILBREAK_NOT_USED);
				} else {
					String pwd = mPassword.getText().toString();
					String errorStr = "";
					String comfimPwd = mComfirmPassword.getText().toString();
					// New-password path; checks run in order and stop at the first failure: both
					// empty, password empty, length 6 to 20, letters-and-digits rule, same as
					// current (reset only), confirm empty, mismatch, then the length and character
					// rules again on the confirm value. For example "abc123"/"abc123" passes,
					// "abcdef" fails checkString.
					if (passLay1.getVisibility() == View.VISIBLE) {
						if (TextUtils.isEmpty(pwd)
								&& TextUtils.isEmpty(comfimPwd)) {
							errorStr = getString(R.string.MESSAGE_PASSWORD_NULL);
							showErrorLogin(errorStr);
							return;
						}
						if (TextUtils.isEmpty(pwd)) {
							errorStr = getString(R.string.MESSAGE_PASSWORD_NULL);
							showErrorLogin(errorStr);
							return;
						}
						if (pwd.length() < 6) {
							errorStr = getString(R.string.MESSAGE_PASSWORD_TOO_SHORT);
							showErrorLogin(errorStr);
							return;
						} else if (pwd.length() > 20) {
							errorStr = getString(R.string.MESSAGE_PASSWORD_TOO_LONG);
							showErrorLogin(errorStr);
							return;
						}
						if (!checkString(pwd)) {
							errorStr = getString(R.string.MESSAGE_PASSWORD_CHARACTER);
							showErrorLogin(errorStr);
							return;
						}

						// 重置密码

						if (Constants.RESET_PASS
								&& passLay1.getVisibility() == View.VISIBLE) {
							// The new entry's derived key is compared with mSysPwd; equal keys
							// mean the new password matches the current one. Any exception here is
							// only printed and checking continues.
							try {
								String password = XORStrings(pwd,
										SqlcipherDBOp.getInstance(
												OldTextLoginActivity.this).mSecretID);
								if (mSysPwd.equals(password)) {
									errorStr = getString(R.string.MESSAGE_OLD_NEW_THE_SAME);
									showErrorLogin(errorStr);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						if (TextUtils.isEmpty(comfimPwd)) {
							errorStr = getString(R.string.MESSAGE_LOGIN_INPUT_CONFIRM_PWD);
							showErrorLogin(errorStr);
							return;
						}
						if (!pwd.equals(comfimPwd)) {
							errorStr = getString(R.string.MESSAGE_LOGIN_RESET_ERROR);
							showErrorLogin(errorStr);
							return;
						}
						if (comfimPwd.length() < 6) {
							errorStr = getString(R.string.MESSAGE_PASSWORD_TOO_SHORT);
							showErrorLogin(errorStr);
							return;
						} else if (comfimPwd.length() > 20) {
							errorStr = getString(R.string.MESSAGE_PASSWORD_TOO_LONG);
							showErrorLogin(errorStr);
							return;
						}
						if (!checkString(comfimPwd)) {
							errorStr = getString(R.string.MESSAGE_PASSWORD_CHARACTER);
							showErrorLogin(errorStr);
							return;
						}

					} else {
						// Login path only requires a non-empty entry; the message asks for the old
						// password when in reset mode.
						if (TextUtils.isEmpty(pwd)) {
							if (!Constants.RESET_PASS) {
								errorStr = getString(R.string.MESSAGE_PASSWORD_NULL);
							} else {
								errorStr = getString(R.string.MESSAGE_OLD_PASSWORD_NULL);
							}
							showErrorLogin(errorStr);
							return;

						}
					}
					if (Constants.RESET_PASS
							&& passLay1.getVisibility() == View.VISIBLE) {
						try {
							String password = XORStrings(mPassword.getText()
									.toString(), SqlcipherDBOp.getInstance(
									OldTextLoginActivity.this).mSecretID);

							if (mSysPwd.equals(password)) {
								errorStr = getString(R.string.MESSAGE_OLD_NEW_THE_SAME);
								showErrorLogin(errorStr);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					try {

						// Exceptions thrown directly from PwdOperate are counted here as a wrong
						// attempt; failures inside its worker thread are handled by its own posted
						// runnable instead.
						PwdOperate();

					} catch (Exception e) {

						int wrongnum = 0;
						e.printStackTrace();
						// In reset mode the count is set to 0, so a mistyped old password never
						// locks input or triggers the wipe prompt.
						if (!Constants.RESET_PASS) {
							wrongnum = ((Global) getApplication())
									.getWrongInputnum() + 1;
						} else {
							wrongnum = 0;
						}
						((Global) getApplication()).setWrongInputnum(wrongnum);
						int leftnum = ((Global) getApplication())
								.getPwdmaximum() - wrongnum;
						int startlockpwdnum = (((Global) getApplication())
								.getStartLockpwdmaxnum());
						// Locks when the wrong count reaches the start-lock count while attempts
						// remain; e.g. start-lock 3 and maximum 5 lock after the 3rd and 4th
						// failures, while the 5th gives leftnum 0 and goes to the wipe prompt
						// instead.
						if (wrongnum >= startlockpwdnum && leftnum > 0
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
									OldTextLoginActivity.this)
									.setTitle(R.string.TITLE_ALERT)
									.setMessage(title)
									.setPositiveButton(confirm, null).create();
							lockDialog.show();
							// Unlock is scheduled for one minute later and the countdown starts
							// ticking at once.
							handler.postDelayed(unLockTask, LockLoginTime);
							handler.post(showUnlockTimeTask);
						} else {
							setInputEnable(true);
						}

						// 密码错误
						String strInput;
						if (!Constants.RESET_PASS) {
							String str = getResources().getString(
									R.string.MESSAGE_FAILED_PASSWORD);
							strInput = String.format(str, leftnum);
						} else {
							strInput = getString(R.string.MESSAGE_OLD_PASSWORD_FAILD);
						}
						mPassword.setText("");
						mComfirmPassword.setText("");
						showErrorLogin(strInput);
						// Reaching the maximum opens the non-cancelable wipe prompt, and the error
						// text is blanked.
						if (wrongnum >= ((Global) getApplication())
								.getPwdmaximum() && !Constants.RESET_PASS) {
							promptClearData();
							// 最后一次输入密码，清空输入框提示了
							showErrorLogin("");
						}
					}
				}
				((Global) getApplication()).setTime(System.currentTimeMillis());
			}
		});

		// Login mode applies when the database file exists outside reset mode, or when
		// TextLoginActivity.Login_Reset is set; otherwise the confirm row stays visible for
		// setting or changing a password.
		if ((dbexist("vcard.db") && !Constants.RESET_PASS)
				|| TextLoginActivity.Login_Reset) {
			mPwd_Message.setVisibility(View.INVISIBLE);
			passLay1.setVisibility(View.GONE);
			tv_passLay1.setVisibility(View.GONE);
			mreset_pwd.setText(R.string.BUTTON_FORGET_LOGIN_PWD);
			// The GO key is wired to whichever field is last in the current mode.
			setEnterLogin(mPassword);
		} else {
			mreset_pwd.setText(R.string.BUTTON_CHANGE_LOGIN_WAY);
			setEnterLogin(mComfirmPassword);
		}

		// Chooses its action by comparing its displayed text with string resources, so the label
		// set in onCreate decides between forgot-password, switching to gesture setup, or just
		// closing.
		mreset_pwd.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				if (mreset_pwd.getText().toString()
						.equals(getString(R.string.BUTTON_FORGET_LOGIN_PWD))) {
					ActivityUtils.startForgetPass(OldTextLoginActivity.this);
					overridePendingTransition(android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
				} else {
					if (mreset_pwd.getText().toString()
							.equals(getString(R.string.BUTTON_CHANGE_LOGIN_WAY))) {
						finish();
						ActivityUtils.startLocusSet(OldTextLoginActivity.this);
						overridePendingTransition(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
					} else {

						finish();
					}
				}

			}
		});

		// Reset-mode layout; the link is hidden at the end of this branch whatever the inner
		// branch set.
		if (Constants.RESET_PASS) {
			mNavigationBar.getLeftLayout().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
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
			layout_textlogin
					.setBackgroundResource(R.drawable.ic_login_setting_blackground);
		} else if (passLay1.getVisibility() == View.VISIBLE) {
			mNavigationBar.getRightLayout().setVisibility(View.GONE);
			mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));
			mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
			mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));
			NavigationBarListener nbl = new NavigationBarListener() {
				public void OnNavigationButtonClick(int which) {
					if (which == 0) {
						if (((Global) getApplication()).getLoginType().equals("login")) {
							Constants.RESET_PASS = false;
							Constants.RESET_GESTUREPASSWORD = false;
						}
						finish();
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
		// The picture and intro text are hidden whenever a password is being set or changed.
		if (Constants.RESET_PASS || passLay1.getVisibility() == View.VISIBLE) {
			iv_pic.setVisibility(View.GONE);
			login_text.setVisibility(View.GONE);
			// Shows the old-password prompt in the message line when the title is the
			// change-password title and one of the password rows is hidden.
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
		if (passLay1.getVisibility() == View.VISIBLE) {
			if (passLay0.getVisibility() == View.VISIBLE) {

			}
		}
	}

	/**
	 * Removes pending tasks first so they are never queued twice, then rebuilds the lock state
	 * from Global. Example: locked 20 s ago gives leftTime 60,000 - 20,000 = 40,000 ms until
	 * unlock; a last lock time of 0 always counts as unlocked.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		if (System.currentTimeMillis() > ((Global) getApplication())
				.getLastLockLoginTime() + LockLoginTime) {
			setInputEnable(true);
			lock_timeTxt.setVisibility(View.INVISIBLE);
		} else {
			setInputEnable(false);
			long leftTime = LockLoginTime
					- (System.currentTimeMillis() - ((Global) getApplication())
							.getLastLockLoginTime());
			handler.postDelayed(unLockTask, leftTime);
			handler.post(showUnlockTimeTask);
		}
	}

	/**
	 * Only the first field and the verify button are toggled; the button text turns gray while
	 * locked.
	 */
	private void setInputEnable(boolean enable) {
		mPassword.setEnabled(enable);
		if (enable) {
			mVerifyPwd.setTextColor(Color.WHITE);
		} else {
			mVerifyPwd.setTextColor(Color.GRAY);
		}
		mVerifyPwd.setEnabled(enable);

	}

	/**
	 * Formats only the seconds field; with the GMT zone set in the task, a Date built from a
	 * duration shows that duration's seconds.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("ss");

	class ShowUnlockTimeTask implements Runnable {

		@Override
		public void run() {
			// Adds one second to the remaining time; e.g. 20 s after locking, 60,000 + 1,000 -
			// 20,000 = 41,000 ms, shown as "41" plus the seconds label.
			long leftTime = LockLoginTime
					+ 1000
					- (System.currentTimeMillis() - ((Global) getApplication())
							.getLastLockLoginTime());

			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			lock_timeTxt.setVisibility(View.VISIBLE);

			String showTime = sdf.format(new Date(leftTime));
			showTime += mContext.getResources().getString(R.string.second);
			String title = getResources().getString(
					R.string.LABEL_LEFT_SECOND);
			lock_timeTxt.setText(title + showTime);
			// Reschedules itself every second until UnLockTask, onStart or onDestroy removes it.
			handler.postDelayed(this, 1000);
		}
	}

	Handler handler = new Handler();

	class UnLockTask implements Runnable {

		/**
		 * Ends the lockout: enables input, stops the countdown, dismisses the alert and resets the
		 * stored lock time to 0, so onStart treats input as unlocked.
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

	ShowUnlockTimeTask showUnlockTimeTask = new ShowUnlockTimeTask();
	UnLockTask unLockTask = new UnLockTask();

	/**
	 * Shows red text with a shake animation; an empty string blanks the message line.
	 */
	private void showErrorLogin(String str) {
		mPwd_Message.setVisibility(View.VISIBLE);
		mPwd_Message.setText(str);
		mPwd_Message.setTextColor(Color.RED);
		mPwd_Message.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.shake));
	}

	/**
	 * Offered once the wrong count reaches the maximum and cannot be dismissed without OK, which
	 * clears the reset flags, databases, login type, lock time and session defaults, closes every
	 * registered activity and opens the choose-login screen.
	 */
	private void promptClearData() {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.MESSAGE_REMOVE_DATA))
				.setTitle(getString(R.string.TITLE_ALERT))
				.setPositiveButton(getString(R.string.BUTTON_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Constants.RESET_PASS = false;
								Constants.RESET_GESTUREPASSWORD = false;
								ClearData
										.cleanDatabases(getApplicationContext());
								((Global) getApplication()).setLoginType("");
								BaseActivity.witchSetCurrentTab = 0;
								((Global) getApplication())
										.setLastLockLoginTime(0);
								((Global) getApplication())
										.setDefalutSessionAndPassTry();
								TokenApplication.getAppManager()
										.finishAllActivity();
								ActivityUtils
										.startChooseLogin(OldTextLoginActivity.this);
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * Sets the IME action to GO and clicks verify when it is pressed; returning false leaves the
	 * event unconsumed.
	 */
	private void setEnterLogin(EditText v) {
		v.setImeOptions(EditorInfo.IME_ACTION_GO);
		v.setOnEditorActionListener(new OnEditorActionListener() {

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
	 * Returns the value of YESsafeTokenSDK.deriveDBEncryptionKey for the entered password and the
	 * database's secret id, passing any exception on to the caller.
	 */
	public static String XORStrings(String password, String secretId)
			throws Exception {
		try {
			return YESsafeTokenSDK.deriveDBEncryptionKey(password, secretId);
		} catch (Exception e) {

			throw e;
		}

	}

	/**
	 * Checks only that the file exists in the app's database directory, not that it opens.
	 */
	private boolean dbexist(String strDbName) {
		File f = this.getDatabasePath(strDbName);
		return f.exists();
	}

	/**
	 * 密码检测
	 */
	private boolean getPwdcorState(Boolean pwdcor) throws Exception {
		SqlcipherDBOp db = null;
		Cursor cursor = null;
		SharedPreferences sharedPrefs = getSharedPreferences(
				"client_preferences", MODE_PRIVATE);
		String hash = sharedPrefs.getString("password_hash", "");
		// An empty hash means no hash has been stored yet, so the database itself is used as the
		// check.
		if ("".equals(hash)) {
			try {

				db = SqlcipherDBOp.getInstance(getApplicationContext());

				String pwd = XORStrings(mPassword.getText().toString(),
						db.mSecretID);
				boolean isDBexsit = getDatabasePath("vcard.db").exists();

				if (pwd == null) {
					throw new Exception("password is null");

				}
				db.mSecret = pwd;
				// Reset with a new password: each seed in Cards is re-encrypted from keys derived
				// from the old encrypted blob to keys derived from the new one.
				if (Constants.RESET_PASS
						&& passLay1.getVisibility() == View.VISIBLE) {
					MessageDigest sha1 = MessageDigest.getInstance("sha-1");
					AES256Concrete aes = new AES256Concrete();
					sha1.update(mPassword.getText().toString().getBytes());
					// Stored hash is the Base64 of the SHA-1 digest of the raw password bytes; the
					// stored blob is the password encrypted with the Android ID.
					String currentHash = new String(Base64.encode(sha1.digest()));

					Editor edit = sharedPrefs.edit();

					String olddata = sharedPrefs.getString(
							"password_encrpyt", "");

					String newdata;
					edit.putString("password_hash", currentHash);
					newdata = new String(Base64.encode(aes.encode(mPassword
							.getText().toString().getBytes(), AndroidUtility
							.getAndroidId(mContext).getBytes())));

					edit.putString("password_encrpyt", newdata);

					Cursor _cursor = null;
					SqlcipherDBOp resetDb = SqlcipherDBOp
							.getInstance(getApplicationContext());

					try {

						resetDb = SqlcipherDBOp
								.getInstance(getApplicationContext());

						resetDb.mSecret = TextLoginActivity.XORStrings(
								mPassword.getText().toString(),
								resetDb.mSecretID);
						// A null derived key aborts the reset and reports failure without touching
						// any row.
						if (resetDb.mSecret == null) {
							return false;
						}
						_cursor = resetDb.query("select * from Cards", null);

						SeedInfoBean seedInfo = null;
						Map<String, String> newColumns = new LinkedHashMap<String, String>();
						// New column4 values are collected by column0 and written only after every
						// row has been read.
						while (_cursor.moveToNext()) {
							String appname = _cursor.getString(_cursor
									.getColumnIndexOrThrow("column6"));
							FileBean token = new FileBean();
							// Only a column6 value starting with "{" is parsed as JSON to get the
							// key iteration; other rows keep FileBean's default.
							if (appname != null && appname.startsWith("{")) {
								seedInfo = new SeedInfoBean();

								TokenCardInfoBean tokenCardInfo = (TokenCardInfoBean) new JSONDeserializer()
										.deserialize(appname,
												TokenCardInfoBean.class);
								seedInfo.setTokenCardInfo(tokenCardInfo);
								token.setKeyIter(tokenCardInfo.getKeyIter());
							}
							token.setColumn1(_cursor.getString(_cursor
									.getColumnIndexOrThrow("column1")));
							token.setColumn4(_cursor.getString(_cursor
									.getColumnIndexOrThrow("column4")));
							token.setColumn5(_cursor.getString(_cursor
									.getColumnIndexOrThrow("column5")));
							byte[] oldkey;
							// Global.map caches the old key in Base64 under the encrypted seed
							// value, so a cached key is reused instead of being derived again.
							if (Global.map.get(token.getColumn4()) != null) {
								oldkey = Base64.decode(Global.map.get(
										token.getColumn4()).toString());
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
							newColumns.put(_cursor.getString(_cursor.getColumnIndexOrThrow("column0")), newColumn4);
						}
						for (Map.Entry<String, String> row : newColumns.entrySet()) {
							ContentValues values = new ContentValues();
							values.put("column4", row.getValue());
							resetDb.update("Cards", values, "column0=?",
									new String[] { row.getKey() });
						}
						// Preferences are committed only after every row update, so an exception
						// leaves the old hash and blob stored.
						edit.commit();

					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					} finally {
						if (_cursor != null)
							_cursor.close();
						if (resetDb != null) {
							resetDb.close();
						}
					}
					Constants.RESET_PASS = false;
					Constants.RESET_GESTUREPASSWORD = false;
				}
				// An existing file is opened with the derived secret; otherwise the plain query is
				// used and the hash and encrypted blob are stored for the first time.
				if (isDBexsit) {
					cursor = db.query("select * from Cards", null, db.mSecret);
				} else {
					cursor = db.query("select * from Cards", null);
					AES256Concrete aes = new AES256Concrete();
					MessageDigest sha1 = MessageDigest.getInstance("sha-1");
					sha1.update(mPassword.getText().toString().getBytes());
					String currentHash = new String(Base64.encode(sha1
							.digest()));
					Editor edit = sharedPrefs.edit();
					edit.putString("password_hash", currentHash);
					edit.putString("password_encrpyt", new String(
							Base64.encode(aes.encode(mPassword.getText()
									.toString().getBytes(), AndroidUtility
									.getAndroidId(mContext).getBytes()))));
					edit.commit();

				}
				// A null cursor or no columns counts as wrong. "return pwdcor = false" assigns
				// before returning so the finally block sees false and skips saving.
				if (cursor == null) {
					return pwdcor = false;
				} else {
					if (cursor.getColumnCount() <= 0) {
						return pwdcor = false;
					}

					return pwdcor;
				}
			} catch (Exception ex) {
				pwdcor = false;
				ex.printStackTrace();
				throw ex;

			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null) {
					db.close();
				}

				if (pwdcor) {

					mSysPwd = db.mSecret;
					db.rekey(db.mSecret, "");
					MessageDigest sha1 = null;
					sha1 = MessageDigest.getInstance("sha-1");
					AES256Concrete aes = new AES256Concrete();
					sha1.update(mPassword.getText().toString().getBytes());
					String currentHash = new String(Base64.encode(sha1
							.digest()));
					Editor edit = sharedPrefs.edit();
					edit.putString("password_hash", currentHash);
					edit.putString("password_encrpyt", new String(
							Base64.encode(aes.encode(mPassword.getText()
									.toString().getBytes(), AndroidUtility
									.getAndroidId(mContext).getBytes()))));
					edit.commit();
				}
			}

		} else {
			// Reset path when a hash is already stored; same re-encryption as above, but the old
			// key is derived from the old blob for every row with no cache.
			if (Constants.RESET_PASS
					&& passLay1.getVisibility() == View.VISIBLE) {
				MessageDigest sha1 = MessageDigest.getInstance("sha-1");
				AES256Concrete aes = new AES256Concrete();
				sha1.update(mPassword.getText().toString().getBytes());
				String currentHash = new String(Base64.encode(sha1.digest()));
				Editor edit = sharedPrefs.edit();
				String olddata = sharedPrefs.getString(
						"password_encrpyt", "");
				edit.putString("password_hash", currentHash);
				String newdata = new String(Base64.encode(aes.encode(mPassword
						.getText().toString().getBytes(), AndroidUtility
						.getAndroidId(mContext).getBytes())));
				edit.putString("password_hash", currentHash);
				edit.putString("password_encrpyt", newdata);
				Cursor _cursor = null;
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				try {

					db = SqlcipherDBOp.getInstance(getApplicationContext());
					db.mSecret = TextLoginActivity.XORStrings(mPassword
							.getText().toString(), db.mSecretID);
					if (db.mSecret == null) {
						return false;
					}

					_cursor = db.query("select * from Cards", null);
					SeedInfoBean seedInfo = null;
					Map<String, String> newColumns = new LinkedHashMap<String, String>();
					int i = 0;
					while (_cursor.moveToNext()) {
						String appname = _cursor.getString(_cursor
								.getColumnIndexOrThrow("column6"));
						Log.e(TAG, "textloginACtivity lg=============" + (++i));
						FileBean token = new FileBean();
						if (appname != null && appname.startsWith("{")) {
							seedInfo = new SeedInfoBean();

							TokenCardInfoBean tokenCardInfo = (TokenCardInfoBean) new JSONDeserializer()
									.deserialize(appname,
											TokenCardInfoBean.class);
							seedInfo.setTokenCardInfo(tokenCardInfo);
							token.setKeyIter(tokenCardInfo.getKeyIter());
						}
						token.setColumn1(_cursor.getString(_cursor
								.getColumnIndexOrThrow("column1")));
						token.setColumn4(_cursor.getString(_cursor
								.getColumnIndexOrThrow("column4")));
						token.setColumn5(_cursor.getString(_cursor
								.getColumnIndexOrThrow("column5")));
						byte[] key = UrlHandleUtils.getKey(olddata, mContext,
								token.getKeyIter());
						byte[] newkey = UrlHandleUtils.getKey(newdata,
								mContext, token.getKeyIter());
						String newColumn4 = YESsafeTokenSDK
								.getNewEncryptedSeed(key, newkey,
										token.getColumn4(), 0, false);
						newColumns.put(_cursor.getString(_cursor.getColumnIndexOrThrow("column0")), newColumn4);
					}
					for (Map.Entry<String, String> row : newColumns.entrySet()) {
						ContentValues values = new ContentValues();
						values.put("column4", row.getValue());
						db.update("Cards", values, "column0=?",
								new String[] { row.getKey() });
					}
					edit.commit();

				} catch (Exception e) {
					e.printStackTrace();
					throw e;

				} finally {
					if (_cursor != null)
						_cursor.close();
					if (db != null)
						db.close();
				}
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				return pwdcor;
			}
			// Login with a stored hash: a different SHA-1 hash throws, which the worker thread
			// counts as a wrong attempt.
			MessageDigest sha1 = MessageDigest.getInstance("sha-1");
			if (sha1 == null) {
				throw new RuntimeException("password is wrong");
			}
			sha1.update(mPassword.getText().toString().getBytes());
			String currentHash = new String(Base64.encode(sha1.digest()));
			if (!hash.equals(currentHash)) {
				throw new RuntimeException("password is wrong");
			}
			db = SqlcipherDBOp.getInstance(getApplicationContext());
			String pwd = XORStrings(mPassword.getText().toString(),
					db.mSecretID);

			db.mSecret = pwd;
			// Sets TextLoginActivity's static key, not this class's mSysPwd.
			TextLoginActivity.mSysPwd = pwd;
			pwdcor = true;

		}
		return pwdcor;
	}

	/**
	 * With a database file, shows a waiting dialog and checks on a new thread; all screen changes
	 * are posted through handler, which was created with the activity. Without one, it derives the
	 * key, opens the Cards table, stores the first hash and blob, and opens the user list.
	 */
	private void PwdOperate() throws Exception {
		if (dbexist("vcard.db")) {
			String message = "";
			// The wait message is empty in plain login mode.
			if (Constants.RESET_PASS
					&& passLay1.getVisibility() == View.VISIBLE) {
				message = getString(R.string.reset_password_wait);
			} else if (passLay1.getVisibility() == View.VISIBLE) {
				message = getString(R.string.set_password_wait);
			}

			final Dialog waitingAlert = ToolUtils.displayAlertWait(this,
					message);

			new Thread(new Runnable() {
				public void run() {
					// Starts true; a false result or any exception from getPwdcorState ends in the
					// catch block's wrong-attempt handling.
					boolean pwdcor = true;
					try {
						pwdcor = getPwdcorState(pwdcor);
						if (!pwdcor) {
							throw new Exception("password is wrong");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Applies the same counting, lockout and wipe-prompt rules as the verify
						// click handler, on the handler's thread.
						handler.post(new Runnable() {
							public void run() {
								waitingAlert.dismiss();
								int wrongnum = 0;
								if (!Constants.RESET_PASS) {
									wrongnum = ((Global) getApplication())
											.getWrongInputnum() + 1;
								} else {
									wrongnum = 0;
								}
								((Global) getApplication())
										.setWrongInputnum(wrongnum);

								int leftnum = ((Global) getApplication())
										.getPwdmaximum() - wrongnum;
								int startlockpwdnum = (((Global) getApplication())
										.getStartLockpwdmaxnum());

								if (wrongnum >= startlockpwdnum && leftnum > 0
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
											OldTextLoginActivity.this)
											.setTitle(R.string.TITLE_ALERT)

											.setMessage(title)
											.setPositiveButton(confirm, null)
											.create();
									lockDialog.show();
									handler.postDelayed(unLockTask,
											LockLoginTime);
									handler.post(showUnlockTimeTask);
								} else {
									setInputEnable(true);
								}

								// 密码错误
								String strInput;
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
									// 最后一次输入密码，清空输入框提示了
									showErrorLogin("");
								}
							}
						});
						// Skips the success steps below after a failure.
						return;

					}
					handler.post(new Runnable() {
						public void run() {
							waitingAlert.dismiss();

						}
					});

					((Global) getApplication()).setWrongInputnum(0);

					handler.post(new Runnable() {
						public void run() {
							// After setting or changing a password, shows the success dialog.
							// After an old password checked under Login_Reset, sets RESET_PASS and
							// restarts gesture setup or login for the new password. A plain login
							// writes a log line, closes every activity and opens the user list.
							if (TextLoginActivity.Login_Reset
									|| passLay1.getVisibility() == View.VISIBLE) {
								if (TextLoginActivity.Login_Reset) {
									Constants.RESET_PASS = true;
								}
								TextLoginActivity.Login_Reset = false;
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
										ActivityUtils
												.startLogin(OldTextLoginActivity.this);
									}
									overridePendingTransition(
											android.R.anim.slide_in_left,
											android.R.anim.slide_out_right);
								}
							} else {
								writelog(TAG
										+ "|"
										+ "LoginSuccess"
										+ "|"
										+ Utility.TIME_SECODE.format(new Date()));

								TokenApplication.getAppManager()
										.finishAllActivity();
								ActivityUtils
										.startUserListActivity(OldTextLoginActivity.this);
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
			SqlcipherDBOp db = null;
			Cursor c = null;
			try {
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				db.mSecret = XORStrings(mPassword.getText().toString(),
						db.mSecretID);
				mSysPwd = db.mSecret;
				// Opening the Cards table with the derived key; any exception returns silently
				// without counting an attempt.
				c = db.query("select * from Cards", null);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}

			SharedPreferences sharedPrefs = getSharedPreferences(
					"client_preferences", MODE_PRIVATE);
			MessageDigest sha1;

			sha1 = MessageDigest.getInstance("sha-1");
			sha1.update(mPassword.getText().toString().getBytes());
			AES256Concrete aes = new AES256Concrete();
			String currentHash = new String(Base64.encode(sha1.digest()));
			Editor edit = sharedPrefs.edit();
			edit.putString("password_hash", currentHash);
			edit.putString("password_encrpyt",
					new String(Base64.encode(aes.encode(mPassword.getText()
							.toString().getBytes(), AndroidUtility
							.getAndroidId(mContext).getBytes()))));
			edit.commit();

			writelog(TAG
					+ "|"
					+ "LoginSuccess"
					+ "|"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date()));
			((Global) getApplication()).setLoginType("login");
			TokenApplication.getAppManager().finishAllActivity();
			// The flag is set before the user list starts.
			Constants.LOGIN_AFTER_REGISTER = true;
			ActivityUtils.startUserListActivity(OldTextLoginActivity.this);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);

		}
	}

	/**
	 * Non-cancelable; OK closes every activity, resets the wrong count, sets
	 * LOGIN_AFTER_RESET_PASS and opens the settings screen.
	 */
	private void showResetDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.MESSAGE_CHANGE_PASSWORD_SUCCESS)
				.setTitle(R.string.TITLE_ALERT)
				.setPositiveButton(getString(R.string.BUTTON_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								TokenApplication.getAppManager()
										.finishAllActivity();
								((Global) getApplication())
										.setWrongInputnum(0);
								Constants.LOGIN_AFTER_RESET_PASS = true;
								ActivityUtils
										.startSettingActivity(mContext);
								overridePendingTransition(
										android.R.anim.slide_in_left,
										android.R.anim.slide_out_right);
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * Back from a choose-login return or a reset flow clears the reset flags and just closes;
	 * otherwise it exits the app through the app manager and clears the same flags. Returns false
	 * for every key without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (ChooseLoginActivity.needReturn || Constants.RESET_PASS
					|| TextLoginActivity.Login_Reset) {

				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				TextLoginActivity.Login_Reset = false;
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {

				TokenApplication.getAppManager().AppExit(mContext);
				ChooseLoginActivity.needReturn = false;
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				TextLoginActivity.Login_Reset = false;
			}

		}
		return false;
	}

	/**
	 * 判断是否同时包含数字和字母
	 */
	private boolean checkString(String password) {
		// At least 6 ASCII letters or digits, not all digits and not all letters: "abc123"
		// matches, "123456", "abcdef" and "abc_123" do not.
		String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,}$";

		return password.matches(regex);

	}

	/**
	 * 越狱检测，当前始终返回 false
	 */
	public static boolean isRootSystem() {
		return false;

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Appends one line to files/Log/log.txt; if that folder is missing, FileWriter throws an
	 * IOException, which is only logged.
	 */
	public void writelog(String info) {

		FileWriter fw;
		BufferedWriter bw;
		try {
			fw = new FileWriter(getApplicationContext().getFilesDir()
					.getAbsolutePath() + "/Log/log.txt", true);
			bw = new BufferedWriter(fw);
			bw.write(info);
			bw.newLine();
			bw.flush();
			bw.close();
			fw.close();
		} catch (IOException ex) {
			AndroidUtility.logError(ex.getMessage(), TAG);

		}
	}

	/**
	 * Removes both pending tasks so they cannot run against a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		super.onDestroy();
	}

}
