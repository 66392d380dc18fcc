/*
 * Confirms a password reset. Confirming wipes local account state and sends the user to the
 * choose-login screen, while cancelling returns to login. Confirm first closes every activity
 * tracked by the app manager. It then clears login type, session, lock time, databases and
 * "yessafeID" files, resets the static reset flags and stored counters, and only then starts the
 * new screen.
 */
package com.galtenex.plus.module.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.app.TokenApplication;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.plus.utils.ClearData;

public class ForgetPasswordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TokenApplication.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.is_activity_forget_password);
	}

	public void onComfirm(View view) {
		TokenApplication.getAppManager().finishAllActivity();
		((Global) getApplication()).setLoginType("");
		((Global) getApplication()).setDefalutSessionAndPassTry();
		ClearData.cleanDatabases(getApplicationContext());
		((Global) getApplication()).setLastLockLoginTime(0L);
		Constants.RESET_PASS = false;
		Constants.RESET_GESTUREPASSWORD = false;
		TextLoginActivity.Login_Reset = false;
		// This is BaseActivity's static tab index, shared by every activity, so the next screen
		// opens on tab 0.
		witchSetCurrentTab = 0;
		// This writes activate_times = 0 and state_code = 100 into "client_preferences".
		saveErrorTimes(0,100);

		ClearData.cleanFilesByPath(getApplicationContext(), "yessafeID");

		((Global) getApplication()).setMult(0);
		SharedPreferences sharedPrefs = getSharedPreferences(
				"client_preferences", MODE_PRIVATE);
		SharedPreferences.Editor meditor = sharedPrefs.edit();
		// The list/grid choice goes back to 1. commit writes synchronously before the next screen
		// starts.
		meditor.putInt("list_or_grid", 1);
		meditor.commit();

		ActivityUtils.startChooseLogin(this);
		// The fade applies to the transition into the screen just started.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	private void saveErrorTimes(int error,int code) {
		SharedPreferences sharedPrefs = getSharedPreferences("client_preferences", MODE_PRIVATE);
		SharedPreferences.Editor meditor = sharedPrefs.edit();
		meditor.putInt("activate_times", error);
		meditor.putInt("state_code", code);
		meditor.commit();
	}

	public void onCancel(View view) {
		// Finishing first drops this screen from the back stack before login opens.
		finish();
		ActivityUtils.startLogin(this);
	}
}
