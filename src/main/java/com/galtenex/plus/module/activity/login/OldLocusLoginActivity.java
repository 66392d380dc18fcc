/*
 * Checks a drawn lock pattern against the stored password, either to log in or, when
 * Constants.RESET_PASS is set, to confirm the old password before moving on to a screen that sets
 * a new one. A finished pattern reaches PatterListener, which posts a delayed check through
 * PwdOperate and getPwdcorState. Any failure surfaces as an exception caught in the listener,
 * which counts wrong tries in Global, may lock input for a minute, and at the maximum count offers
 * to wipe all data. The lock is shared through Global's last-lock time: onStart reads it to resume
 * a lock, and the handler drives UnLockTask and ShowUnlockTimeTask from it. The static flags
 * RESET_PASS and RESET_GESTUREPASSWORD choose most branches and are cleared on back press or on a
 * data wipe.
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
 * 原手势密码设置
 * @ClassName: OldLocusLoginActivity
 */
public class OldLocusLoginActivity extends BaseActivity{

	
	/**
	 *  lock pattern view
	 */
	private LockPatternView lpv;
	/**
	 * forget action text view
	 */
	TextView forgetTxt;
	/**
	 * user lock time
	 */
	TextView lock_timeTxt;
	/**
	 * unmatch message
	 */
	TextView msgTxt;
	/**
	 * this 
	 */
	public Context mContext;
	/**
	 *  use for dynamic update time 
	 */
	Handler handler=new Handler();
	/**
	 * lock time update task
	 */
	ShowUnlockTimeTask showUnlockTimeTask=new ShowUnlockTimeTask();
	/**
	 * time format  
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("ss");
	/**
	 * task for unlock task
	 */
	UnLockTask unLockTask=new UnLockTask();
	/**
	 * user lock time message
	 */
	Dialog lockDialog;
	
	ImageView login_icon;
	TextView login_text;
	RelativeLayout layout_locuslogin;
	private RelativeLayout forget_layout;

    /**
     * Both memory callbacks only write a log line and do not call the superclass implementation.
     */
    @Override
    public void onLowMemory() {
        Log.e("LOGTAG_NO_XIAO_MI_CRASH_7698", "==========LocusLoginActivity======onLowMemory==============");
    }

