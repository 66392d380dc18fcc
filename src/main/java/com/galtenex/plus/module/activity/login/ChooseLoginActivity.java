/*
 * Login-choice screen that registers itself with the application's activity manager, dims the
 * picture view and offers two click handlers: one opens the gesture-pattern setup, the other opens
 * the text login screen. Each handler slides the new screen in with the same platform animations.
 */
package com.galtenex.plus.module.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.TokenApplication;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.utils.ActivityUtils;

public class ChooseLoginActivity extends BaseActivity {
	private ImageView im = null;
	public static boolean needReturn = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		TokenApplication.getAppManager().addActivity(this);
		setContentView(R.layout.is_activity_choose_login);
		((ImageView) findViewById(R.id.iv_pic_info)).setAlpha(50);
		
	}
	
	/**
	 * Click handler taking the clicked View, as used for layout-declared clicks; starts the
	 * gesture setup screen through the shared activity helper.
	 */
	public void onLocus(View v) {
		ActivityUtils.startLocusSet(this);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	public void onLogin(View v) {
		// Public static flag raised just before the text login opens; nothing in this class ever
		// clears it again.
		needReturn = true;
		startActivity(new Intent(this, TextLoginActivity.class));
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	
}
