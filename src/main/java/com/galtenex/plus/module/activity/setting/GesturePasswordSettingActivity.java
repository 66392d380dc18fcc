/*
 * Settings screen for the gesture password, the counterpart of the character-password screen. The
 * switch is on and locked when the login type is "locus", and off but enabled when it is "login";
 * the modify row shows only in the "locus" case. Turning the switch on, or tapping the modify row,
 * calls onResetPass. That method sets static reset flags, with RESET_GESTUREPASSWORD true, and
 * opens the text login screen for "login" or an empty type, or the old gesture login screen for
 * "locus". initUI runs from onCreate and onRestart.
 */
package com.galtenex.plus.module.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.activity.login.OldLocusLoginActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.service.settingimpl.ChangePasswordActivityImpl;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.plus.widget.NavigationBar.NavigationBarListener;

@SuppressLint("NewApi")
public class GesturePasswordSettingActivity extends BaseActivity implements
		ChangePasswordActivityImpl {
	private NavigationBar mNavigationBar;
	private Switch switch_gesturepwd;
	private RelativeLayout layout_modifypassword;

	private Context mContext;

	/**
	 * Because the field is static, every instance of this screen in the process shares it, and it
	 * outlives the activity.
	 */
	private static Boolean GesturePasswordState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.is_activity_gesture_passwrod_setting);
		mContext = this;
		setHead();
		initUI();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initUI();
	}

	void setHead() {
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_layout);
		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar.setBarTitle(getString(R.string.TITLE_GESTURE_PWD));
		NavigationBarListener nbl = new NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				if (which == 0) {
					finish();
				}
			}
		};
		mNavigationBar.setNavigationBarListener(nbl);
	}

	void initUI() {
		layout_modifypassword = (RelativeLayout) findViewById(R.id.layout_modifypassword);

		switch_gesturepwd = (Switch) findViewById(R.id.switch_gesturepwd);
		switch_gesturepwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean opened) {
				if (opened) {
					// 先关闭状态下，打开需要弹出设置新锁屏界面
					if (GesturePasswordState) {
						GesturePasswordState = false;
					} else {
						onResetPass();
					}
				}
			}
		});
		layout_modifypassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onResetPass();
			}
		});

		String mloginType = getLoginType(mContext);
		if ("login".equals(mloginType)) {
			// Unchecking does not start a reset, because the listener reacts only when the switch
			// opens.
			GesturePasswordState = false;
			switch_gesturepwd.setChecked(false);
			switch_gesturepwd.setEnabled(true);
			layout_modifypassword.setVisibility(View.GONE);
		} else if ("locus".equals(mloginType)) {
			// The flag is set before setChecked(true), so the listener fired by that change clears
			// it instead of calling onResetPass.
			GesturePasswordState = true;
			switch_gesturepwd.setChecked(true);
			// Locked on while the gesture password is the active method; changes go through the
			// modify row instead.
			switch_gesturepwd.setEnabled(false);
			layout_modifypassword.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public String getLoginType(Context context) {
		return ((Global) ((Activity) context).getApplication())
				.getLoginType();
	}

	@Override
	public void onResetPass() {
		Constants.RESET_GESTUREPASSWORD = true;
		Constants.RESET_PASS = true;
		if(((Global) getApplication()).getLoginType().equals("login")) {
			TextLoginActivity.Login_Reset=true;
		}else{
			TextLoginActivity.Login_Reset=false;
		}
		Intent intent = null;
		String loginType = ((Global) getApplication()).getLoginType();
		// Unlike the character-password screen, "login" or an empty type opens TextLoginActivity
		// here, not OldTextLoginActivity.
		if ("login".equals(loginType)
				|| "".equals(loginType)) {
			intent = new Intent(mContext, TextLoginActivity.class);
		} else if ("locus".equals(loginType)) {
			intent = new Intent(mContext, OldLocusLoginActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
	}

}