    @Override
    public void onTrimMemory(int level) {
        Log.e("LOGTAG_NO_XIAO_MI_CRASH_7698", "==========LocusLoginActivity======onTrimMemory==============");
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
		// pattern is drawn.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.is_activity_locus_login);
		mContext=this;
		lpv=(LockPatternView) findViewById(R.id.locusView);
		forgetTxt=(TextView) findViewById(R.id.forget);
		lock_timeTxt=(TextView) findViewById(R.id.lock_time);
		msgTxt=(TextView) findViewById(R.id.pwd_message);
		login_icon=(ImageView) findViewById(R.id.login_icon);
		login_text=(TextView) findViewById(R.id.login_text);
		layout_locuslogin = (RelativeLayout)findViewById(R.id.layout_locuslogin);
		forget_layout=(RelativeLayout) findViewById(R.id.forget_layout);
		lpv.setTactileFeedbackEnabled(true);
		lpv.setOnPatternListener(new PatterListener());
		forget_layout.setVisibility(View.VISIBLE);
		//判断是否有推荐消息
		if(getIntent()!=null){
			// A notification message passed in the launching intent is stored through
			// AndroidUtility before any login happens.
			String message=getIntent().getStringExtra("NOTIFICATION_MESSAGE");
			if(message!=null){
				AndroidUtility.savePushMessage(mContext, message);
			}
		}
		//判断是否是从修改密码进来的，登录end
		if (Constants.RESET_PASS) {
			// In reset mode the lock-time label is reused to ask for the old pattern, and the
			// login-only views (icon, text, forget link) are hidden.
			lock_timeTxt.setText(getString(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD));
			lock_timeTxt.setTextColor(Color.BLACK);
			lock_timeTxt.setVisibility(View.VISIBLE);
			forgetTxt.setVisibility(View.GONE);
			msgTxt.setVisibility(View.GONE);
			login_text.setVisibility(View.GONE);
			login_icon.setVisibility(View.GONE);
			forget_layout.setVisibility(View.GONE);
			layout_locuslogin.setBackgroundResource(R.drawable.ic_login_setting_blackground);
		}else {
			login_text.setVisibility(View.VISIBLE);
			forgetTxt.setVisibility(View.VISIBLE);
			layout_locuslogin.setBackgroundResource(R.drawable.ic_login_blackground);
		}
		setHead();
	}
	
	
	private NavigationBar mNavigationBar;
	/**
	 * The navigation bar is shown only in reset mode, and its left button (index 0) simply
	 * finishes this screen.
	 */
	void setHead() {

		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_layout);
		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar.setBarTitle(getString(R.string.TITLE_CHANGE_PWD));

		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// 0: left button
				if (which == 0) {
					finish();
				}
			}
		};
		mNavigationBar.setNavigationBarListener(nbl);
		if (Constants.RESET_PASS) {
			mNavigationBar.setVisibility(View.VISIBLE);
		} else {
			mNavigationBar.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		//判断是否已经被锁。
		handler.removeCallbacks(unLockTask);
		// Both tasks are removed first so that returning to the screen does not queue a second
		// countdown or unlock.
		handler.removeCallbacks(showUnlockTimeTask);
		long curTime=System.currentTimeMillis();//ms
		long localTime=((Global)getApplication()).getLastLockLoginTime();
		// A lock lasts 60 s from the time stored in Global; once UnLockTask stores 0, curTime is
		// always larger, so the view counts as unlocked.
		if(curTime>localTime+60*1000){
			//已经解锁
			if (!Constants.RESET_PASS) {
				lpv.setEnabled(true);
				lock_timeTxt.setVisibility(View.INVISIBLE);
				msgTxt.setVisibility(View.INVISIBLE);
			}
		}else{
			//仍然被锁
			lpv.setEnabled(false);
			//算出相差多少
			long leftTime=60*1000 - (curTime-localTime); 
			// Example: locked at t and restarted at t+45000 ms gives leftTime 15000, so UnLockTask
			// runs in 15 s while the countdown resumes at once.
			handler.postDelayed(unLockTask, leftTime);
			handler.post(showUnlockTimeTask);
		}
		if (Constants.RESET_PASS) {
			// In reset mode the message view is shown whether or not a lock is running.
			msgTxt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending tasks are removed so they cannot touch views after the activity is destroyed.
		handler.removeCallbacks(unLockTask);
		handler.removeCallbacks(showUnlockTimeTask);
		lpv.removeAllView();
		super.onDestroy();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Constants.RESET_PASS) {
			forgetTxt.setVisibility(View.GONE);
			msgTxt.setText(getString(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD));
			msgTxt.setTextColor(Color.WHITE);
			msgTxt.setVisibility(View.VISIBLE);
		} else {
			forgetTxt.setVisibility(View.VISIBLE);
			msgTxt.setVisibility(View.GONE);
		}
		int wrongnum = ((Global) getApplication()).getWrongInputnum();
		int maxPwdCount = ((Global) getApplication()).getPwdmaximum();
		// 剩余登陆次数
		int leftnum = maxPwdCount - wrongnum;
		// leftnum equals maxPwdCount only when wrongnum is 0; with a maximum of 5 and 2 wrong
		// tries the message shows 3 remaining.
		if (leftnum != maxPwdCount) {
			if (!Constants.RESET_PASS) {
				String str = getString(R.string.MESSAGE_FAILED_PASSWORD);
				String strInput = String.format(str, leftnum);
				msgTxt.setText(strInput);
				msgTxt.setTextColor(Color.RED);
				// The remaining-tries message is only made visible while the lock-time label is
				// visible, that is, during a lock countdown.
				if(lock_timeTxt.getVisibility()==View.VISIBLE){
					msgTxt.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	
	/**
	 * 密码判断
	 * @param pwd
	 * @throws Exception
	 */
	private void PwdOperate(String pwd)throws Exception{
		try{
			// getPwdcorState either returns true or throws; a false result is also turned into an
			// exception so the listener handles every failure in one catch.
			if (!getPwdcorState(pwd)) {
				throw new RuntimeException("password is wrong");
			}
		}catch (Exception e1) {
			e1.printStackTrace();
			throw e1;
		}
		// The listener disabled the view before the check, so it is re-enabled here on success.
		lpv.setEnabled(true);
		// In reset mode, RESET_GESTUREPASSWORD picks whether the next screen sets a new pattern or
		// a text password, and this screen is then finished.
		if (Constants.RESET_PASS) {
			if (Constants.RESET_GESTUREPASSWORD) {
				// 下一步，进入设置手势密码页面
				ActivityUtils.startLocusSet(this);
			}else {
				// 下一步，进入设置密码页面
				ActivityUtils.startTextLoginActivity(this);
			}
			finish();
		}else {
			// A success line is appended to the app's log file through writelog.
			writelog("Login|LoginSuccess|" + Utility.TIME_SECODE.format(new Date()));
			((Global) getApplication()).setLoginType("locus");
			lpv.clearPattern();
			// Both branches start the user list; the only difference is that homeStartFlag is
			// cleared.
			if (homeStartFlag) {
				homeStartFlag = false;
				ActivityUtils.startUserListActivity(this);
			} else {
				ActivityUtils.startUserListActivity(this);
			}
			((Global)getApplication()).setWrongInputnum(0);
			msgTxt.setText("");
			msgTxt.setVisibility(View.INVISIBLE);
		}
	}

	
	
	/**
	 *  密码输入错误
	 */
	class PatterListener implements LockPatternView.OnPatternListener {
		@Override
		public void onPatternStart() {
		}
		@Override
		public void onPatternCleared() {
		}
		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}
		@Override
		public void onPatternDetected(final List<LockPatternView.Cell> pattern) {
			// The password string is read from the view before it is disabled, and the check runs
			// 300 ms later on the handler.
			final String password = lpv.getPassword();
			IsprintActivity.isStartLogin=false;
			// Disabling the view blocks new input while the delayed check is pending.
			lpv.setEnabled(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run(){
					try {
						//密码判断
						PwdOperate(password);
						//登陆成功，重置时间(账号登陆)
						((Global)getApplication()).setTime(System.currentTimeMillis());
					} catch (Exception e) {
						e.printStackTrace();
						// In reset mode wrongnum stays 0 and is stored as 0, so failed
						// old-password confirmations never count toward a lock or a wipe.
						int wrongnum = 0;
						if(!Constants.RESET_PASS){
							//获取错误输入次数
							wrongnum = ((Global)getApplication()).getWrongInputnum()+1;
						}
						//设置错误输入次数
						((Global)getApplication()).setWrongInputnum(wrongnum);
						//获取可输入最大次数
						int maxPwdCount = ((Global)getApplication()).getPwdmaximum();
						//剩余登陆次数
						int leftnum = maxPwdCount-wrongnum;
						//获取锁定次数
						int startlockpwdnum =((Global) getApplication()).getStartLockpwdmaxnum();
						// A lock starts once wrongnum reaches the lock threshold while tries
						// remain; a threshold of 0 turns locking off. Example: threshold 3 and
						// maximum 5 lock after the 3rd and 4th wrong tries; the 5th leaves 0 and
						// goes to the wipe prompt instead.
						if((wrongnum>=startlockpwdnum&&leftnum>0&&startlockpwdnum!=0)){
							if (Constants.RESET_PASS) {
								lpv.setEnabled(true);
							}else {
								lpv.setEnabled(false);
								((Global)getApplication()).setLastLockLoginTime(System.currentTimeMillis());
								String title=getResources().getString(R.string.LABEL_PWD_LOCK);
								String confirm=getResources().getString(R.string.BUTTON_OK);
								lockDialog = new  AlertDialog.Builder(OldLocusLoginActivity.this)
									.setTitle(R.string.TITLE_ALERT)
									.setMessage(title)
									.setPositiveButton(confirm, null)
									.create();
								lockDialog.show();
								handler.postDelayed(unLockTask, 60*1000);
								handler.post(showUnlockTimeTask);
							}
						}else{
							lpv.setEnabled(true);
						}
						//判断是否是忘记密码设置弹出提示密码框，直接返回重设密码页面
						if (!Constants.RESET_PASS) {
							String str=getResources().getString(R.string.MESSAGE_FAILED_PASSWORD);
							//剩余次数
							String strInput =String.format(str, leftnum); 
							lpv.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							msgTxt.setText(strInput);
							msgTxt.setVisibility(View.VISIBLE);
							msgTxt.setTextColor(Color.RED);
							msgTxt.startAnimation(AnimationUtils.loadAnimation(OldLocusLoginActivity.this,
									R.anim.shake));
							// Reaching the maximum number of wrong tries offers to wipe all data
							// and hides the tries message.
							if (wrongnum>=((Global)getApplication()).getPwdmaximum()&&!Constants.RESET_PASS) {
								promptClearData();
								witchSetCurrentTab = 0;
								msgTxt.setVisibility(View.INVISIBLE);
							}
						}else {
							// For a failed old-password confirmation the error is shown in the
							// lock-time label rather than the message view.
							String strInput = getString(R.string.MESSAGE_OLD_PASSWORD_FAILD);
							lpv.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							lock_timeTxt.setText(strInput);
							lock_timeTxt.setVisibility(View.VISIBLE);
							lock_timeTxt.setTextColor(Color.RED);
							lock_timeTxt.startAnimation(AnimationUtils.loadAnimation(OldLocusLoginActivity.this,
									R.anim.shake));
						}
					}
				}
			}, 300L);
		}
	}
	
	
	/**
	 * 提示清空所有数据
	 */
	private void promptClearData() {
		// The dialog cannot be cancelled; its only button wipes the databases, resets Global's
		// lock time, login type and session and try defaults, clears both reset flags, closes all
		// activities and opens the choose-login screen.
		new AlertDialog.Builder(this)
			.setMessage(getString(R.string.MESSAGE_REMOVE_DATA))
			.setTitle(getString(R.string.TITLE_ALERT))
			.setPositiveButton(getString(R.string.BUTTON_OK),
					new DialogInterface.OnClickListener() {
				//点击删除事件
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Constants.RESET_PASS = false;
					Constants.RESET_GESTUREPASSWORD = false;
					ClearData.cleanDatabases(getApplicationContext());
					((Global) getApplication()).setLastLockLoginTime(0);
					((Global) getApplication()).setLoginType("");
					((Global) getApplication()).setDefalutSessionAndPassTry();
					witchSetCurrentTab = 0;
					
					TokenApplication.getAppManager().finishAllActivity();
					ActivityUtils.startChooseLogin(OldLocusLoginActivity.this);
				}
			})
			.setCancelable(false).create().show();
	}
	

	/**
	 * 判断密码是否正确
	 * @param pwd
	 * @return 密码是否正确
	 */
	private boolean getPwdcorState(String pwd)throws Exception {
		// Has two paths. With a hash stored in preferences, the Base64 SHA-1 of the pattern string
		// is compared with it, and a match derives the database secret by XOR with mSecretID.
		// Without a hash, the derived secret is tried against the encrypted Cards table, and
		// success then stores a hash so later calls take the first path.
		SqlcipherDBOp db=null;
		boolean pwdIsOk=false;
		Cursor c=null;
		
		
		SharedPreferences prefs = this.getSharedPreferences(
				"client_preferences", MODE_PRIVATE);
		String currentHash = prefs.getString("password_hash", "");
		if (!"".equals(currentHash)){ // 密码是加密
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			
			if (sha1 != null){
				sha1.update(pwd.getBytes());
				// The hash uses the platform's default charset for pwd.getBytes(), so it must be
				// computed exactly as in the store step below for the comparison to match.
				String newHash = new String(Base64.encode(sha1.digest()));
				
				if (currentHash.equals(newHash)) {
					db = SqlcipherDBOp.getInstance(getApplicationContext());
					db.mSecret = TextLoginActivity.XORStrings(pwd, db.mSecretID);
					
					pwdIsOk = true;
					
					TextLoginActivity.mSysPwd = db.mSecret;
				}else {
					throw new RuntimeException("password is wrong");
				}
			}else {
				throw new RuntimeException("password is wrong");
			}
			
			return pwdIsOk;
		}
		
		//检验用户输入的密码是否正确
		try {
			// A query on Cards that returns a cursor counts as a correct key; any exception from
			// opening or querying is rethrown to PwdOperate.
			db = SqlcipherDBOp.getInstance(getApplicationContext());
			db.mSecret = TextLoginActivity.XORStrings(pwd, db.mSecretID);
			if (db.mSecret != null) {
				c = db.query("select * from Cards",null,db.mSecret);
				if(c!=null){
					pwdIsOk=true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		finally{
			// The cursor and database are closed in finally on both the success and the failure
			// path.
			if (c != null)
				c.close();

			if (db != null) {
				db.close();
			}

			/* If the key worked, re-save it the Datastore 
			 * and close the database (which will sync). */
			if (pwdIsOk) {
				// After a successful key check, the secret is published to TextLoginActivity and
				// passed to rekey. The SHA-1 hash and an AES copy of the pattern, keyed with the
				// Android ID bytes, are then saved.
				TextLoginActivity.mSysPwd = db.mSecret;
				db.rekey(db.mSecret,"");
				
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				
				//加密pwd
				AES256Concrete encryptTool = new AES256Concrete();
				sha1.update(pwd.getBytes());
				String newHash = new String(Base64.encode(sha1.digest()));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("password_encrpyt", new String(Base64.encode(encryptTool.encode(pwd.getBytes(), AndroidUtility.getAndroidId(mContext).getBytes()))));
				editor.putString("password_hash", newHash);
				// commit writes synchronously, and its boolean result is ignored.
				editor.commit();
			}
		}
		return pwdIsOk;
	}
	
	public void onForget(View v){
		ActivityUtils.startForgetPass(this);
		//添加页面动画(从左向右滑动进入新页面,旧页面从左向右滑动退出)
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}


	/**
	 * Appends one line to Log/log.txt in the app's files directory. Any IOException, including a
	 * missing Log directory, is swallowed so that logging never interrupts the login.
	 */
	public void writelog(String m) {
		try {
			// 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
			FileWriter fw = new FileWriter(getApplicationContext().getFilesDir()
					.getAbsolutePath() + "/Log/log.txt", true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(m);
			bw.newLine();
			bw.flush();
			bw.close();
			fw.close();
		} catch (IOException e) {
		}
	}
	
	@Override
	public void onBackPressed() {
		// In reset mode back clears both flags and returns to the previous screen. On the login
		// screen it closes every activity through the app manager instead of going back.
		if (Constants.RESET_PASS) {
			// 忘记密码后点击返回按钮时，退出账号登陆页面
			Constants.RESET_PASS = false;
			Constants.RESET_GESTUREPASSWORD = false;
			super.onBackPressed();
		} else {
			TokenApplication.getAppManager().finishAllActivity();
			Constants.RESET_PASS = false;
			Constants.RESET_GESTUREPASSWORD = false;
		}
	}

	
	/**
	 *  update remaining timer task 
	 */
	class ShowUnlockTimeTask implements Runnable{

		@Override
		public void run() {
			// Counts from 61 s and formats the remaining milliseconds as a GMT time with pattern
			// "ss", so the seconds field equals the seconds left. Example: 15000 ms after the
			// lock, leftTime is 46000 and the label shows 46.
			long leftTime=61*1000 - (System.currentTimeMillis()-((Global)getApplication()).getLastLockLoginTime());
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			lock_timeTxt.setVisibility(View.VISIBLE);
			String showTime=sdf.format(new Date(leftTime));
			showTime+=mContext.getResources().getString(R.string.second);
			String title=getResources().getString(R.string.LABEL_LEFT_SECOND);
			lock_timeTxt.setText(title+showTime);
            // Reschedules itself every second until UnLockTask removes it from the handler.
            handler.postDelayed(this, 1000);
		}
	}
	
	/**
	 *  unlock after lock one minute
	 */
	class UnLockTask implements Runnable{
		@Override
		public void run() {
			// Ends a lock by re-enabling input, stopping the countdown, hiding the label and
			// closing the lock dialog. Lock time 0 makes onStart treat the screen as unlocked.
			lpv.setEnabled(true);
			handler.removeCallbacks(showUnlockTimeTask);
			lock_timeTxt.setVisibility(View.INVISIBLE);
			if(lockDialog!=null&&lockDialog.isShowing()){
				lockDialog.dismiss();
			}
			((Global)getApplication()).setLastLockLoginTime(0);
		}
	}


}
