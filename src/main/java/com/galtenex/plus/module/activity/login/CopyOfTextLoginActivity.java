/*
 * Drives the text-password screen, which is used both to log in and to set or change the login
 * password. onCreate chooses the mode. When the vcard.db database exists and no reset is pending,
 * only one field is shown and the entry is checked against a stored SHA-1 hash; otherwise a second
 * confirm row (passLay1) is shown and the entry becomes the new password. The verify button
 * validates the input, then PwdOperate either creates the database or runs getPwdcorState on a
 * worker thread and posts the outcome back through the shared handler. Failed attempts are counted
 * in the Global application object, and after a threshold input is locked for one minute, with
 * UnLockTask and ShowUnlockTimeTask run on the same handler and removed in onStart and onDestroy.
 */
package com.galtenex.plus.module.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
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

@SuppressWarnings("deprecation")
public class CopyOfTextLoginActivity extends BaseActivity implements OnFocusChangeListener  {
	private static final String TAG = "Login";
	private static final String USER_DATA = "com.galtenex.vccard.UserDataChange";
	/**
	 * Posted while input is locked to refresh the countdown label; it reposts itself every second
	 * until UnLockTask removes it.
	 */
	ShowUnlockTimeTask showUnlockTimeTask = new ShowUnlockTimeTask();
	/**
	 * Formats only the seconds field of a duration; ShowUnlockTimeTask sets it to GMT so a
	 * millisecond count prints as plain seconds with no zone offset.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("ss");
	/**
	 * Re-enables input when a one-minute lock ends; onStart or handleWrongPassword posts it with
	 * the remaining delay.
	 */
	UnLockTask unLockTask = new UnLockTask();
	/**
	 * Created on the activity's thread, so runnables posted from the worker thread in PwdOperate
	 * run where views may be touched.
	 */
	Handler handler = new Handler();

	NavigationBar mNavigationBar;
	public Activity mActivity;
	public Context mContext;


	// UI STRUCTURE
	TextView mPwd_Message;
	EditText mPassword;
	EditText mComfirmPassword;
	TextView mVerifyPwd;
	TextView mreset_pwd;
	LinearLayout passLay0;
	LinearLayout passLay1;
	TextView tv_passLay1;
	private TextView login_text;
	private ImageView iv_pic;
	RelativeLayout layout_textlogin;
	private TextView cancel_pass;
	TextView lock_timeTxt;
	/**
	 * Holds the database key derived from the last password that was verified or set, not the
	 * typed text. The verify handler derives a key from a new password the same way and compares
	 * it here to refuse reuse of the old one. It is static, so it outlives this activity instance.
	 */
	public static String mSysPwd = null;

	/**
	 * Static flag that forces one-field mode in onCreate. After a successful check, PwdOperate
	 * turns it into Constants.RESET_PASS and clears it, so the next screen asks for the new
	 * password.
	 */
	public static boolean Login_Reset = false;


	/**
	 * Kept so UnLockTask can dismiss the lock alert if it is still showing when the lock expires.
	 */
	Dialog lockDialog;

	OnClickListener mVerifyPwdListener;

