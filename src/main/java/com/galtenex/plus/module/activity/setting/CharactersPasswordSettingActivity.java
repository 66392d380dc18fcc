/*
 * Settings screen for the character password. It shows a switch telling whether the character
 * password is the current login method, and a modify row for changing it. initUI reads the login
 * type from Global and sets the switch's checked and enabled states and the row's visibility; it
 * runs from onCreate, onRestart and onResume, so returning from another screen refreshes it.
 * Turning the switch on, or tapping the modify row, calls onResetPass. That method sets static
 * reset flags and opens the login screen that matches the current type.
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
import com.galtenex.plus.module.activity.login.OldTextLoginActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.service.settingimpl.ChangePasswordActivityImpl;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.plus.widget.NavigationBar.NavigationBarListener;

@SuppressLint("NewApi")
public class CharactersPasswordSettingActivity extends BaseActivity implements
		ChangePasswordActivityImpl {
	private NavigationBar mNavigationBar;
	private Switch switch_characterspwd;
	private RelativeLayout layout_modifypassword;

	private Context mContext;

	/**
	 * Marks that initUI, not the user, is checking the switch; the listener uses this flag up once
	 * to skip a reset.
	 */
	private Boolean charctersPasswordState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.is_activity_characters_passwrod_setting);
		mContext = this;
		setHead();
		initUI();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initUI();
	}

	void setHead() {
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_layout);
		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar.setBarTitle(getString(R.string.TITLE_CHARACTER_WD));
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

		switch_characterspwd = (Switch) findViewById(R.id.switch_characterspwd);
		// Only turning the switch on reacts; turning it off does nothing.
		switch_characterspwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean opened) {
				if (opened) {
					// 先关闭状态下，打开需要弹出设置新锁屏界面
					if (charctersPasswordState) {
						charctersPasswordState = false;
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
			// The flag must be set before setChecked, because setChecked fires the listener at
			// once when the state changes. In the reverse order, opening the screen would start a
			// reset. Trace: the flag is true, the switch goes from off to on, the listener sees
			// true, clears it and skips onResetPass.
			charctersPasswordState = true;
			switch_characterspwd.setChecked(true);
			// Disabled because this method is already active; the only action left is the modify
			// row.
			switch_characterspwd.setEnabled(false);
			layout_modifypassword.setVisibility(View.VISIBLE);
		} else if ("locus".equals(mloginType)) {
			charctersPasswordState = false;
			// Unchecking does not trigger the listener, so no reset starts; the switch stays
			// enabled so the user can choose this method.
			switch_characterspwd.setChecked(false);
			switch_characterspwd.setEnabled(true);
			layout_modifypassword.setVisibility(View.GONE);
		}
	}

	@Override
	public String getLoginType(Context context) {
		return ((Global) ((Activity) context).getApplication())
				.getLoginType();
	}

	@Override
	public void onResetPass() {
		// RESET_GESTUREPASSWORD is false here and true in the gesture screen's onResetPass, which
		// otherwise sets the same flags.
		Constants.RESET_GESTUREPASSWORD = false;
		Constants.RESET_PASS = true;
		if(((Global) getApplication()).getLoginType().equals("login")) {
			TextLoginActivity.Login_Reset=true;
		} else {
			TextLoginActivity.Login_Reset=false;
		}
		Intent intent = null;
		String loginType = ((Global) getApplication()).getLoginType();
		// An empty login type is routed to the old text login screen, the same as "login".
		if ("login".equals(loginType)
				|| "".equals(loginType)){
			intent = new Intent(mContext,OldTextLoginActivity.class);
		} else if ("locus".equals(loginType)) {
			intent = new Intent(mContext, OldLocusLoginActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
	}

}
