/*
 * Runs a password screen in three modes: login, first-time password setup and password change. The
 * mode comes from whether vcard.db exists and from the flags Constants.RESET_PASS and
 * TextLoginActivity.Login_Reset, and it is kept in whether the confirm row passLay1 is visible.
 * The verify button validates the input, then calls PwdOperate, which either sets up a new
 * password or runs getPwdcorState on a worker thread. getPwdcorState checks or changes the
 * password against a SHA-1 hash and an encrypted copy in the "client_preferences"
 * SharedPreferences, and derives the SqlCipher key. Wrong attempts are counted in Global.
 * handleWrongPassword locks input for LockLoginTime and offers to wipe data at the limit, while
 * the Handler tasks UnLockTask and ShowUnlockTimeTask end the lock and show the countdown.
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
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
 * 登录类
 */
public class CopyOfOldTextLoginActivity extends BaseActivity implements View.OnFocusChangeListener {
	private static final String USER_DATA = "com.galtenex.vccard.UserDataChange";
	private static final String TAG = "Login";

	NavigationBar mNavigationBar;
	EditText mPassword;
	TextView mVerifyPwd;
	View.OnClickListener mVerifyPwdListener;
	public Context mContext;
	public Activity mActivity;
	// 系统密码
	public static String mSysPwd = null;
	/**
	 * Lock notice shown by handleWrongPassword; UnLockTask dismisses it if it is still showing
	 * when the lock ends.
	 */
	Dialog lockDialog;
	TextView lock_timeTxt;
	/**
	 * Lock length in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	public final static int LockLoginTime = 60 * 1000;
	/**
	 * The visibility of passLay1 is the screen's mode switch: visible means a new password plus
	 * its confirmation is entered (set or change), gone means only the current password is asked
	 * for.
	 */
	LinearLayout passLay0, passLay1;
	EditText mComfirmPassword;
	TextView mPwd_Message;
	private TextView login_text;
	private ImageView iv_pic;
	private TextView cancel_pass;

	TextView tv_passLay1;
	RelativeLayout layout_textlogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up and mode-dependent listeners and labels are set here, so later
		// methods can assume every field below is non-null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.is_activity_text_login);
		mContext = this;
		mActivity = this;
		// A push notification text passed in the launching intent is stored before anything else
		// so it is not lost when this screen is passed.
		if (getIntent() != null) {
			String message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
			if (message != null) {
				// 保存notification信息
				AndroidUtility.savePushMessage(this, message);
			}
		}