	/**
	 * Called when the activity is brought back with a new intent instead of being recreated.
	 * Clears both fields and re-applies the title, button text and links for the current mode,
	 * since Constants.RESET_PASS may have changed since onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		  
		mPassword.setText("");
		mComfirmPassword.setText("");
		mPassword.requestFocus();
		// RESET PASS		
		if (Constants.RESET_PASS) {
			// Change-password mode: the left bar button just closes the screen, returning to the
			// previous one.
			mNavigationBar.getLeftLayout().setOnClickListener( new OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});
			mNavigationBar.getLeftLayout().setVisibility( View.VISIBLE );
			mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
			mNavigationBar.getRightLayout().setVisibility( View.GONE );
			mNavigationBar.setBarTitle(getString(R.string.TITLE_CHANGE_PWD));
			mVerifyPwd.setText(R.string.BUTTON_OK);

			login_text.setVisibility(View.VISIBLE);
			login_text.setText(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD);
			mPassword.setHint(R.string.LABEL_LOGIN_INPUT_OLD_PWD);
			// With the confirm row visible, the user is entering a new password rather than the
			// old one, so the old-password prompt is hidden and the hint switched back.
			if(passLay1.getVisibility()== View.VISIBLE){
				mreset_pwd.setVisibility(View.VISIBLE);

				login_text.setVisibility(View.INVISIBLE);
				cancel_pass.setText(R.string.BUTTON_RESET);
				mPassword.setHint(R.string.LABEL_LOGIN_INPUT_PWD);
			}
			else{
				mreset_pwd.setVisibility(View.GONE);
			}

			// When a gesture reset is pending, this screen hands over straight away to the
			// gesture-setting screen.
			if(Constants.RESET_GESTUREPASSWORD) {
				ActivityUtils.startLocusSet(this);
				finish();
			}else{
				mreset_pwd.setVisibility(View.GONE);
			}
		}
		// NORMAL LOGIN
		else {
			if(passLay1.getVisibility()== View.VISIBLE){
				mNavigationBar.getLeftLayout().setVisibility( View.GONE );
				mNavigationBar.getRightLayout().setVisibility( View.GONE );
				mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));
				mVerifyPwd.setText(R.string.BUTTON_OK);
			}

			else{
				mNavigationBar.getLeftLayout().setVisibility( View.GONE );
				mNavigationBar.getRightLayout().setVisibility( View.GONE );
				mNavigationBar.setBarTitle(getString(R.string.TITLE_GES_LOGIN));
				mreset_pwd.setVisibility(View.VISIBLE);			

				mPwd_Message.setVisibility(View.INVISIBLE);
			}
		}

		// Shows how many attempts remain only after at least one failure. For example, a maximum
		// of 5 with 2 failures gives leftnum 3, which differs from 5, so the failure message is
		// formatted with 3. With no failures leftnum equals the maximum and nothing is shown.
		// Skipped in change mode.
		int wrongnum  = ((Global)getApplication()).getWrongInputnum();
		int pm = ((Global)getApplication()).getPwdmaximum();
		int leftnum = pm - wrongnum;
		if( leftnum != pm && Constants.RESET_PASS != true ) {
			String strInput = getString(R.string.MESSAGE_FAILED_PASSWORD);
			strInput = String.format( strInput, leftnum );
			mPwd_Message.setVisibility(View.VISIBLE);
			mPwd_Message.setText(strInput);		  
			mPwd_Message.setTextColor(Color.RED);		  
		}
	}

	/**
	 * Inflates the layout, binds the views, picks login or set-password mode from whether vcard.db
	 * exists and from the reset flags, and wires the verify, cancel and reset-link buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.is_activity_text_login);		
		mContext = this;
		mActivity = this;
		// A launch from a notification carries its text in the NOTIFICATION_MESSAGE extra, which
		// is saved before anything else.
		if( getIntent() != null ) {
			String message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
			if( message != null ) {
				AndroidUtility.savePushMessage( CopyOfTextLoginActivity.this, message );
			}
		}

		// Registers with the app's activity manager, so finishAllActivity after a login, reset or
		// data wipe also closes this screen.
		TokenApplication.getAppManager().addActivity(this);
		mNavigationBar = (NavigationBar)findViewById(R.id.layout_navigationbar);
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
		// The cancel button only clears both fields and returns focus to the first one; it does
		// not leave the screen.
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
		mPwd_Message.setText( R.string.LABEL_CHARACTER_FORMAT );
		mPassword.setOnFocusChangeListener( this );
		mComfirmPassword.setOnFocusChangeListener( this );
		mVerifyPwd = (TextView)findViewById(R.id.verifyPwd);
		// Runs on every press of the verify button, and also on the keyboard's Go action through
		// setEnterLogin.
		mVerifyPwd.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				IsprintActivity.isStartLogin = false;
				InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				if(isRootSystem()== true)
				{
					AndroidUtility.writeLog(getApplicationContext(), R.string.MESSAGE_JAILBREAK_NOT_USED);
				}
				else{
					String pwd = mPassword.getText().toString();
					String comfimPwd = mComfirmPassword.getText().toString();
					// Two-field mode (first setup, or a new password during a change). The first
					// field must be non-empty, 6 to 20 characters long and pass checkString before
					// the confirm field is looked at. For example, "abc12" stops at too short and
					// "abcdefg" at the character rule.
					if(  passLay1.getVisibility() == View.VISIBLE )
					{
						if( TextUtils.isEmpty(pwd) && TextUtils.isEmpty( comfimPwd ) )
						{
							showErrorLogin( getString(R.string.MESSAGE_PASSWORD_NULL) );
							return;
						}
						if( TextUtils.isEmpty(pwd) )
						{
							showErrorLogin( getString(R.string.MESSAGE_PASSWORD_NULL) );
							return;
						}
						else
						{
							if( pwd.length() < 6 )
							{
								showErrorLogin( getString(R.string.MESSAGE_PASSWORD_TOO_SHORT) );
								return;
							}
							else
							{
								if( pwd.length() > 20 )
								{
									showErrorLogin( getString(R.string.MESSAGE_PASSWORD_TOO_LONG) );
									return;
								}
								else
								{
									if( checkString( pwd ) == false )
									{
										showErrorLogin( getString(R.string.MESSAGE_PASSWORD_CHARACTER) );
										return;
									}
								}
							}
						}

						// In change mode, the new password's derived key is compared with mSysPwd,
						// the key of the current password; equal keys mean the same password,
						// which is refused. A failure to derive the key is only printed, and the
						// checks continue.
						if( Constants.RESET_PASS&&passLay1.getVisibility() == View.VISIBLE )
						{
							String newpwd;
							try {
								newpwd = XORStrings( pwd, SqlcipherDBOp.getInstance(CopyOfTextLoginActivity.this).mSecretID );
								if( mSysPwd.equals( newpwd ) )
								{
									showErrorLogin( getString(R.string.MESSAGE_OLD_NEW_THE_SAME) );
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The confirm field must be non-empty and equal to the first field; its
						// own length and character checks follow, so the error shown is the first
						// rule broken.
						if( TextUtils.isEmpty( comfimPwd ) )
						{
							showErrorLogin( getString(R.string.MESSAGE_LOGIN_INPUT_CONFIRM_PWD));
							return;
						}
						if(pwd.equals(comfimPwd)==false){
							showErrorLogin( getString(R.string.MESSAGE_LOGIN_RESET_ERROR));
							return;
						}

						if( comfimPwd.length() < 6 )
						{
							showErrorLogin( getString(R.string.MESSAGE_PASSWORD_TOO_SHORT) );
							return;
						}
						else
						{
							if( comfimPwd.length() > 20 )
							{
								showErrorLogin( getString(R.string.MESSAGE_PASSWORD_TOO_LONG) );
								return;
							}
							else
							{
								if( checkString( comfimPwd ) == false )
								{
									showErrorLogin( getString(R.string.MESSAGE_PASSWORD_CHARACTER) );
									return;
								}
							}
						}
					} 
					else {
						// One-field mode only requires a non-empty entry; the real check happens
						// in PwdOperate. The message names the old password when a change is in
						// progress.
						if( TextUtils.isEmpty(pwd) )
						{
							if(Constants.RESET_PASS){
								showErrorLogin( getString(R.string.MESSAGE_OLD_PASSWORD_NULL) );
								return;
							}
							showErrorLogin(getString( R.string.MESSAGE_PASSWORD_NULL) );  	
							return;
						}
					}
					// Check Old Password is equal New One
					if(Constants.RESET_PASS&&passLay1.getVisibility() == View.VISIBLE )
					{
						String newpwd;
						try {
							newpwd = XORStrings(mPassword.getText().toString(), SqlcipherDBOp.getInstance(CopyOfTextLoginActivity.this).mSecretID );
							if( mSysPwd.equals( newpwd ) )
							{
								showErrorLogin( getString(R.string.MESSAGE_OLD_NEW_THE_SAME) );
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}				
					// Any exception escaping PwdOperate on this thread counts as a wrong attempt;
					// failures on its worker thread are reported through the handler instead.
					try {
						PwdOperate();
					} catch (Exception e) {				
						e.printStackTrace();
						handleWrongPassword();
					}
				}
				((Global)getApplication()).setTime( System.currentTimeMillis() );
			}
		});

		//Normal login or Gesture Login
		if((dbexist("vcard.db") == true&&Constants.RESET_PASS == false)||Login_Reset==true){		
			// Login mode: the database exists and no change is in progress, or Login_Reset asks
			// for the current password first. The confirm row is hidden and Go on the single field
			// submits. Otherwise the Go action is attached to the confirm field, the last one
			// filled in.
			mPwd_Message.setVisibility(View.INVISIBLE);
			passLay1.setVisibility(View.GONE);
			tv_passLay1.setVisibility(View.GONE);
			
			mreset_pwd.setText(R.string.BUTTON_FORGET_LOGIN_PWD);	
			setEnterLogin(mPassword);
		}
		else {
			mreset_pwd.setText( R.string.BUTTON_CHANGE_LOGIN_WAY);
			setEnterLogin(mComfirmPassword);
		} 	 
		// The link's action is chosen by its current text, so the text set above doubles as its
		// mode. Forgotten password opens the recovery screen; change login way closes this screen
		// and opens gesture setup; any other text just closes it.
		mreset_pwd.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if( mreset_pwd.getText().toString().equals(getString(R.string.BUTTON_FORGET_LOGIN_PWD))) {
					ActivityUtils.startForgetPass(CopyOfTextLoginActivity.this);	              
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				else if ( mreset_pwd.getText().toString().equals(getString(R.string.BUTTON_CHANGE_LOGIN_WAY)) ) {
					finish();
					ActivityUtils.startLocusSet(CopyOfTextLoginActivity.this);						
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				else
				{
					finish();
				}
			}
		});

		//RESET PASS Condition
		if( Constants.RESET_PASS) {
			// In change-password mode the bar offers a back arrow that closes the screen; the
			// reset link ends up hidden in both branches of the gesture check below.
			mNavigationBar.getLeftLayout().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {      
					finish(); 
				}
			});
			mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
			mNavigationBar.getRightLayout().setVisibility( View.GONE );
			mNavigationBar.setBarTitle(getString(R.string.TITLE_CHANGE_PWD));

			login_text.setVisibility(View.VISIBLE);
			login_text.setText(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD);
			mPassword.setHint(R.string.LABEL_LOGIN_INPUT_OLD_PWD);
			if(passLay1.getVisibility()== View.VISIBLE){
				mreset_pwd.setVisibility(View.VISIBLE);

				login_text.setVisibility(View.INVISIBLE);
				cancel_pass.setText(R.string.BUTTON_RESET);
				mVerifyPwd.setText(R.string.BUTTON_OK);
				mPassword.setHint(R.string.LABEL_LOGIN_INPUT_PWD);
			}

			else{
				mreset_pwd.setVisibility(View.GONE);
				mVerifyPwd.setText(R.string.BUTTON_OK);	  				  
			}

			if(Constants.RESET_GESTUREPASSWORD){
				mreset_pwd.setVisibility(View.GONE);
			}else{
				mreset_pwd.setVisibility(View.GONE);
			}
			layout_textlogin.setBackgroundResource(R.drawable.ic_login_setting_blackground);
		}
		//NORMAL CONDITION
		else{
			if(passLay1.getVisibility()== View.VISIBLE){	                
				mNavigationBar.getRightLayout().setVisibility( View.GONE );
				mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));				
				mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
				mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_PWD));
				// Setting a password: the bar's button at index 0 closes the screen and, when the
				// recorded login type is "login", also clears both reset flags.
				NavigationBarListener nbl = new NavigationBarListener() {
					@Override
					public void OnNavigationButtonClick(int which) {
						if (which == 0) {
							if(((Global)getApplication()).getLoginType().equals("login")){
								Constants.RESET_PASS = false;
								Constants.RESET_GESTUREPASSWORD = false;
							}
							finish();
						}
					}

				};
				mNavigationBar.setNavigationBarListener(nbl);
				mVerifyPwd.setText(R.string.BUTTON_OK);
				layout_textlogin.setBackgroundResource(R.drawable.ic_login_blackground);
			}
			else{
				// Plain login: the navigation bar is made invisible and the reset link is shown.
				mNavigationBar.getLeftLayout().setVisibility( View.GONE );
				mNavigationBar.getRightLayout().setVisibility( View.GONE );				
				mNavigationBar.setBarTitle(getString(R.string.TITLE_GES_LOGIN));					
				mNavigationBar.setVisibility(View.INVISIBLE);				
				mreset_pwd.setVisibility(View.VISIBLE);
				layout_textlogin.setBackgroundResource(R.drawable.ic_login_blackground);
			}
		}	
		iv_pic.setVisibility(View.VISIBLE);
		// In change mode, or whenever the confirm row is shown, the picture and login text are
		// hidden. Under the change-password title with either row hidden, the message line is
		// reused to ask for the old password.
		if(Constants.RESET_PASS||passLay1.getVisibility()== View.VISIBLE){
			iv_pic.setVisibility(View.GONE);
			login_text.setVisibility(View.GONE);
			if(getString(R.string.TITLE_CHANGE_PWD).equals( mNavigationBar.getBarTitle() ))
			{
				if (passLay1.getVisibility()==View.GONE||passLay0.getVisibility()==View.GONE) {
					mPwd_Message.setVisibility(View.VISIBLE);

					mPwd_Message.setText(getString(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD));

				}

			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(passLay1.getVisibility()== View.VISIBLE&&passLay0.getVisibility()== View.VISIBLE){
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		// Relocks on return if a lock started less than 60 seconds ago. For example, a lock
		// recorded at time T and onStart at T+45 s give leftTime 60000 − 45000 = 15000 ms, so
		// UnLockTask is posted 15 s later and the countdown starts now. Callbacks are removed
		// first so repeated starts do not queue duplicate tasks.
		if(System.currentTimeMillis() > ((Global)getApplication()).getLastLockLoginTime() + 1000*60)
		{			
			setInputEnable(true);		
			lock_timeTxt.setVisibility(View.INVISIBLE);
		}
		else							
		{			
			setInputEnable(false);		
			// calc left time
			long leftTime = 1000*60 - (System.currentTimeMillis() - ((Global)getApplication()).getLastLockLoginTime());
			handler.postDelayed(unLockTask, leftTime);
			handler.post(showUnlockTimeTask);
		}
	}


	
	/**
	 * Enables or disables the first field and the verify button together, greying the button text
	 * while locked; the confirm field is left as it is.
	 */
	private void setInputEnable(boolean enable) {
		mPassword.setEnabled(enable);   
		if(enable){
			mVerifyPwd.setTextColor(Color.WHITE);
		}
		else{
			mVerifyPwd.setTextColor(Color.GRAY);
		}

		mVerifyPwd.setEnabled(enable);
	}

