/*
 * Security settings screen listing two login methods, gesture password and character password,
 * each with an ON/OFF label; tapping a row opens that method's own settings screen. The labels
 * come from the login type held by the Global application object: "login" marks the character
 * password ON, and "locus" marks the gesture password ON. Any other type leaves both labels as the
 * layout sets them. Both rows share one click listener, which tells them apart by the Integer tag
 * set on each row.
 */
package com.galtenex.plus.module.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.service.settingimpl.ChangePasswordActivityImpl;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.plus.widget.NavigationBar.NavigationBarListener;

public class ChangePasswordActivity extends BaseActivity implements
		OnClickListener, ChangePasswordActivityImpl {
	RelativeLayout layout_gesturespassword;
	RelativeLayout layout_characterspassword;
	TextView tv_gesturespassword;
	TextView tv_characterspassword;
	private NavigationBar mNavigationBar;
	private Context mContext;

	/**
	 * These values are stored as view tags and matched in onClick, so the two must stay distinct.
	 */
	private final int click_layout_gesturespassword_Tab = 1;
	private final int click_layout_characterspassword_Tab = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.is_activity_changepassword);
		mContext = this;
		setHead();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initUI runs on each resume, so the ON/OFF labels follow a method changed in a sub-screen.
		initUI();
	}

	/**
	 * Repeated calls from onResume set the same tags and listeners again, so running this more
	 * than once is harmless.
	 */
	void initUI() {
		layout_gesturespassword = (RelativeLayout) findViewById(R.id.layout_gesturespassword);
		layout_gesturespassword
				.setTag(click_layout_gesturespassword_Tab);
		layout_gesturespassword.setOnClickListener(this);
		layout_characterspassword = (RelativeLayout) findViewById(R.id.layout_characterspassword);
		layout_characterspassword
				.setTag(click_layout_characterspassword_Tab);
		layout_characterspassword.setOnClickListener(this);
		tv_gesturespassword = (TextView) findViewById(R.id.tv_gesturespassword);
		tv_characterspassword = (TextView) findViewById(R.id.tv_characterspassword);

		// In each known type exactly one label reads ON.
		String mloginType = getLoginType(mContext);
		if ("login".equals(mloginType)) {
			tv_gesturespassword
					.setText(getString(R.string.LABEL_SWITCH_OFF));
			tv_characterspassword
					.setText(getString(R.string.LABEL_SWITCH_ON));
		} else if ("locus".equals(mloginType)) {
			tv_gesturespassword
					.setText(getString(R.string.LABEL_SWITCH_ON));
			tv_characterspassword
					.setText(getString(R.string.LABEL_SWITCH_OFF));
		}

	}

	void setHead() {
		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_layout);
		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar
				.setBarTitle(getString(R.string.TITLE_APP_SEC_SETTING));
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

	@Override
	public void onClick(View v) {
		// The unboxing expects an Integer tag; only the two rows set up in initUI register this
		// listener, and both carry one.
		int tag = ((Integer) v.getTag()).intValue();
		switch (tag) {
		case click_layout_gesturespassword_Tab:
			ActivityUtils.startGesturePasswordSettingActivity(mContext);
			break;
		case click_layout_characterspassword_Tab:
			ActivityUtils.startCharactersPasswordSettingActivity(mContext);
			break;
		default:
			break;
		}
	}

	@Override
	public String getLoginType(Context context) {
		// The cast requires an Activity whose application is Global; this class always passes
		// mContext, which is the activity itself.
		return ((Global)((Activity) context).getApplication()).getLoginType();
	}

	/**
	 * This screen has no reset action of its own; resets start from the sub-screens.
	 */
	@Override
	public void onResetPass() {
	}

}
