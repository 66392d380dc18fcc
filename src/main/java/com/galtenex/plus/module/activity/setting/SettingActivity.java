/*
 * Shows the settings menu, displaying the stored maximum attempt count and start-lock attempt
 * count read from the Global application object. Rows open other screens through ActivityUtils. A
 * receiver registered in onCreate and removed in onDestroy re-reads both counts when
 * LockPwdMaxNumActivity or the start-lock screen broadcasts a change, so the labels stay current
 * without reopening this screen. Leaving by the bar's back button or the system back key opens the
 * user list and finishes. The file also holds static helpers that clear a directory and write a
 * stream to a file.
 */
package com.galtenex.plus.module.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.service.settingimpl.SettingActivityImpl;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.plus.utils.FileUtils;
import com.galtenex.plus.widget.NavigationBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener, SettingActivityImpl {
	private Context mContext;
	private NavigationBar mNavigationBar;
	/**
	 * Tag values that onClick switches on to decide which screen to open. Each row's tag must be
	 * one of these.
	 */
	private final int click_layout_lockpwdmaxnum_Tab = 1;
	private final int click_layout_startlockpwdmaxnum_Tab = 2;
	private final int click_layout_changepwd_Tab = 3;
	private final int click_layout_about_Tab = 6;
	private RelativeLayout layout_lockpwdmaxnum;
	private RelativeLayout layout_startlockmaxpwdnum;
	private RelativeLayout layout_changepwd;
	private RelativeLayout layout_updatecert;
	private RelativeLayout layout_about;
	private TextView tv_lockpwdmaxnum; // 锁定密码的尝试次数
	private TextView tv_startlockpwdmaxnum;// 开始锁定密码的尝试次数
	private int lockPwdMaxNum;            //锁定密码的最大尝试次数
	private int startLockPwdMaxNum;      //开始锁定密码的尝试次数
	ProgressDialog mPD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.is_activity_setting);
		mContext = this;
		// Both counts are read before initUI, which uses them to fill the labels.
		lockPwdMaxNum = getLockPwdMaxNum(); 
		startLockPwdMaxNum = getStartLockPwdMaxNum();
		// The receiver is registered before the UI is built and is removed in onDestroy, so it
		// stays active for this activity's whole lifetime.
		registerReceiver();//动态注册广播
		setHead();
		initUI();
	}

	void setHead() {
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_layout);
		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar.setBarTitle(getResources().getString(		// 标题
				R.string.TITLE_SETTING));
		// 点击事件；
		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {// 左
					// The left button opens the user list and then finishes this screen, matching
					// onBackPressed.
					ActivityUtils.startUserListActivity(mContext);
					 finish();
				}
			}
		};
		mNavigationBar.setNavigationBarListener(nbl);// 调用点击事件

	}

	void initUI() {
		layout_lockpwdmaxnum = (RelativeLayout) findViewById(R.id.layout_lockpwdmaxnum);
		layout_lockpwdmaxnum.setTag(click_layout_lockpwdmaxnum_Tab);  // 锁定密码最大尝试次数标识
		layout_lockpwdmaxnum.setOnClickListener(this);
		layout_startlockmaxpwdnum = (RelativeLayout) findViewById(R.id.layout_startlockpwdmaxnum);
		layout_startlockmaxpwdnum.setTag(click_layout_startlockpwdmaxnum_Tab);  // 开始锁定最大密码尝试次数标识
		layout_startlockmaxpwdnum.setOnClickListener(this);
		
		// The string resources act as switches: any value other than "1" hides the row. A hidden
		// row still gets its tag and listener.
		if (!"1".equals(getString(R.string.show_delete_data_attempts))) {
			layout_lockpwdmaxnum.setVisibility(View.GONE);
		}

		if (!"1".equals(getString(R.string.show_lock_data_attempts))) {
			layout_startlockmaxpwdnum.setVisibility(View.GONE);
		}
		
		layout_changepwd = (RelativeLayout) findViewById(R.id.layout_changepwd);
		layout_changepwd.setTag(click_layout_changepwd_Tab);
		layout_changepwd.setOnClickListener(this);
		layout_about = (RelativeLayout) findViewById(R.id.layout_about);
		layout_about.setTag(click_layout_about_Tab);
		layout_about.setOnClickListener(this);
		
		tv_lockpwdmaxnum = (TextView)findViewById(R.id.tv_lockpwdmaxnum);
		tv_lockpwdmaxnum.setText(lockPwdMaxNum+getString(R.string.LABEL_ATTEMPTS));
		
		tv_startlockpwdmaxnum = (TextView)findViewById(R.id.tv_startlockpwdmaxnum);
		// Start-lock label: 0 shows the "none" text, 1 uses the singular suffix, and anything else
		// uses the plural. For example, 4 shows "4" plus LABEL_ATTEMPTS.
		if(startLockPwdMaxNum == 0){
			tv_startlockpwdmaxnum.setText(getString(R.string.LABEL_NONE));
		}else if(startLockPwdMaxNum == 1){
			tv_startlockpwdmaxnum.setText(startLockPwdMaxNum+getString(R.string.LABEL_ATTEMPT));
		}else {
			tv_startlockpwdmaxnum.setText(startLockPwdMaxNum+getString(R.string.LABEL_ATTEMPTS));
		}
	}
	
	/**
	 * The broadcasts carry no extras, so the receiver re-reads the values from Global and repeats
	 * initUI's label rules.
	 */
	BroadcastReceiver pwdNumBR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();
				// Only the two actions added in registerReceiver reach here; each updates just its
				// own field and label.
				if (action.equals("BROADCAST_LOCKPWDMAXNUM")) {
					lockPwdMaxNum = getLockPwdMaxNum();
					tv_lockpwdmaxnum.setText(lockPwdMaxNum+getString(R.string.LABEL_ATTEMPTS));
				}else if(action.equals("BROADCAST_STARTLOCKPWDMAXNUM")){
					startLockPwdMaxNum = getStartLockPwdMaxNum();
					if(startLockPwdMaxNum == 0){
						tv_startlockpwdmaxnum.setText(getString(R.string.LABEL_NONE));
					}else if(startLockPwdMaxNum == 1){
						tv_startlockpwdmaxnum.setText(startLockPwdMaxNum+getString(R.string.LABEL_ATTEMPT));
					}else {
						tv_startlockpwdmaxnum.setText(startLockPwdMaxNum+getString(R.string.LABEL_ATTEMPTS));
					}
				}
			}
		}
	};

	/**
	 * A private helper that builds a filter with both action names, which must match the strings
	 * LockPwdMaxNumActivity sends.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_LOCKPWDMAXNUM");
		intentFilter.addAction("BROADCAST_STARTLOCKPWDMAXNUM");
		//注册广播
		registerReceiver(pwdNumBR, intentFilter);
	}
	@Override
	protected void onResume() {
		super.onResume();		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销广播注册
		unregisterReceiver(pwdNumBR);
	}

	@Override
	public void onClick(View v) {
		// The tags set in initUI are boxed ints, so this cast assumes only those tagged rows use
		// this listener.
		int tag = (Integer) v.getTag();	
		switch (tag) {
		case click_layout_lockpwdmaxnum_Tab:  //锁定密碼最大尝试次数
			ActivityUtils.startLockPwdMaxNumActivity(mContext); 
			break;
		case click_layout_startlockpwdmaxnum_Tab:
			ActivityUtils.startStartLockPwdMaxNumActivity(mContext);	
			break;
		case click_layout_changepwd_Tab:
			ActivityUtils.startChangePasswordActivity(mContext); 
			break;
		case click_layout_about_Tab:// about
			ActivityUtils.startAboutActivity(mContext);
			break;
		default:
			break;
		} 
	}

	/**
	 * 
	 * 重写获取锁定密码的尝试次数方法 <BR>
	 */
	@Override
	public int getLockPwdMaxNum() {
		return ((Global) getApplication()).getPwdmaximum();
	}

	@Override
	public int getStartLockPwdMaxNum() {
		return ((Global) getApplication()).getStartLockpwdmaxnum();
	}
	
	/**
	 * Shows a simple alert with the given message. The OK button only closes the dialog.
	 */
	void showMessageDialog(String msg) {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.TITLE_ALERT))
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.BUTTON_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Deletes each direct entry of the directory. It does not recurse, so a non-empty subdirectory
	 * stays in place, since File.delete does not remove it.
	 */
	private static void deleteFilesByDirectory(File directory) {   
	    if (directory != null && directory.exists() && directory.isDirectory()) {   
	        for (File item : directory.listFiles()) {   
	            item.delete();   
	        }   
	    }   
	}   

	private static boolean downFile(InputStream is, String path,Activity activity, String fileName) {
		boolean isSuccuss = false;
		FileOutputStream fos = null;
		try {
			// If FileUtils.SDPATH is empty, it falls back to the app's internal files directory
			// and keeps that value for later calls.
			if(TextUtils.isEmpty(FileUtils.SDPATH)){
				FileUtils.SDPATH = activity.getApplicationContext().getFilesDir().getAbsolutePath();
			}
			String filePath = FileUtils.SDPATH+ "/yessafeCert";
			File file = new File(filePath);
			// An existing yessafeCert directory has its entries emptied, and a plain file at that
			// path is deleted. Otherwise the directory is created.
			if (file.exists()) {
				if(file.isDirectory())
					deleteFilesByDirectory(file);
				else
					file.delete();
			} else {
				if (!file.exists()) {
					file.mkdirs();
				}
			}
			// The output path is built from SDPATH, the caller's path segment and fileName, not
			// from the yessafeCert path prepared above.
			fos = new FileOutputStream(FileUtils.SDPATH +"/"+path+"/"+fileName);
			int has = 0;
			has = FileUtils.copy(is, fos);
			// A copy result of 0 or -1 counts as failure. Any other value from FileUtils.copy
			// counts as success.
			if (has == 0 || has == -1)
				isSuccuss = false;
			else
				isSuccuss = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here whatever happens, including the caller's input stream,
			// so callers must not reuse it.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccuss;
	}


	@Override
	public void onBackPressed() {
		// The default handling finishes this activity; the user list is then opened so that back
		// leads to it, as the bar's left button does.
		super.onBackPressed();
		ActivityUtils.startUserListActivity(mContext);
		finish();
	}

}