	/**
	 * Counts a failed check and decides whether to lock or wipe. In change mode the stored count
	 * is set to 0 rather than incremented. For example, with startlock 3 and a maximum of 5, the
	 * third failure gives wrongnum 3 and leftnum 2, which locks input for 60 s with an alert. The
	 * fifth gives leftnum 0, so there is no lock; since wrongnum reaches the maximum, the
	 * clear-data prompt appears.
	 */
	private void handleWrongPassword() {
		int wrongnum = 0;
		int leftnum = 0;
		if(!Constants.RESET_PASS){
			wrongnum  = ((Global)getApplication()).getWrongInputnum();
			wrongnum  = wrongnum + 1;
		}

		((Global)getApplication()).setWrongInputnum(wrongnum);
		int pm = ((Global)getApplication()).getPwdmaximum();
		leftnum = pm - wrongnum;
		int startlock = ((Global)getApplication()).getStartLockpwdmaxnum();
		// leftnum > 0 keeps the lock from starting on the final attempt, when promptClearData
		// takes over instead.
		if( wrongnum >= startlock && leftnum > 0 && Constants.RESET_PASS != true ){
			setInputEnable(false);
			((Global)getApplication()).setLastLockLoginTime(System.currentTimeMillis());
			String title = getResources().getString(R.string.LABEL_PWD_LOCK);
			String confirm = getResources().getString(R.string.BUTTON_OK);
			lockDialog = new AlertDialog.Builder(CopyOfTextLoginActivity.this).setTitle(R.string.TITLE_ALERT).setMessage(title).setPositiveButton(confirm, null).create();
			lockDialog.show();
			handler.postDelayed(unLockTask, 1000*60);
			handler.post(showUnlockTimeTask);
		}
		else {
			setInputEnable(true);
		}
		String strInput;
		if(!Constants.RESET_PASS){
			String failedMessage = getResources().getString(R.string.MESSAGE_FAILED_PASSWORD);
			strInput = String.format( failedMessage, leftnum );
		}
		else{
			strInput = getString(R.string.MESSAGE_OLD_PASSWORD_FAILD);
		}
		// Clear input data
		mPassword.setText("");
		mComfirmPassword.setText("");
		showErrorLogin(strInput);
		// Reaching the maximum outside change mode triggers the data-wipe prompt, and the message
		// line is then emptied.
		if( wrongnum >= ((Global)getApplication()).getPwdmaximum() && !Constants.RESET_PASS)
		{
			promptClearData();
			showErrorLogin( "");

		}
	}


