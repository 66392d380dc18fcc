/*
 * Lets the user choose how many password attempts (3 to 10) are allowed, storing the choice in the
 * Global application object. On creation the current count is read from Global, each of the eight
 * rows is tagged with the count it stands for, and the matching row's check image is shown. A
 * click clears every check, checks the chosen row, and saves the count, which broadcasts
 * BROADCAST_LOCKPWDMAXNUM. modifyStartLockPwdMaxNum then runs, so the start-lock count stays below
 * the new maximum; if it lowers that count, it broadcasts BROADCAST_STARTLOCKPWDMAXNUM.
 * SettingActivity listens for both broadcasts and refreshes its labels.
 */
package com.galtenex.plus.module.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.service.settingimpl.LockPwdMaxNumActivityImpl;
import com.galtenex.plus.utils.SharedPreferenceHelper;
import com.galtenex.plus.widget.NavigationBar;

public class LockPwdMaxNumActivity extends BaseActivity implements
		LockPwdMaxNumActivityImpl,View.OnClickListener {
	private Context mContext;//上下文
	private NavigationBar mNavigationBar;// 头部布局
	/**
	 * Value read from Global in onCreate, used only to pick which row starts checked; it is not
	 * updated when the user clicks a row.
	 */
	private int mLockPwdMaxNum;// 锁定密码的尝试次数
	
	/**
	 * Each tag constant equals the attempt count its row selects, so onClick can map a clicked
	 * view's tag straight to a count, e.g. tag 7 saves 7.
	 */
	private final int Click_layout_attempts3=3;
	private final int Click_layout_attempts4=4;
	private final int Click_layout_attempts5=5;
	private final int Click_layout_attempts6=6;
	private final int Click_layout_attempts7=7;
	private final int Click_layout_attempts8=8;
	private final int Click_layout_attempts9=9;
	private final int Click_layout_attempts10=10;

	SharedPreferenceHelper preferenceHelper = null;	//缓存工具类
	RelativeLayout layout_attempts3;
	RelativeLayout layout_attempts4;
	RelativeLayout layout_attempts5;
	RelativeLayout layout_attempts6;
	RelativeLayout layout_attempts7;
	RelativeLayout layout_attempts8;
	RelativeLayout layout_attempts9;
	RelativeLayout layout_attempts10;
	ImageView      iv_attempts3;
	ImageView	iv_attempts4;
	ImageView	iv_attempts5;
	ImageView	iv_attempts6;
	ImageView	iv_attempts7;
	ImageView	iv_attempts8;
	ImageView	iv_attempts9;
	ImageView	iv_attempts10;
	TextView tv_attempts3;
	TextView tv_attempts4;
	TextView tv_attempts5;
	TextView tv_attempts6;
	TextView tv_attempts7;
	TextView tv_attempts8;
	TextView tv_attempts9;
	TextView tv_attempts10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.is_activity_lock_max_number);
		mContext = this;
		// Must be read before initUI, whose switch uses it to decide which row to check.
		mLockPwdMaxNum = getLockPwdMaxNum();
		setHead();// 头部布局
		initUI();// 初始化UI

	}// end onCreate;

	/* 头部布局 */
	void setHead() {
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_layout);
		// Only the left (back) button is used on this screen, so the right area is hidden.
		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar.setBarTitle(getString(R.string.TITLE_MAX_PWD));
		/* 头部布局点击事件 */
		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Index 0 is the left button; it only closes this screen. The choice is already
				// saved on each click, so nothing else needs doing.
				if (which == 0) {// 左
					finish();
				}
			}
		};
		mNavigationBar.setNavigationBarListener(nbl);// 设置头部布局点击事件

	}// end setHead();

	void initUI() {
			layout_attempts3=(RelativeLayout)findViewById(R.id.layout_attempts3);
		    // The tag set here is what onClick reads back with an Integer cast, so every row
		    // registered with this listener needs an int tag.
		    layout_attempts3.setTag(Click_layout_attempts3);
		    layout_attempts3.setOnClickListener(this);
		    layout_attempts4=(RelativeLayout)findViewById(R.id.layout_attempts4);
		    layout_attempts4.setTag(Click_layout_attempts4);
		    layout_attempts4.setOnClickListener(this);
		    layout_attempts5=(RelativeLayout)findViewById(R.id.layout_attempts5);
		    layout_attempts5.setTag(Click_layout_attempts5);
		    layout_attempts5.setOnClickListener(this);
		    layout_attempts6=(RelativeLayout)findViewById(R.id.layout_attempts6);
		    layout_attempts6.setTag(Click_layout_attempts6);
		    layout_attempts6.setOnClickListener(this);
		    layout_attempts7=(RelativeLayout)findViewById(R.id.layout_attempts7);
		    layout_attempts7.setTag(Click_layout_attempts7);
		    layout_attempts7.setOnClickListener(this);
		    layout_attempts8=(RelativeLayout)findViewById(R.id.layout_attempts8);
		    layout_attempts8.setTag(Click_layout_attempts8);
		    layout_attempts8.setOnClickListener(this);
		    layout_attempts9=(RelativeLayout)findViewById(R.id.layout_attempts9);
		    layout_attempts9.setTag(Click_layout_attempts9);
		    layout_attempts9.setOnClickListener(this);
		    layout_attempts10=(RelativeLayout)findViewById(R.id.layout_attempts10);
		    layout_attempts10.setTag(Click_layout_attempts10);
		    layout_attempts10.setOnClickListener(this);
		   
		  	 iv_attempts3=(ImageView)findViewById(R.id.iv_attempts3);
		  	 iv_attempts4=(ImageView)findViewById(R.id.iv_attempts4);
		  	 iv_attempts5=(ImageView)findViewById(R.id.iv_attempts5);
		  	 iv_attempts6=(ImageView)findViewById(R.id.iv_attempts6);
		  	 iv_attempts7=(ImageView)findViewById(R.id.iv_attempts7);
		  	 iv_attempts8=(ImageView)findViewById(R.id.iv_attempts8);
		  	 iv_attempts9=(ImageView)findViewById(R.id.iv_attempts9);
		  	 iv_attempts10=(ImageView)findViewById(R.id.iv_attempts10);
		  	 
			tv_attempts3=(TextView)findViewById(R.id.tv_attempts3);
			tv_attempts4=(TextView)findViewById(R.id.tv_attempts4);
			tv_attempts5=(TextView)findViewById(R.id.tv_attempts5);
			tv_attempts6=(TextView)findViewById(R.id.tv_attempts6);
			tv_attempts7=(TextView)findViewById(R.id.tv_attempts7);
			tv_attempts8=(TextView)findViewById(R.id.tv_attempts8);
			tv_attempts9=(TextView)findViewById(R.id.tv_attempts9);
			tv_attempts10=(TextView)findViewById(R.id.tv_attempts10);

			// Each label is the count's digits followed by the localized attempts suffix, e.g. "3"
			// plus the resource text.
			tv_attempts3.setText("3"+getString(R.string.LABEL_ATTEMPTS)); // 锁定密码的尝试次数
			tv_attempts4.setText("4"+getString(R.string.LABEL_ATTEMPTS)); // 锁定密码的尝试次数
			tv_attempts5.setText("5"+getString(R.string.LABEL_ATTEMPTS)); // 锁定密码的尝试次数
			tv_attempts6.setText("6"+getString(R.string.LABEL_ATTEMPTS)); // 锁定密码的尝试次数
			tv_attempts7.setText("7"+getString(R.string.LABEL_ATTEMPTS)); // 锁定密码的尝试次数
			tv_attempts8.setText("8"+getString(R.string.LABEL_ATTEMPTS)); // 锁定密码的尝试次数
			tv_attempts9.setText("9"+getString(R.string.LABEL_ATTEMPTS)); // 锁定密码的尝试次数
			tv_attempts10.setText("10"+getString(R.string.LABEL_ATTEMPTS)); // 锁定密码的尝试次数
			// A stored count outside 3 to 10 matches no case, so no row starts checked.
			switch(mLockPwdMaxNum){
			case 3:
				checkImageView(iv_attempts3);
				break;
			case 4:
				checkImageView(iv_attempts4);
				break;
			case 5:
				checkImageView(iv_attempts5);
				break;
			case 6:
				checkImageView(iv_attempts6);
				break;
			case 7:
				checkImageView(iv_attempts7);
				break;
			case 8:
				checkImageView(iv_attempts8);
				break;
			case 9:
				checkImageView(iv_attempts9);
				break;
			case 10:
				checkImageView(iv_attempts10);
				break;			
			default:
				break;
			}
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer)v.getTag();
		// All check images are cleared first, so that only the newly chosen row shows a check.
		cleanUI();
		switch(tag){
		case Click_layout_attempts3:
			checkImageView(iv_attempts3);
			setLockPwdMaxNum(3);
			break;
		case Click_layout_attempts4:
			checkImageView(iv_attempts4);
			setLockPwdMaxNum(4);
			break;
		case Click_layout_attempts5:
			checkImageView(iv_attempts5);
			setLockPwdMaxNum(5);
			break;
		case Click_layout_attempts6:
			checkImageView(iv_attempts6);
			setLockPwdMaxNum(6);
			break;
		case Click_layout_attempts7:
			checkImageView(iv_attempts7);
			setLockPwdMaxNum(7);
			break;
		case Click_layout_attempts8:
			checkImageView(iv_attempts8);
			setLockPwdMaxNum(8);
			break;
		case Click_layout_attempts9:
			checkImageView(iv_attempts9);
			setLockPwdMaxNum(9);
			break;
		case Click_layout_attempts10:
			checkImageView(iv_attempts10);
			setLockPwdMaxNum(10);
			break;
		default:
			break;
		}
		//修改开始锁定密码尝试最大次数
		modifyStartLockPwdMaxNum();
		
	}
	/**
	 * Removes the check mark from all eight rows by clearing each background. The check is drawn
	 * as a background, not as the image source.
	 */
	@SuppressLint("NewApi")
	public void cleanUI(){
		iv_attempts3.setBackgroundDrawable(null);
		iv_attempts4.setBackgroundDrawable(null);
		iv_attempts5.setBackgroundDrawable(null);
		iv_attempts6.setBackgroundDrawable(null);
		iv_attempts7.setBackgroundDrawable(null);
		iv_attempts8.setBackgroundDrawable(null);
		iv_attempts9.setBackgroundDrawable(null);
		iv_attempts10.setBackgroundDrawable(null);
	}
	
	/**
	 * Marks a row as selected by setting the check drawable as the view's background, the same
	 * property cleanUI clears.
	 */
	public static void checkImageView(ImageView iv){
		iv.setBackgroundResource(R.drawable.ic_check);
	}
	
	/**
	 * Same as the one-argument form, but the caller chooses the drawable resource.
	 */
	public static void checkImageView(ImageView iv, int resid){
		iv.setBackgroundResource(resid);
	}
	
	/**
	 * 
	 * 重写设置锁定密码的尝试次数方法 <BR>
	 */
	@Override
	public void setLockPwdMaxNum(int maxNum) {
		((Global) getApplication()).setPwdmaximum(maxNum);
		// The action string must match the one SettingActivity registers for, or its
		// maximum-attempts label will not refresh.
		Intent it = new Intent("BROADCAST_LOCKPWDMAXNUM");
		mContext.sendBroadcast(it);//发送 广播
	}

	/**
	 * 
	 * 重写获取锁定密码的尝试次数方法 <BR>
	 */
	@Override
	public int getLockPwdMaxNum() {
		// Reads the count straight from the Global application object, so this screen and
		// SettingActivity share one value.
		return ((Global) getApplication()).getPwdmaximum();
	}
	
	/**
	 * 
	 * 重写设置开始锁定密码的尝试次数方法 <BR>
	*/
	@Override
	public void setStartLockPwdMaxNum(int Num) {
		((Global) getApplication()).setStartLockpwdmaxmun(Num);
		// The action string must match SettingActivity's filter so that it refreshes its
		// start-lock label.
		Intent it = new Intent("BROADCAST_STARTLOCKPWDMAXNUM");
		mContext.sendBroadcast(it);//发送 广播
	}
	
	/**
	 * 
	 * 重写获取开始锁定密码的尝试次数方法 <BR>
	 */
	@Override
	public int getStartLockPwdMaxNum() {
		return ((Global) getApplication()).getStartLockpwdmaxnum();
	}
	/**
	 * 重写修改开始锁定密码尝试最大次数方法 <BR>
	 * 当锁定密码最大尝试次数不大于开始锁定密码尝试最大次数时，开始锁定密码尝试最大次数改为锁定密码最大尝试次数减1
	 */
	@Override
	public void modifyStartLockPwdMaxNum(){
		int maxNum = getLockPwdMaxNum();
		int startLockMaxNum = getStartLockPwdMaxNum();
		// Keeps the start-lock count below the maximum. Example: maximum 5 and start 6 give a new
		// start of 4. Maximum 5 and start 4 leave it unchanged. Because the maximum is at least 3
		// here, any new start value is at least 2.
		if(maxNum <= startLockMaxNum){
			int newStartLockMaxNum = maxNum-1;
			setStartLockPwdMaxNum(newStartLockMaxNum);
		}
	}


	 
}