		// Registering with the app manager lets finishAllActivity and AppExit, called elsewhere in
		// this class, close this screen too.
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
		// The listener refers to mComfirmPassword, which is only assigned a few lines below; this
		// works because the click can only happen after onCreate has finished.
		cancel_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPassword.setText("");
				mComfirmPassword.setText("");
				mPassword.requestFocus();
			}
		});
		mComfirmPassword = (EditText) findViewById(R.id.comfirmpassword);
		
		// mreset_pwd is declared further down the class; its text is set below and the click
		// handler dispatches on that text.
		mreset_pwd = (TextView) findViewById(R.id.reset_pwd);

		mPwd_Message.setText(R.string.LABEL_CHARACTER_FORMAT);

		mPassword.setOnFocusChangeListener(this);
		mComfirmPassword.setOnFocusChangeListener(this);

		// 验证口令监听器
		mVerifyPwd = (TextView) findViewById(R.id.verifyPwd);
		// Validates the input in the current mode and then hands off to PwdOperate; each failed
		// check shows its message through showErrorLogin and returns without counting a wrong
		// attempt.
		mVerifyPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IsprintActivity.isStartLogin = false;
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden first so the error text and the shake animation are not
				// covered.
				im.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (isRootSystem()) {
					AndroidUtility.writeLog(getApplicationContext(), R.string.MESSAGE_JAILBREAK_NOT_USED);
				} else {
					String pwd = mPassword.getText().toString();
					String comfimPwd = mComfirmPassword.getText().toString();
					// Confirm row visible means a new password is being set or changed, so both
					// fields go through the full rule set.
					if (passLay1.getVisibility() == View.VISIBLE) {

						if (TextUtils.isEmpty(pwd) && TextUtils.isEmpty(comfimPwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_NULL));
							return;
						}
						if (TextUtils.isEmpty(pwd)) {
							showErrorLogin(getString(R.string.MESSAGE_PASSWORD_NULL));
							return;
						}
						// Length bounds are 6 to 20 inclusive, e.g. "abc12" (5 characters) gets
						// the too-short message and a 21-character entry the too-long one.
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
						if (Constants.RESET_PASS) {
							if (passLay1.getVisibility() == View.VISIBLE) {
								try {

									// The candidate is run through the same key derivation used
									// for the database and compared with the stored key in
									// mSysPwd, so a new password equal to the current one is
									// rejected. An exception from the derivation is only printed,
									// and validation continues.
									String password = XORStrings(pwd, SqlcipherDBOp.getInstance(CopyOfOldTextLoginActivity.this).mSecretID);
									if (mSysPwd.equals(password)) {
										showErrorLogin(getString(R.string.MESSAGE_OLD_NEW_THE_SAME));
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// The confirm field is checked only after the first field has passed, so
						// the first error shown always refers to the first field.
						if (TextUtils.isEmpty(comfimPwd)) {
							showErrorLogin(getString(R.string.MESSAGE_LOGIN_INPUT_CONFIRM_PWD));
							return;
						}

						// The mismatch check comes before the confirm field's own length and
						// character checks; once both fields are equal, those repeat what the
						// first field already passed.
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
						// Login or old-password mode checks only for emptiness; the password
						// itself is checked later against the stored hash or database key.
						if (TextUtils.isEmpty(pwd)) {
							if (!Constants.RESET_PASS) {
								showErrorLogin(getString(R.string.MESSAGE_PASSWORD_NULL));
								return;
							} else {
								// 原密码不能为空
								showErrorLogin(getString(R.string.MESSAGE_OLD_PASSWORD_NULL));
								return;
							}
						}
					}

					if (Constants.RESET_PASS) {
						if (passLay1.getVisibility() == View.VISIBLE) {
							try {

								String password = XORStrings(mPassword.getText().toString(), SqlcipherDBOp.getInstance(CopyOfOldTextLoginActivity.this).mSecretID);
								if (mSysPwd.equals(password)) {
									showErrorLogin(getString(R.string.MESSAGE_OLD_NEW_THE_SAME));
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// 如果操作成功，进入主页面，并且设置错误记录为0，若操作失败则记录加1
					try {
						// Exceptions thrown by PwdOperate count as a wrong attempt; failures
						// inside its worker thread are handled there and posted back to the UI.
						PwdOperate();
					} catch (Exception e) {
						e.printStackTrace();
						handleWrongPassword();
					}
				}
				((Global) getApplication()).setTime(System.currentTimeMillis());
			}
		});

		// Login mode applies when the database already exists and no change is pending, or when
		// Login_Reset asks for the old password first. Otherwise the confirm row stays and the
		// keyboard's Go action is bound to the confirm field instead.
		if ((dbexist("vcard.db") && !Constants.RESET_PASS) || TextLoginActivity.Login_Reset) {
			mPwd_Message.setVisibility(View.INVISIBLE);
			passLay1.setVisibility(View.GONE);
			tv_passLay1.setVisibility(View.GONE);
			mreset_pwd.setText(R.string.BUTTON_FORGET_LOGIN_PWD);
			setEnterLogin(mPassword);
		} else {
			mreset_pwd.setText(R.string.BUTTON_CHANGE_LOGIN_WAY);
			setEnterLogin(mComfirmPassword);
		}

		// The action depends on which label was set above: the forget-password label opens
		// password recovery, the change-login-way label switches to the gesture setup screen.
		mreset_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mreset_pwd.getText().toString().equals(getString(R.string.BUTTON_FORGET_LOGIN_PWD))) {
					ActivityUtils.startForgetPass(CopyOfOldTextLoginActivity.this);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

				} else if (mreset_pwd.getText().toString().equals(getString(R.string.BUTTON_CHANGE_LOGIN_WAY))) {
					// This screen is finished before the gesture screen is started, so Back from
					// there does not return here.
					CopyOfOldTextLoginActivity.this.finish();
					ActivityUtils.startLocusSet(CopyOfOldTextLoginActivity.this);
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				} else {
					CopyOfOldTextLoginActivity.this.finish();
				}
			}
		});

		// 判断当前为修改密码，还是登录或者设置密码
		if (Constants.RESET_PASS) {

			// In change-password mode the left navigation button simply closes the screen, leaving
			// the reset flags for onKeyDown or getPwdcorState to clear.
			mNavigationBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CopyOfOldTextLoginActivity.this.finish();
				}
			});

			mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
			mNavigationBar.getRightLayout().setVisibility(View.GONE);
			mNavigationBar.setBarTitle(getString(R.string.TITLE_CHANGE_PWD));
			login_text.setVisibility(View.VISIBLE);
			login_text.setText(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD);
			mPassword.setHint(R.string.LABEL_LOGIN_INPUT_OLD_PWD);
			// With the confirm row showing, the first field is relabelled as the new password and
			// the cancel button as reset.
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

			// Whatever the branch above chose, the reset link ends hidden in change-password mode.
			mreset_pwd.setVisibility(View.GONE);
			layout_textlogin.setBackgroundResource(R.drawable.ic_login_setting_blackground);

		} else {
			if (passLay1.getVisibility() == View.VISIBLE) {
				mNavigationBar.getRightLayout().setVisibility(View.GONE);
				mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));
				mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
				mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));

				// 返回上级目录
				NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
					@Override
					public void OnNavigationButtonClick(int which) {
						// Index 0 is taken here as the left navigation button.
						if (which == 0) {
							// A login type of "login" means a session already exists, so backing
							// out of password setup also drops any pending reset flags.
							if (((Global) getApplication()).getLoginType().equals("login")) {

								Constants.RESET_PASS = false;
								Constants.RESET_GESTUREPASSWORD = false;
							}
							CopyOfOldTextLoginActivity.this.finish();

						}
					}
				};
				mNavigationBar.setNavigationBarListener(nbl);

				mVerifyPwd.setText(R.string.BUTTON_OK);
				layout_textlogin.setBackgroundResource(R.drawable.ic_login_blackground);
			} else {
				mNavigationBar.getLeftLayout().setVisibility(View.GONE);
				mNavigationBar.getRightLayout().setVisibility(View.GONE);
				mNavigationBar.setBarTitle(getString(R.string.TITLE_GES_LOGIN));
				mNavigationBar.setVisibility(View.INVISIBLE);
				mreset_pwd.setVisibility(View.VISIBLE);
				layout_textlogin.setBackgroundResource(R.drawable.ic_login_blackground);
			}

		}

		iv_pic.setVisibility(View.VISIBLE);
		// The picture and the login prompt are shown only in plain login mode.
		if (Constants.RESET_PASS || passLay1.getVisibility() == View.VISIBLE) {

			iv_pic.setVisibility(View.GONE);
			login_text.setVisibility(View.GONE);
			// The old-password prompt is shown only when the title marks change-password mode and
			// one of the two rows is hidden.
			if (getString(R.string.TITLE_CHANGE_PWD).equals(mNavigationBar.getBarTitle())) {
				if (passLay1.getVisibility() == View.GONE || passLay0.getVisibility() == View.GONE) {
					mPwd_Message.setVisibility(View.VISIBLE);
					mPwd_Message.setText(getString(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD));
				}
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mPassword.setText("");
		mComfirmPassword.setText("");
		mPassword.requestFocus();
		if (Constants.RESET_PASS) {

			mNavigationBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CopyOfOldTextLoginActivity.this.finish();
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

			// If a gesture password change is pending, this screen hands straight over to gesture
			// setup and closes.
			if (Constants.RESET_GESTUREPASSWORD) {
				ActivityUtils.startLocusSet(this);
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
		// 记录登录错误次数，计算还可以输入的次数
		int wrongnum = ((Global) getApplication()).getWrongInputnum();
		// Remaining tries = maximum minus recorded failures, e.g. maximum 10 with 3 failures shows
		// 7.
		int pm = ((Global) getApplication()).getPwdmaximum();
		int leftnum = pm - wrongnum;
		// leftnum equals the maximum only when no failure is recorded, so the warning appears only
		// after at least one failed login and never in change-password mode.
		if (leftnum != pm && !Constants.RESET_PASS) {
			String str = getString(R.string.MESSAGE_FAILED_PASSWORD);
			String strInput = String.format(str, leftnum);
			mPwd_Message.setVisibility(View.VISIBLE);
			mPwd_Message.setText(strInput);
			mPwd_Message.setTextColor(Color.RED);
		}
	}

	private TextView mreset_pwd;

	@Override
	protected void onRestart() {
		super.onRestart();

		if (passLay1.getVisibility() == View.VISIBLE && passLay0.getVisibility() == View.VISIBLE) {
		}

	}

	@Override
	protected void onStart() {
		// Restores the lock state from the time kept in Global, so a lock survives leaving and
		// reopening the screen. Old callbacks are removed first so the tasks are not posted twice.
		super.onStart();
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		// A lock time of 0 (cleared by UnLockTask or the data wipe) always falls in this branch,
		// because now is far past 0 + 60000.
		if (System.currentTimeMillis() > ((Global) getApplication()).getLastLockLoginTime() + LockLoginTime) {
			setInputEnable(true);
			lock_timeTxt.setVisibility(View.INVISIBLE);
		} else {
			setInputEnable(false);
			// Example: locked 15000 ms ago gives 60000 - 15000 = 45000 ms until UnLockTask runs.
			long leftTime = LockLoginTime - (System.currentTimeMillis() - ((Global) getApplication()).getLastLockLoginTime());
			handler.postDelayed(unLockTask, leftTime);
			handler.post(showUnlockTimeTask);
		}
	}

	/**
	 * Turns the first password field and the verify button on or off together; the button text is
	 * greyed while disabled.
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
	 * Shows the message in red with the shake animation; an empty message, as passed after
	 * promptClearData, leaves the label visible but blank.
	 */
	private void showErrorLogin(String msg) {
		mPwd_Message.setVisibility(View.VISIBLE);
		mPwd_Message.setText(msg);
		mPwd_Message.setTextColor(Color.RED);
		mPwd_Message.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

	// 密码验证失败时记录错误次数，达到上限时锁定或清除数据
	private void handleWrongPassword() {
		// In change-password mode the counter is written back as 0, so failed old-password
		// attempts never build toward a lock or a wipe.
		int wrongnum = 0;
		if (!Constants.RESET_PASS) {
			wrongnum = ((Global) getApplication()).getWrongInputnum() + 1;
		}

		((Global) getApplication()).setWrongInputnum(wrongnum);
		int pm = ((Global) getApplication()).getPwdmaximum();
		int leftnum = pm - wrongnum;
		int startlockpwdnum = ((Global) getApplication()).getStartLockpwdmaxnum();
		// Example with a maximum of 10 and a lock threshold of 5: the 5th to 9th failures each
		// lock input for a minute, while the 10th leaves leftnum 0, skips the lock and reaches the
		// wipe prompt below.
		if (wrongnum >= startlockpwdnum && leftnum > 0 && !Constants.RESET_PASS) {
			setInputEnable(false);
			((Global) getApplication()).setLastLockLoginTime(System.currentTimeMillis());
			String title = getResources().getString(R.string.LABEL_PWD_LOCK);
			String confirm = getResources().getString(R.string.BUTTON_OK);
			lockDialog = new AlertDialog.Builder(CopyOfOldTextLoginActivity.this).setTitle(R.string.TITLE_ALERT).setMessage(title).setPositiveButton(confirm, null).create();
			lockDialog.show();
			handler.postDelayed(unLockTask, LockLoginTime);
			handler.post(showUnlockTimeTask);
		} else {
			setInputEnable(true);
		}
		String strInput;
		if (!Constants.RESET_PASS) {
			String str = getResources().getString(R.string.MESSAGE_FAILED_PASSWORD);
			strInput = String.format(str, leftnum);
		} else {
			strInput = getString(R.string.MESSAGE_OLD_PASSWORD_FAILD);
		}
		// Both fields are emptied so the next attempt starts fresh.
		mPassword.setText("");
		mComfirmPassword.setText("");
		showErrorLogin(strInput);
		// Once failures reach the maximum, the non-cancellable wipe dialog is shown.
		if (wrongnum >= ((Global) getApplication()).getPwdmaximum() && !Constants.RESET_PASS) {
			promptClearData();
			showErrorLogin("");
		}
	}

	// 重复次数达到上限，清除所有的数据
	private void promptClearData() {
		// The only button wipes the databases, resets the login type, tab, lock time and session
		// or try defaults, closes every registered activity and starts the login choice screen.
		// The dialog cannot be cancelled, so the wipe is the only way out.
		new AlertDialog.Builder(this).setMessage(getString(R.string.MESSAGE_REMOVE_DATA)).setTitle(getString(R.string.TITLE_ALERT)).setPositiveButton(getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				ClearData.cleanDatabases(getApplicationContext());
				((Global) getApplication()).setLoginType("");
				BaseActivity.witchSetCurrentTab = 0;
				((Global) getApplication()).setLastLockLoginTime(0);
				((Global) getApplication()).setDefalutSessionAndPassTry();
				TokenApplication.getAppManager().finishAllActivity();

				ActivityUtils.startChooseLogin(CopyOfOldTextLoginActivity.this);

			}
		}).setCancelable(false).create().show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	// 设置手机软键盘为go模式时的监听器
	private void setEnterLogin(EditText v) {
		// Pressing Go on the keyboard runs the same path as tapping verify. Returning false leaves
		// the editor action unconsumed.
		v.setImeOptions(EditorInfo.IME_ACTION_GO);
		v.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_GO) {
					mVerifyPwd.performClick();
				}
				return false;
			}
		});
	}

	/**
	 * 计算获得系统密码
	 * 
	 * @param strPassword
	 * @param strID
	 * @return
	 * @throws Exception
	 */
	public static String XORStrings(String strPassword, String strID) throws Exception {
		try {
			// Derives the database key from the entered password and the database's secret ID
			// through the SDK; any exception is passed on to the caller unchanged.
			return YESsafeTokenSDK.deriveDBEncryptionKey(strPassword, strID);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * 查找数据库文件是否存在
	 * 
	 * @return
	 */
	private boolean dbexist(String dbname) {
		// Checks for the file at the app's database path; it does not open the file.
		File dbFile = getDatabasePath(dbname);
		if (dbFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * 密码验证通过之后更新密码
	 * 
	 * @param pwdcor
	 * @return
	 * @throws Exception
	 */
	private boolean getPwdcorState(Boolean pwdcor) throws Exception {
		// Returns whether the password is accepted and, in change mode, re-encrypts the stored
		// seeds. An empty stored hash means no fingerprint exists yet, so the password is tested
		// by opening the database with the derived key. Otherwise the SHA-1 of the input is
		// compared with the stored hash. Wrong passwords and failures are mostly reported by
		// throwing; the false returns are turned into handleWrongPassword by PwdOperate.
		SqlcipherDBOp db = null;
		Cursor cursor = null;
		SharedPreferences sharedPrefs = getSharedPreferences("client_preferences", MODE_PRIVATE);
		String hash = sharedPrefs.getString("password_hash", "");

		if ("".equals(hash)) {
			try {
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				String pwd = XORStrings(mPassword.getText().toString(), db.mSecretID);
				boolean isDBexsit = getDatabasePath("vcard.db").exists();
				// A null derived key is treated like any other failure and ends up in the catch
				// below.
				if (pwd == null) {
					throw new Exception("password is null");
				}
				db.mSecret = pwd;
				// Change-password path: every card seed is decrypted with key material from the
				// old encrypted password and encrypted again with material from the new one.
				if (Constants.RESET_PASS && passLay1.getVisibility() == View.VISIBLE) {

					MessageDigest sha1 = MessageDigest.getInstance("sha-1");
					AES256Concrete aes = new AES256Concrete();
					sha1.update(mPassword.getText().toString().getBytes());
					String currentHash = new String(Base64.encode(sha1.digest()));

					SharedPreferences.Editor editor = sharedPrefs.edit();
					// 存储原始数据
					String olddata = sharedPrefs.getString("password_encrpyt", "");
					editor.putString("password_hash", currentHash);
					// 存储新数据
					String newdata = new String(Base64.encode(aes.encode(mPassword.getText().toString().getBytes(), AndroidUtility.getAndroidId(mContext).getBytes())));
					editor.putString("password_encrpyt", newdata);

					Cursor cursor1 = null;
					SqlcipherDBOp db1 = SqlcipherDBOp.getInstance(getApplicationContext());
					try {
						db1 = SqlcipherDBOp.getInstance(getApplicationContext());
						db1.mSecret = TextLoginActivity.XORStrings(mPassword.getText().toString(), db1.mSecretID);
						if (db1.mSecret != null) {
							// 查詢口令卡是否存在
							cursor1 = db1.query("select * from Cards", null);
							SeedInfoBean seedInfoBean = new SeedInfoBean();
							Map<String, String> newColumns = new LinkedHashMap<String, String>();
							// New column4 values are collected into a map keyed by column0 and
							// written only after the cursor is exhausted, so rows are not updated
							// while the cursor still walks the table. A repeated column0 keeps
							// only the last value.
							while (cursor1.moveToNext()) {
								String appname = cursor1.getString(cursor1.getColumnIndexOrThrow("column6"));
								FileBean fileItem = new FileBean();

								if (appname != null && appname.startsWith("{")) {
									JSONDeserializer<TokenCardInfoBean> deserializer = new JSONDeserializer<TokenCardInfoBean>();
									TokenCardInfoBean tokenCardInfoBean = deserializer.deserialize(appname, TokenCardInfoBean.class);
									seedInfoBean.setTokenCardInfo(tokenCardInfoBean);
									fileItem.setKeyIter(tokenCardInfoBean.getKeyIter());
								}
								fileItem.setColumn1(cursor1.getString(cursor1.getColumnIndexOrThrow("column1")));
								fileItem.setColumn4(cursor1.getString(cursor1.getColumnIndexOrThrow("column4")));
								fileItem.setColumn5(cursor1.getString(cursor1.getColumnIndexOrThrow("column5")));
								byte[] keybyte;
								// 读取原始文件
								if (Global.map.get(fileItem.getColumn4()) != null) {
									keybyte = Base64.decode(Global.map.get(fileItem.getColumn4()).toString());
								} else {
									keybyte = UrlHandleUtils.getKey(olddata, mContext, fileItem.getKeyIter());
									Global.map.put(fileItem.getColumn4(), new String(Base64.encode(keybyte)));
								}

								// 产生根据新的密钥对文件进行所产生的新的加密文件
								byte[] newdatabyte = UrlHandleUtils.getKey(newdata, mContext, fileItem.getKeyIter());
								// The key iteration comes from the JSON in column6; rows whose
								// column6 does not start with "{" keep the FileBean default.
								String newcolumn4 = YESsafeTokenSDK.getNewEncryptedSeed(keybyte, newdatabyte, fileItem.getColumn4(), 0, false);
								newColumns.put(cursor1.getString(cursor1.getColumnIndexOrThrow("column0")), newcolumn4);
							}
							// 更新
							for (Map.Entry<String, String> row : newColumns.entrySet()) {
								ContentValues values = new ContentValues();
								values.put("column4", row.getValue());
								db1.update("Cards", values, "column0=?", new String[] { row.getKey() });
							}
							// Preferences are committed only after every row is updated, so a
							// failure part way through leaves the old hash and encrypted password
							// stored.
							editor.commit();
						} else {
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					} finally {

						if (cursor1 != null) {
							cursor1.close();
						}

						if (db1 != null) {
							db1.close();
						}
					}

					// 取消修改密码重置标记
					Constants.RESET_PASS = false;
					// Both reset flags are cleared only after the re-encryption has succeeded,
					// since an exception skips these lines.
					Constants.RESET_GESTUREPASSWORD = false;

				}

				// An existing database is opened with the derived key; a missing one is queried
				// without it and its hash and encrypted password are saved straight away.
				if (isDBexsit) {
					cursor = db.query("select * from Cards", null, db.mSecret);
				} else {
					cursor = db.query("select * from Cards", null);
					AES256Concrete aes = new AES256Concrete();
					MessageDigest sha1 = MessageDigest.getInstance("sha-1");
					sha1.update(mPassword.getText().toString().getBytes());
					String currentHash = new String(Base64.encode(sha1.digest()));

					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("password_hash", currentHash);
					editor.putString("password_encrpyt", new String(Base64.encode(aes.encode(mPassword.getText().toString().getBytes(), AndroidUtility.getAndroidId(mContext).getBytes()))));
					editor.commit();
				}

				// A null cursor or one with no columns counts as a wrong password.
				if (cursor == null) {
					pwdcor = false;
				} else if (cursor.getColumnCount() <= 0) {
					pwdcor = false;

				}
			} catch (Exception e) {
				// pwdcor is cleared before rethrowing, so the finally block below does not store a
				// fingerprint for a failed attempt.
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
				// 密码正确时重设数据库密钥并保存密码指纹
				if (pwdcor) {
					// On success the derived key becomes mSysPwd, later used for the same-as-old
					// check. The hash and encrypted password are written again from the input.
					mSysPwd = db.mSecret;
					db.rekey(db.mSecret, "");
					MessageDigest sha1 = MessageDigest.getInstance("sha-1");
					AES256Concrete aes = new AES256Concrete();
					sha1.update(mPassword.getText().toString().getBytes());
					String currentHash = new String(Base64.encode(sha1.digest()));

					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("password_hash", currentHash);
					editor.putString("password_encrpyt", new String(Base64.encode(aes.encode(mPassword.getText().toString().getBytes(), AndroidUtility.getAndroidId(mContext).getBytes()))));
					editor.commit();
				}
			}

		} else {
			// With a stored hash, a password change re-encrypts every seed the same way as the
			// branch above, but always derives the old key bytes instead of using the Global.map
			// cache. It then returns the incoming pwdcor, true when called from PwdOperate.
			if (Constants.RESET_PASS && passLay1.getVisibility() == View.VISIBLE) {

				MessageDigest sha1 = MessageDigest.getInstance("sha-1");
				AES256Concrete aes = new AES256Concrete();
				sha1.update(mPassword.getText().toString().getBytes());
				String currentHash = new String(Base64.encode(sha1.digest()));

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("password_hash", currentHash);

				// 存储原始数据
				String olddata = "";
				// olddata must be read before the commit below replaces password_encrpyt.
				olddata = sharedPrefs.getString("password_encrpyt", "");
				editor.putString("password_hash", currentHash);

				// 存储新数据
				String newdata = "";
				newdata = new String(Base64.encode(aes.encode(mPassword.getText().toString().getBytes(), AndroidUtility.getAndroidId(mContext).getBytes())));
				editor.putString("password_encrpyt", newdata);

				Cursor cursor1 = null;
				SqlcipherDBOp db1 = SqlcipherDBOp.getInstance(getApplicationContext());
				try {
					db1 = SqlcipherDBOp.getInstance(getApplicationContext());
					db1.mSecret = TextLoginActivity.XORStrings(mPassword.getText().toString(), db1.mSecretID);
					if (db1.mSecret != null) {
						// 查詢口令卡是否存在
						cursor1 = db1.query("select * from Cards", null);
						SeedInfoBean seedInfoBean = new SeedInfoBean();
						Map<String, String> newColumns = new LinkedHashMap<String, String>();
						int i = 0;
						while (cursor1.moveToNext()) {
							String appname = cursor1.getString(cursor1.getColumnIndexOrThrow("column6"));
							Log.e(TAG, "textloginACtivity lg=============" + (++i));
							FileBean fileItem = new FileBean();

							if (appname != null && appname.startsWith("{")) {
								JSONDeserializer<TokenCardInfoBean> deserializer = new JSONDeserializer<TokenCardInfoBean>();
								TokenCardInfoBean tokenCardInfoBean = deserializer.deserialize(appname, TokenCardInfoBean.class);
								seedInfoBean.setTokenCardInfo(tokenCardInfoBean);
								fileItem.setKeyIter(tokenCardInfoBean.getKeyIter());
							}
							fileItem.setColumn1(cursor1.getString(cursor1.getColumnIndexOrThrow("column1")));
							fileItem.setColumn4(cursor1.getString(cursor1.getColumnIndexOrThrow("column4")));
							fileItem.setColumn5(cursor1.getString(cursor1.getColumnIndexOrThrow("column5")));
							// 读取原始文件
							byte[] keybyte = UrlHandleUtils.getKey(olddata, mContext, fileItem.getKeyIter());
							// 产生根据新的密钥对文件进行所产生的新的加密文件
							byte[] newdatabyte = UrlHandleUtils.getKey(newdata, mContext, fileItem.getKeyIter());
							// Each seed is decrypted with the old key bytes and encrypted with the
							// new ones; the result becomes the row's new column4.
							String newcolumn4 = YESsafeTokenSDK.getNewEncryptedSeed(keybyte, newdatabyte, fileItem.getColumn4(), 0, false);
							newColumns.put(cursor1.getString(cursor1.getColumnIndexOrThrow("column0")), newcolumn4);
						}
						// 更新
						for (Map.Entry<String, String> row : newColumns.entrySet()) {
							ContentValues values = new ContentValues();
							values.put("column4", row.getValue());
							db1.update("Cards", values, "column0=?", new String[] { row.getKey() });
						}
						editor.commit();
					} else {
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally {

					if (cursor1 != null) {
						cursor1.close();
					}

					if (db1 != null) {
						db1.close();
					}
				}

				// 取消修改密码重置标记
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;

				return pwdcor;
			}

			MessageDigest sha1 = MessageDigest.getInstance("sha-1");

			if (sha1 == null) {

				pwdcor = false;
				throw new RuntimeException("password is wrong");
			}
			// The stored fingerprint is Base64 of the SHA-1 of the password bytes in the platform
			// default charset, so the same encoding must be used when comparing.
			byte[] pwdHash = sha1.digest(mPassword.getText().toString().getBytes());
			String currentHash = new String(Base64.encode(pwdHash));

			// A hash mismatch is reported by throwing, which PwdOperate turns into pwdcor = false.
			if (hash.equals(currentHash)) {
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				String pwd = XORStrings(mPassword.getText().toString(), db.mSecretID);
				db.mSecret = pwd;
				// On a match the derived key is kept both on the database helper and in
				// TextLoginActivity.mSysPwd; this class's own mSysPwd is not set on this path.
				TextLoginActivity.mSysPwd = pwd;
				pwdcor = true;
			} else {
				pwdcor = false;
				throw new RuntimeException("password is wrong");
			}
		}
		return pwdcor;
	}

	/**
	 * 验证密码并执行登录、设置密码或修改密码
	 * 
	 */
	private void PwdOperate() throws Exception {
		// With an existing database the check runs off the UI thread behind a waiting dialog.
		// Without one the password is set up at once, and an exception there only prints the trace
		// and returns, so it is not counted as a wrong attempt.
		if (dbexist("vcard.db")) {
			String str = null;
			if (Constants.RESET_PASS && passLay1.getVisibility() == View.VISIBLE) {
				str = getString(R.string.reset_password_wait);
			} else {
				str = getString(R.string.set_password_wait);
			}

			// The dialog text says reset only when a change is being confirmed; every other case
			// uses the set-password wait message.
			final Dialog waitingAlert = ToolUtils.displayAlertWait(this, str);

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Starts as true so the branches of getPwdcorState that return the value
					// passed in report success; any exception turns it into false.
					boolean pwdcor = true;
					try {
						pwdcor = getPwdcorState(pwdcor);
					} catch (Exception e) {
						e.printStackTrace();
						pwdcor = false;
					}
					// All UI work from the worker thread goes through handler, which belongs to
					// the main thread, because views must not be touched from the worker.
					handler.post(new Runnable() {

						@Override
						public void run() {
							waitingAlert.dismiss();
						}
					});

					// A failed check counts a wrong attempt on the UI thread and ends the worker.
					if (!pwdcor) {
						handler.post(new Runnable() {
							public void run() {
								handleWrongPassword();
							}
						});
						return;
					}

					((Global) getApplication()).setWrongInputnum(0);
					// Success path: either a change-password flow continues or a normal login
					// opens the user list.
					handler.post(new Runnable() {
						public void run() {
							// 第一次登录或者不需要修改登录密码，则进入选择列表页
							if (TextLoginActivity.Login_Reset || passLay1.getVisibility() == View.VISIBLE) {
								// Login_Reset means the old password has just been verified, so
								// RESET_PASS is set and the user goes on to enter the new
								// password.
								if (TextLoginActivity.Login_Reset) {
									Constants.RESET_PASS = true;
								}
								TextLoginActivity.Login_Reset = false;
								// With the confirm row visible the new password has been saved, so
								// the success dialog is shown.
								if (passLay1.getVisibility() == View.VISIBLE) {
									((Global) getApplication()).setLoginType("login");
									showResetDialog();
								} else {
									finish();
									overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
									if (Constants.RESET_GESTUREPASSWORD) {
										ActivityUtils.startLocusSet(mContext);
									} else {
										ActivityUtils.startLogin(CopyOfOldTextLoginActivity.this);
									}
									overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

								}
							} else {

								// A plain login writes a success line to the log file, closes the
								// other screens and opens the user list; the counter is reset
								// again and the fields are cleared.
								writelog("Login" + "|" + "LoginSuccess" + "|" + Utility.TIME_SECODE.format(new Date()));
								TokenApplication.getAppManager().finishAllActivity();
								ActivityUtils.startUserListActivity(CopyOfOldTextLoginActivity.this);
								((Global) getApplication()).setLoginType("login");
								((Global) getApplication()).setWrongInputnum(0);
								mPassword.setText("");
								mComfirmPassword.setText("");
							}

						}

					});
				}
			});

			thread.start();

		} else {

			// First-time setup: the key is derived from the new password and used for a first
			// query of the Cards table.
			SqlcipherDBOp db = null;
			Cursor c = null;
			try {
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				CopyOfOldTextLoginActivity.mSysPwd = XORStrings(mPassword.getText().toString(), db.mSecretID);
				db.mSecret = CopyOfOldTextLoginActivity.mSysPwd;
				c = db.query("select * from Cards", null);
			} catch (Exception e) {

				e.printStackTrace();
				return;

			} finally {

				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
			// 第一次登录，保存指纹
			SharedPreferences sharedPrefs = getSharedPreferences("client_preferences", MODE_PRIVATE);
			// The fingerprint and encrypted copy are stored the same way as in getPwdcorState, so
			// later logins compare against the same format.
			MessageDigest sha1 = MessageDigest.getInstance("sha-1");

			sha1.update(mPassword.getText().toString().getBytes());
			AES256Concrete aes = new AES256Concrete();
			String currentHash = new String(Base64.encode(sha1.digest()));
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("password_hash", currentHash);
			editor.putString("password_encrpyt", new String(Base64.encode(aes.encode(mPassword.getText().toString().getBytes(), AndroidUtility.getAndroidId(mContext).getBytes()))));
			editor.commit();

			writelog("Login" + "|" + "LoginSuccess" + "|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			((Global) getApplication()).setLoginType("login");
			TokenApplication.getAppManager().finishAllActivity();
			// Signals to the next screen that it was reached right after the password was first
			// set.
			Constants.LOGIN_AFTER_REGISTER = true;
			ActivityUtils.startUserListActivity(this);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}

	}

	/**
	 * 
	 * 提示修改密码成功
	 */
	private void showResetDialog() {
		// After a successful change, OK closes every screen and opens settings with
		// LOGIN_AFTER_RESET_PASS set; the dialog cannot be cancelled.
		new AlertDialog.Builder(CopyOfOldTextLoginActivity.this).setMessage(R.string.MESSAGE_CHANGE_PASSWORD_SUCCESS).setTitle(R.string.TITLE_ALERT).setPositiveButton(getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TokenApplication.getAppManager().finishAllActivity();

				((Global) getApplication()).setWrongInputnum(0);
				Constants.LOGIN_AFTER_RESET_PASS = true;
				ActivityUtils.startSettingActivity(mContext);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}).setCancelable(false).create().show();
	}

	/**
	 * Back either closes just this screen or exits the app; in both cases every reset flag is
	 * cleared so the next start is a plain login.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

			// If this screen was reached from the chooser or from a reset or change flow, Back
			// only closes it and returns to the previous screen.
			if (ChooseLoginActivity.needReturn || Constants.RESET_PASS || TextLoginActivity.Login_Reset) {
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				TextLoginActivity.Login_Reset = false;
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			} else {

				// From a plain login, Back exits the whole app through the app manager.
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
	 * 检验是否含有字母和数字组合，并且长度不小于6位
	 * 
	 * @param data
	 * @return
	 */
	private boolean checkString(String data) {
		// The lookaheads reject all-digit and all-letter strings, and the class allows ASCII
		// letters and digits only, six or more. Example: "abc123" passes, while "abcdef", "123456"
		// and "abc12!" fail.
		return data.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,}$");
	}

	/**
	 * 
	 * 在日志文件记录信息
	 * 
	 * @param logCode
	 */
	public void writelog(String logCode) {
		try {
			// Appends one line to Log/log.txt under the app's files directory; any IOException,
			// including a missing Log directory, is only logged.
			FileWriter fw = new FileWriter(getApplicationContext().getFilesDir().getAbsolutePath() + "/Log/log.txt", true);
			BufferedWriter bw = new BufferedWriter(fw);

			bw.write(logCode);
			bw.newLine();

			bw.flush();
			bw.close();
			fw.close();
		} catch (IOException e) {
			AndroidUtility.logError(e.getMessage(), TAG);
		}

	}

	/**
	 * Posted by handleWrongPassword or onStart to end a lock: input is enabled again, the
	 * countdown stops and is hidden, the dialog is closed, and the lock time is reset to 0 so
	 * onStart treats input as unlocked.
	 */
	class UnLockTask implements Runnable {

		@Override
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

	/**
	 * Redraws the seconds left once a second until UnLockTask removes it.
	 */
	class ShowUnlockTimeTask implements Runnable {

		@Override
		public void run() {
			// One extra second is added so the display counts down to 1 and not 0. Example: 15000
			// ms after locking, 61000 - 15000 = 46000 ms, which shows as 46.
			long leftTime = LockLoginTime + 1000 - (System.currentTimeMillis() - ((Global) getApplication()).getLastLockLoginTime());
			// The remaining time is formatted as a GMT date, so the "ss" pattern gives seconds
			// without a time-zone offset.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			lock_timeTxt.setVisibility(View.VISIBLE);
			String showTime = sdf.format(new Date(leftTime));
			showTime += mContext.getResources().getString(R.string.second);
			String title = getResources().getString(R.string.LABEL_LEFT_SECOND);
			lock_timeTxt.setText(title + showTime);
			// Reposts itself every 1000 ms; it stops only when UnLockTask or onStart/onDestroy
			// remove it.
			handler.postDelayed(this, 1000);
		}
	}

	ShowUnlockTimeTask showUnlockTimeTask = new ShowUnlockTimeTask();
	/**
	 * Shared by every ShowUnlockTimeTask run; SimpleDateFormat is not thread-safe, but this format
	 * is only used on the main thread.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("ss");

	public static boolean isRootSystem() {
		return false;
	}

	UnLockTask unLockTask = new UnLockTask();
	/**
	 * Created while the activity is constructed, on the main thread, so every post from the worker
	 * thread in PwdOperate runs on the UI thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onDestroy() {
		// Pending lock tasks are removed so they do not touch views of a destroyed screen.
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		super.onDestroy();
	}
}