	/**
	 * Show errorLogin
	 * @param msg
	 */
	private void showErrorLogin(String msg) {
		mPwd_Message.setVisibility( View.VISIBLE );
		mPwd_Message.setText( msg );
		mPwd_Message.setTextColor( Color.RED );
		mPwd_Message.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

	/**
	 * Remove data
	 */
	private void promptClearData() {
		// The dialog cannot be cancelled, so OK is the only way on. It resets the reset flags,
		// deletes the databases, clears the login type, lock time and session and attempt
		// counters, closes every tracked activity and opens the choose-login screen.
		new AlertDialog.Builder(this)
		.setMessage( getString(R.string.MESSAGE_REMOVE_DATA)).setTitle(getString(R.string.TITLE_ALERT))
		.setPositiveButton(getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				ClearData.cleanDatabases( getApplicationContext() );
				((Global)getApplication()).setLoginType("");
				witchSetCurrentTab=0;
				((Global)getApplication()).setLastLockLoginTime(0);
				((Global)getApplication()).setDefalutSessionAndPassTry();

				// when do Clear Action. 
				TokenApplication.getAppManager().finishAllActivity();

				ActivityUtils.startChooseLogin(CopyOfTextLoginActivity.this);


			}
		}).setCancelable(false).create().show();
	}

	/**
	 * Makes the keyboard show a Go key for the given field and maps it to a click on the verify
	 * button. Returning false lets the editor apply its default handling too.
	 */
	private void setEnterLogin(EditText editText) {
		editText.setImeOptions(EditorInfo.IME_ACTION_GO);

		editText.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {				
					mVerifyPwd.performClick();
				}
				return false;
			}
		});
	}

	/**
	 * Returns the key that deriveDBEncryptionKey produces from the password and the database's
	 * secret ID; exceptions pass through unchanged. The login check and the reuse check in the
	 * verify handler both rely on this giving the same output for the same input.
	 */
	public static String  XORStrings(String password,String secretid ) throws Exception {
		try {
			return YESsafeTokenSDK.deriveDBEncryptionKey(password, secretid);
		}
		catch (Exception e) {
			throw e; 
		}

	}    


	/**
	 * Check db is exist
	 * @param dbName
	 * @return
	 */
	private boolean dbexist(String dbName) {
		// getDatabasePath only builds the path; this reports whether the file is actually on disk.
		File dbFile = getDatabasePath(dbName);
		return dbFile.exists();
	}

	/**
	 * Preference keys in "client_preferences". The first holds the Base64 SHA-1 of the password,
	 * used for the login check. The second holds the password encrypted with AES256Concrete under
	 * the Android ID bytes, used to derive per-card keys when seeds are re-encrypted.
	 */
	private static final String USER_SET_PASSWORD_HASH = "password_hash";
	private static final String USER_SET_PASSWORD_ENCRPYT ="password_encrpyt";


	/**
	 * Get current pwd whether or not corresponds.
	 * @return
	 */
	private boolean getPwdcorState(Boolean flag) throws Exception
	{

		// Takes one of two paths, depending on whether a password hash has been stored. With none,
		// the typed password's derived key opens the database, and on success the hash and
		// encrypted copy are saved. With one, the typed text is hashed and compared, and a
		// mismatch throws. In both, change mode re-encrypts every card seed under keys from the
		// new password. Wrong passwords surface as exceptions rather than a false result.
		Cursor c = null;
		SqlcipherDBOp db = null;
		SharedPreferences sharedPrefs = getSharedPreferences( "client_preferences", ContextWrapper.MODE_PRIVATE );
		String stored_hash = sharedPrefs.getString(USER_SET_PASSWORD_HASH,"");
		if( stored_hash.equals( "" ) == true ) {
			try { 
				db = SqlcipherDBOp.getInstance( getApplicationContext() );
				// This key becomes db.mSecret, which the queries below use to open the database.
				String pwd = XORStrings(mPassword.getText().toString(), db.mSecretID);
				boolean dbexit = getDatabasePath( "vcard.db" ).exists();

				if (pwd==null) throw new Exception("password is null");
				db.mSecret = pwd;
				//reset password;
				if( Constants.RESET_PASS&&passLay1.getVisibility() == View.VISIBLE )
				{
					// Change mode without a stored hash: the new hash and encrypted password go
					// into the editor, but are committed only after every card row has been
					// re-encrypted.
					MessageDigest sha1 = MessageDigest.getInstance("sha-1"); 
					AES256Concrete aes = new AES256Concrete();

					sha1.update( mPassword.getText().toString().getBytes() );
					String currentHash = new String(Base64.encode(sha1.digest()));
					SharedPreferences.Editor edit = sharedPrefs.edit();
					String olddata = sharedPrefs.getString(USER_SET_PASSWORD_ENCRPYT,"");
					edit.putString(USER_SET_PASSWORD_HASH,currentHash );  
					String newdata = new String(Base64.encode(aes.encode(mPassword.getText().toString().getBytes(),AndroidUtility.getAndroidId( mContext ).getBytes())));
					edit.putString(USER_SET_PASSWORD_ENCRPYT,newdata );


					//Deal with the card
					SqlcipherDBOp rdb = null;
					Cursor mc = null;
					String newColumn4 = null;
					try { 
						rdb = SqlcipherDBOp.getInstance( getApplicationContext() );
						rdb.mSecret = XORStrings(mPassword.getText().toString(), rdb.mSecretID);
						if( rdb.mSecret != null )
						{
							mc = rdb.query( "select * from Cards", null);
							SeedInfoBean seedinfo;
							FileBean Token;
							Map<String, String> newColumns = new LinkedHashMap<String, String>();
							// For each card, column6 may hold JSON card info whose keyIter feeds
							// the key derivation. column4 holds the encrypted seed, rewritten from
							// the key of the old stored password to the key of the new one.
							while (mc.moveToNext()) 
							{
								seedinfo = new SeedInfoBean();
								String appname = mc.getString( mc.getColumnIndexOrThrow("column6") );
								Token = new FileBean();                   
								if( appname != null )
								{          	            
									if( appname.startsWith( "{" ) )
									{
										TokenCardInfoBean cardinfo=new JSONDeserializer<TokenCardInfoBean>().deserialize(appname, TokenCardInfoBean.class);
										seedinfo.setTokenCardInfo(cardinfo);
										Token.setKeyIter(cardinfo.getKeyIter());
									}
								}
								Token.setColumn1(mc.getString(mc.getColumnIndexOrThrow("column1")));
								Token.setColumn4(mc.getString(mc.getColumnIndexOrThrow("column4")));
								Token.setColumn5(mc.getString(mc.getColumnIndexOrThrow("column5")));
								byte[] oldkey = null;
								// The old key is looked up in Global.map by the encrypted seed
								// string; when absent, it is derived from the previously stored
								// encrypted password and cached there.
								if(Global.map.get(Token.getColumn4())!=null){
									oldkey = Base64.decode(Global.map.get(Token.getColumn4()).toString());
								}else{
									oldkey = UrlHandleUtils.getKey(olddata,CopyOfTextLoginActivity.this,Token.getKeyIter());
									Global.map.put(Token.getColumn4(), new String(Base64.encode(oldkey)));
								}

								byte[] newkey = UrlHandleUtils.getKey(newdata,CopyOfTextLoginActivity.this,Token.getKeyIter());							
								newColumn4 = YESsafeTokenSDK.getNewEncryptedSeed( oldkey, newkey, Token.getColumn4(), 0, false);
								newColumns.put( mc.getString(mc.getColumnIndexOrThrow("column0")), newColumn4 );
							}				   
							// New values are written only after the cursor loop, one update per
							// column0 value, in the order the rows were read. If any step above
							// throws, the editor is never committed, so the stored hash stays as
							// it was.
							for (Map.Entry<String, String> row : newColumns.entrySet())
							{
								ContentValues values = new ContentValues();
								values.put( "column4", row.getValue() );
								rdb.update( "Cards", values, "column0=?", new String[]{row.getKey()} );
							}
							edit.commit();
						} 
						else
						{
							return false;
						}
					} catch ( Exception e ) {
						e.printStackTrace(); 
						throw e;
					}finally{
						if (mc != null) mc.close();
						if (rdb != null) rdb.close(); 
					}
					// The reset flags are cleared only after the seeds have been rewritten.
					Constants.RESET_PASS = false;
					Constants.RESET_GESTUREPASSWORD = false;
				}
				// An existing database is opened with the derived key; otherwise the two-argument
				// query is used, and the hash and encrypted password are stored right away.
				if ( dbexit == true )
					c = db.query("select * from Cards", null, db.mSecret);
				else {//create db
					c = db.query("select * from Cards", null);  	
					MessageDigest sha1 = MessageDigest.getInstance("sha-1"); 
					AES256Concrete aes = new AES256Concrete();

					sha1.update( mPassword.getText().toString().getBytes() );
					String currentHash = new String(Base64.encode(sha1.digest()));
					SharedPreferences.Editor edit = sharedPrefs.edit();
					edit.putString(USER_SET_PASSWORD_HASH,currentHash );
					edit.putString(USER_SET_PASSWORD_ENCRPYT,new String(Base64.encode(aes.encode(mPassword.getText().toString().getBytes(),AndroidUtility.getAndroidId( mContext ).getBytes()))));
					edit.commit();    
				} 
				// A null cursor, or one with no columns, clears the result.
				if ( c == null)
					flag = false;
				else if (c.getColumnCount()<= 0 )
					flag = false;
			} catch ( Exception e ) {
				e.printStackTrace();
				flag = false; 
				throw e;
			} finally {	
				if (c != null) c.close();
				if (db != null) db.close();         	
				// On success only (the catch above clears flag), records the derived key in
				// mSysPwd, calls rekey with that key and an empty string, and saves the hash and
				// encrypted password again.
				if ( flag == true ) {    
					mSysPwd = db.mSecret;
					db.rekey( db.mSecret, "" );
					MessageDigest sha1 = MessageDigest.getInstance("sha-1"); 
					AES256Concrete aes = new AES256Concrete();
					sha1.update( mPassword.getText().toString().getBytes() );
					String currentHash = new String(Base64.encode(sha1.digest()));
					SharedPreferences.Editor edit = sharedPrefs.edit();
					edit.putString(USER_SET_PASSWORD_HASH,currentHash);
					edit.putString(USER_SET_PASSWORD_ENCRPYT,new String(Base64.encode(aes.encode(mPassword.getText().toString().getBytes(),AndroidUtility.getAndroidId( mContext ).getBytes()))));
					edit.commit();    
				}
			} 
		}
		else {  


			// Change mode with a stored hash: the same re-encryption as above, except the old key
			// is always derived from the stored encrypted password without consulting Global.map.
			// Returns the incoming flag once done.
			if ( Constants.RESET_PASS&&passLay1.getVisibility() == View.VISIBLE) {
				MessageDigest sha1 = MessageDigest.getInstance("sha-1");  
				AES256Concrete aes = new AES256Concrete();
				sha1.update( mPassword.getText().toString().getBytes() );
				String currentHash = new String(Base64.encode(sha1.digest()));
				SharedPreferences.Editor edit = sharedPrefs.edit();
				edit.putString(USER_SET_PASSWORD_HASH,currentHash);
				String olddata = sharedPrefs.getString(USER_SET_PASSWORD_ENCRPYT,"");			  
				edit.putString(USER_SET_PASSWORD_HASH,currentHash);
				String newdata = new String(Base64.encode(aes.encode(mPassword.getText().toString().getBytes(),AndroidUtility.getAndroidId( mContext ).getBytes())));
				edit.putString(USER_SET_PASSWORD_ENCRPYT,newdata );


				//Deal with the card
				SqlcipherDBOp rdb = null;
				Cursor mc = null;
				String newColumn4 = null;
				try { 
					rdb = SqlcipherDBOp.getInstance( getApplicationContext() );
					rdb.mSecret = XORStrings(mPassword.getText().toString(), rdb.mSecretID);		
					if( rdb.mSecret != null )
					{
						mc = rdb.query( "select * from Cards", null);
						SeedInfoBean seedinfo;
						FileBean Token;
						Map<String, String> newColumns = new LinkedHashMap<String, String>();
						int i = 0;
						while (mc.moveToNext()) 
						{
							seedinfo = new SeedInfoBean();
							String appname = mc.getString( mc.getColumnIndexOrThrow("column6") );
							Log.e(TAG, "textloginACtivity lg============="+(++i));
							Token = new FileBean();



							if( appname != null )
							{          	            
								if( appname.startsWith( "{" ) )
								{
									TokenCardInfoBean cardinfo=new JSONDeserializer<TokenCardInfoBean>().deserialize(appname, TokenCardInfoBean.class);
									seedinfo.setTokenCardInfo(cardinfo);
									Token.setKeyIter(cardinfo.getKeyIter());
								}
							}
							Token.setColumn1(mc.getString(mc.getColumnIndexOrThrow("column1")));
							Token.setColumn4(mc.getString(mc.getColumnIndexOrThrow("column4")));
							Token.setColumn5(mc.getString(mc.getColumnIndexOrThrow("column5")));

							byte[] oldkey = UrlHandleUtils.getKey( olddata,CopyOfTextLoginActivity.this,Token.getKeyIter());
							byte[] newkey = UrlHandleUtils.getKey( newdata,CopyOfTextLoginActivity.this,Token.getKeyIter());

							newColumn4 = YESsafeTokenSDK.getNewEncryptedSeed( oldkey, newkey, Token.getColumn4(), 0, false);
							newColumns.put( mc.getString(mc.getColumnIndexOrThrow("column0")), newColumn4 );

						}				   
						for (Map.Entry<String, String> row : newColumns.entrySet())
						{
							ContentValues values = new ContentValues();
							values.put( "column4", row.getValue() );
							rdb.update( "Cards", values, "column0=?", new String[]{row.getKey()} );
						}
						edit.commit();
					}
					else
					{
						return false;
					}
				} catch ( Exception e ) {
					e.printStackTrace(); 
					throw e;
				} finally { 
					if (mc != null) mc.close();
					if (rdb != null) rdb.close(); 
				}
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				return flag;
			}   			
			// Normal login with a stored hash: the Base64 SHA-1 of the typed text must equal the
			// stored value. Otherwise a RuntimeException is thrown, which the worker thread in
			// PwdOperate turns into handleWrongPassword.
			MessageDigest sha1 = MessageDigest.getInstance("sha-1"); 
			if (sha1==null)
			{
				flag = false;
				throw new RuntimeException("password is wrong");
			}
			sha1.update( mPassword.getText().toString().getBytes() );
			String currentHash = new String(Base64.encode(sha1.digest()));
			if( stored_hash.equals(currentHash) != true ) {   
				flag = false;
				throw new RuntimeException("password is wrong"); 
			}
			else 
			{
				// On a match, the derived key is set on the database and kept in mSysPwd for the
				// reuse check.
				db = SqlcipherDBOp.getInstance(getApplicationContext()); 
				String pwd = XORStrings(mPassword.getText().toString(), db.mSecretID);
				db.mSecret=pwd;
				mSysPwd = pwd;
				flag = true;
			}
		} 
		return flag;
	} 

	/**
	 * Password Operate
	 */
	private void PwdOperate() throws Exception {		
		// With a database present, the check may decrypt and rewrite every card, so it runs on a
		// new thread behind a wait dialog. Both outcomes are posted to the handler because the
		// dialog and views belong to the main thread.
		if ( dbexist( "vcard.db" ) == true )
		{
			String message;
			if( Constants.RESET_PASS&&passLay1.getVisibility() == View.VISIBLE ) {
				message = getString(R.string.reset_password_wait);
			}
			else {
				message = getString(R.string.set_password_wait);
			}

			// Add dialog.
			final Dialog waitingAlert = ToolUtils.displayAlertWait(this, message);

			new Thread( new Runnable() {
				public void run() {
					boolean pwdcor = true;
					boolean verified;

					try {
						verified = getPwdcorState( pwdcor );    

					} catch (Exception e) {
						e.printStackTrace();
						verified = false;
					}
					if( !verified ) {
						handler.post( new Runnable() {
							@Override
							public void run() {
								waitingAlert.dismiss();
								handleWrongPassword();
							}
						});
						return;
					}
					handler.post( new Runnable() {
						@Override
						public void run() {
							waitingAlert.dismiss();
							// 1. Reset the wrong state
							((Global)getApplication()).setWrongInputnum(0);

							// 2. finish All activity
							if( !Login_Reset&&passLay1.getVisibility() != View.VISIBLE ) 
							{
								// Plain login success: the entry is logged, every tracked activity
								// is closed and the user list is opened with the fields cleared.
								writelog( "Login|LoginSuccess|" + Utility.TIME_SECODE.format( new Date() ) );
								TokenApplication.getAppManager().finishAllActivity();							  
								UserListActivity.isLoginSuccess = true;
								ActivityUtils.startUserListActivity(CopyOfTextLoginActivity.this);
								((Global)getApplication()).setLoginType("login");	
								((Global)getApplication()).setWrongInputnum( 0 );					  
								mPassword.setText("");
								mComfirmPassword.setText("");
							}
							else
							{
								// Otherwise, either the current password was confirmed for a
								// change or a new one was set. A confirmed Login_Reset becomes
								// RESET_PASS, so the next screen asks for the new password; a
								// newly set password shows the success dialog.
								if( Login_Reset ) Constants.RESET_PASS = true;
								Login_Reset = false;
								if( passLay1.getVisibility() == View.VISIBLE ) {
									((Global)getApplication()).setLoginType("login");
									showResetDialog();
								}
								else {
									finish();					 
									overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
									// After the current password is confirmed, either gesture
									// setup or the text login screen in change mode follows,
									// depending on which reset is pending.
									if( Constants.RESET_GESTUREPASSWORD == true ) {
										ActivityUtils.startLocusSet(mContext);  					 
									}
									else {
										ActivityUtils.startLogin( CopyOfTextLoginActivity.this );
									}
									overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
								}
							}
						}
					});
				} 
			}).start();
		}
		// Create password db 
		else
		{  
			// No database yet, so this is first setup. The database is opened on the calling
			// thread with the key derived from the new password; if that fails, the method returns
			// quietly with nothing stored. Then the hash and encrypted password are saved and the
			// user list is opened.
			Cursor c = null;
			SqlcipherDBOp db = null;

			try {	
				db = SqlcipherDBOp.getInstance(getApplicationContext());
				db.mSecret = XORStrings(mPassword.getText().toString(), db.mSecretID);
				mSysPwd = db.mSecret;
				c = db.query("select * from Cards", null);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				if (c != null) c.close();
				if (db != null) db.close();
			}
			SharedPreferences sharedPrefs = getSharedPreferences( "client_preferences", ContextWrapper.MODE_PRIVATE );
			MessageDigest sha1;
			sha1 = MessageDigest.getInstance("sha-1");
			sha1.update( mPassword.getText().toString().getBytes() );
			AES256Concrete aes = new AES256Concrete();
			String currentHash = new String(Base64.encode(sha1.digest()));
			SharedPreferences.Editor edit = sharedPrefs.edit();
			edit.putString(USER_SET_PASSWORD_HASH,currentHash);
			edit.putString(USER_SET_PASSWORD_ENCRPYT,new String(Base64.encode(aes.encode(mPassword.getText().toString().getBytes(),AndroidUtility.getAndroidId( mContext ).getBytes()))));
			edit.commit();
			writelog( "Login|LoginSuccess|" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			((Global)getApplication()).setLoginType("login");	
			TokenApplication.getAppManager().finishAllActivity();
			Constants.LOGIN_AFTER_REGISTER = true;
			UserListActivity.isLoginSuccess = true;
			ActivityUtils.startUserListActivity(CopyOfTextLoginActivity.this);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} 
	}

	/**
	 * After Reset Password The dialog
	 */
	private void showResetDialog() {
		// Shown after a successful change and cannot be cancelled. OK closes all tracked
		// activities, clears the attempt count, sets LOGIN_AFTER_RESET_PASS and opens settings.
		new AlertDialog.Builder(this).setMessage(R.string.MESSAGE_CHANGE_PASSWORD_SUCCESS)
		.setTitle(R.string.TITLE_ALERT).setPositiveButton(getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {								
				TokenApplication.getAppManager().finishAllActivity();	  			
				((Global)getApplication()).setWrongInputnum( 0 );
				Constants.LOGIN_AFTER_RESET_PASS = true;
				ActivityUtils.startSettingActivity(mContext);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}).setCancelable(false).create().show();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// From a plain login, Back exits the whole app. If ChooseLoginActivity.needReturn is set
		// or a reset is in progress, the reset flags are cleared and only this screen closes.
		// Returning false leaves the key to default handling as well.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			if( ChooseLoginActivity.needReturn == false && Constants.RESET_PASS != true && Login_Reset!=true )
			{
				TokenApplication.getAppManager().AppExit( mContext );
				ChooseLoginActivity.needReturn = false;
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				Login_Reset = false;
			}
			else
			{
				Constants.RESET_PASS = false;
				Constants.RESET_GESTUREPASSWORD = false;
				Login_Reset = false;
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}		
		}
		return false;
	}


	private boolean checkString(String s) {
		// Accepts at least six ASCII letters and digits that are neither all digits nor all
		// letters; the two lookaheads reject the single-kind cases. For example, "abc123" passes,
		// while "123456", "abcdef" and "abc_12" fail. Callers check the 20-character upper bound
		// separately.
		return s.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,}$");
	}


	/**
	 * Unlocks the input when the lock time is over
	 *
	 */
	class UnLockTask implements Runnable {
		/**
		 * Ends the lock: enables input, stops the countdown, hides its label, dismisses the alert
		 * if shown and resets the stored lock time to 0, so onStart will not relock.
		 */
		public void run() {
			setInputEnable(true);
			handler.removeCallbacks(showUnlockTimeTask);
			lock_timeTxt.setVisibility(View.INVISIBLE);
			if (lockDialog != null && lockDialog.isShowing()) {
				lockDialog.dismiss();
			}
			((Global)getApplication()).setLastLockLoginTime(0);
		}
	}

	/**
	 * Show the time left to unlock
	 *
	 */
	class ShowUnlockTimeTask implements Runnable {
		/**
		 * Counts down from 61 s after the recorded lock time. For example, 10 s after locking,
		 * leftTime is 61000 − 10000 = 51000 ms, shown as "51" followed by the seconds label; the
		 * task reposts itself every 1000 ms.
		 */
		public void run() {
			// calc left time
			long leftTime = 1000*61 - (System.currentTimeMillis() - ((Global)getApplication()).getLastLockLoginTime());
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			lock_timeTxt.setVisibility(View.VISIBLE);
			String showTime =  sdf.format(new Date(leftTime));
			showTime += mContext.getResources().getString(R.string.second);
			String title = getResources().getString(R.string.LABEL_LEFT_SECOND);
			lock_timeTxt.setText( title + showTime);
			handler.postDelayed(this, 1000);
		}
	}

	public static boolean isRootSystem() {
		return false;
	}

	public void writelog( String message ) {
		FileWriter fw;
		try {
			// Appends one line to Log/log.txt in the app's files directory. If that directory is
			// missing, the writer throws an IOException, which is only logged.
			fw = new FileWriter( getApplicationContext().getFilesDir().getAbsolutePath() + "/Log/" + "log.txt", true );
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write( message );
			bw.newLine();
			bw.flush();
			bw.close();
			fw.close();
		} catch (IOException e) {
			AndroidUtility.logError(e.getMessage(),TAG);			
		}

	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {


	}

	@Override
	protected void onDestroy() { 
		// Removes both lock runnables so neither touches views after the activity is gone.
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		super.onDestroy();
	}


}
