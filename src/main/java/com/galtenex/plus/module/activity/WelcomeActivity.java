/*
 * Splash screen. It shows a background and stores the push icon's resource id in
 * "client_preferences". After 3 seconds it opens login when the "vcard.db" database exists, and
 * choose-login otherwise, then finishes. The handler and task are fields so that onDestroy and
 * onBackPressed can cancel the pending post.
 */
package com.galtenex.plus.module.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.TokenApplication;
import com.galtenex.plus.utils.ActivityUtils;

import java.util.Locale;

public class WelcomeActivity extends Activity {
	private RelativeLayout bg;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TokenApplication.getAppManager().addActivity(this);
		setContentView(R.layout.is_activity_welcome);
		bg = (RelativeLayout)this.findViewById(R.id.bg);
		Locale locale = getResources().getConfiguration().locale;
		if (locale.getLanguage().equals("zh")){
			bg.setBackgroundResource(R.drawable.welcome);
		}else{
			bg.setBackgroundResource(R.drawable.welcome);
		}


		// sharedPrefs, handler and task are fields declared below. Field initialisers run at
		// construction, so all three exist before onCreate uses them.
		sharedPrefs = getSharedPreferences("client_preferences",MODE_PRIVATE);
		SharedPreferences.Editor meditor = sharedPrefs.edit();
		// This stores the drawable's resource id as a plain int, not the image itself.
		meditor.putInt("NOTIFICATION_ICON", R.drawable.ic_push_logo);
		meditor.commit();


		// Runs after 3000 ms. Back and onDestroy remove the callback, so no screen is started
		// after the user leaves or by a destroyed splash.
		handler.postDelayed(task, 3000);
	}

	Handler handler = new Handler();
	LoginTask task = new LoginTask();
	boolean isCal = false;
	String xmppHost = null;
	int xmppPort = 0;
	String username = null;
	String password = null;
	SharedPreferences sharedPrefs = null;

	/**
	 * Throws NullPointerException with a message naming the constant when the reference is null,
	 * and returns silently otherwise.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(String.format(
					"Please set the %1$s constant and recompile the app", name));
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(task);
		if (bg != null) {
			// Dropping the background releases the activity's reference to the splash drawable.
			bg.setBackgroundDrawable(null);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		handler.removeCallbacks(task);
		super.onBackPressed();
	}

	class LoginTask implements Runnable {
		@Override
		public void run() {
			// Whether the local database exists picks the route: login for an existing setup,
			// choose-login for a fresh install or after data was wiped.
			if(getDatabasePath("vcard.db").exists()){
				ActivityUtils.startLogin(WelcomeActivity.this);
			}else{
				ActivityUtils.startChooseLogin(WelcomeActivity.this);
			}
			// The slide animation must be set after starting the next screen and before finish for
			// it to apply to this switch.
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			finish();
		}
	}
}
