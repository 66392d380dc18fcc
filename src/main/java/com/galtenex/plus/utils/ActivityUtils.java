/*
 * Starts the app's screens with explicit Intents, mostly one static helper per destination. The
 * two startLogin overloads choose the login screen from the application's login type: text login
 * for "login" or an empty value, locus login for "locus", and nothing for any other value,
 * including null. The Activity overload also reads and resets shared static flags on Constants,
 * BaseActivity, TextLoginActivity, UserListActivity and IsprintActivity, so its effect depends on
 * which screen calls it and which flags are set beforehand. The token-info and capture helpers
 * pack extras that their target screens read back by key.
 */
package com.galtenex.plus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtenex.plus.app.Global;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.model.bean.OparationInfoBean;
import com.galtenex.plus.model.bean.SerializableMap;
import com.galtenex.plus.module.activity.ForgetPasswordActivity;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.activity.base.IsprintActivity;
import com.galtenex.plus.module.activity.login.ChooseLoginActivity;
import com.galtenex.plus.module.activity.login.LocusLoginActivity;
import com.galtenex.plus.module.activity.login.LocusSetActivity;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.module.activity.setting.AboutActivity;
import com.galtenex.plus.module.activity.setting.ChangePasswordActivity;
import com.galtenex.plus.module.activity.setting.CharactersPasswordSettingActivity;
import com.galtenex.plus.module.activity.setting.GesturePasswordSettingActivity;
import com.galtenex.plus.module.activity.setting.ListStyleActivity;
import com.galtenex.plus.module.activity.setting.LockPwdMaxNumActivity;
import com.galtenex.plus.module.activity.setting.SettingActivity;
import com.galtenex.plus.module.activity.setting.StartLockPwdMaxNumActivity;
import com.galtenex.plus.module.fragment.camara.CaptureActivityPortrait;
import com.galtenex.plus.module.fragment.tokeninfo.TokenFragmentActivity;
import com.galtenex.utils.AndroidUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import android.text.TextUtils;

public class ActivityUtils {

	/**
	 * Casts the context to Activity, so a non-Activity context throws ClassCastException.
	 * SINGLE_TOP reuses a login screen already on top instead of stacking another. Only the text
	 * branch writes a log line.
	 */
	public static void startLogin(Context mContext) {
		Global mApp = (Global) (((Activity) mContext).getApplication());
		String loginType = mApp.getLoginType();
		// A null login type matches neither test, so no screen starts.
		if ("login".equals(loginType)||"".equals(loginType)) {
			Intent intent = new Intent(mContext, TextLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mContext.startActivity(intent);
			AndroidUtility.writeLog("ActivityUtils", "[startLogin(Context context)]");
		} else if ("locus".equals(loginType)) {
			Intent intent = new Intent(mContext, LocusLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mContext.startActivity(intent);
		}

	}

	/**
	 * Runs when the caller is already an Activity; its flag handling differs from the Context
	 * overload.
	 */
	public static void startLogin(Activity activity) {
		// Unless a password reset is in progress, the user list is marked as logged out before
		// anything else.
		if(!Constants.RESET_PASS){
			UserListActivity.isLoginSuccess=false;
		}
		
		Global mApp = (Global) activity.getApplication();
		String loginType = mApp.getLoginType();
		if ("login".equals(loginType)||"".equals(loginType)) {
			// Clears the IsprintActivity start flag whenever the caller is that screen.
			if(activity instanceof IsprintActivity){
				IsprintActivity.isStartLogin=false;
			}
			
			// When called from the text login screen itself, it finishes that screen in three
			// cases: a reset not started from home, a completed reset, or a completed
			// registration, and the last two also clear their one-shot flag. Any other state
			// returns at once, so a plain login screen never relaunches itself.
			if(activity instanceof TextLoginActivity){
				if(Constants.RESET_PASS){ //重置密码 触发时
					if(!BaseActivity.homeStartFlag){
						activity.finish();
					}
				}else if(Constants.LOGIN_AFTER_RESET_PASS){//重置密码成功后发起
					activity.finish();
					Constants.LOGIN_AFTER_RESET_PASS=false;
				}else if(Constants.LOGIN_AFTER_REGISTER){//在注册成功后发起登录
					activity.finish();
					Constants.LOGIN_AFTER_REGISTER=false;
				}else{ //在登录中触发的
					return;
				}
			}
			
			Intent intent=null;
			// Both branches open TextLoginActivity; the home-start branch also clears the
			// login-reset, logged-in and reset flags first.
			if(BaseActivity.homeStartFlag){
				TextLoginActivity.Login_Reset=false;
				UserListActivity.isLoginSuccess=false;
				Constants.RESET_PASS=false;
				intent = new Intent(activity, TextLoginActivity.class);
			}else{
				intent = new Intent(activity, TextLoginActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			
			AndroidUtility.writeLog("ActivityUtils", "[startLogin(Activity activity)]");
		} else if ("locus".equals(loginType)) {
			if(activity instanceof IsprintActivity){
				IsprintActivity.isStartLogin=false;
			}
			// A LocusSetActivity caller is finished unless it was started from home, and the login
			// still continues.
			if(activity instanceof  LocusSetActivity){
				if(!BaseActivity.homeStartFlag){
					activity.finish();
				}
			}
			
			
			// From the locus login screen itself, only a reset continues: the screen is finished
			// when not started from home, otherwise SETTING_OLD_PASSWORD_FLAG is raised. Any other
			// state returns.
			if(activity instanceof LocusLoginActivity){
				if(Constants.RESET_PASS){ //重置密码 触发时
					if(!BaseActivity.homeStartFlag){
						activity.finish();
					}else{
						BaseActivity.SETTING_OLD_PASSWORD_FLAG=true;
					}
				}else{
					return;
				}
			}
			// Unlike the text branch, the locus branch clears these flags on every path that
			// reaches here.
			TextLoginActivity.Login_Reset=false;
			UserListActivity.isLoginSuccess=false;
			Constants.RESET_PASS=false;
			Intent intent = new Intent(activity, LocusLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);

		}

	}

	public static void startChooseLogin(Context context) {
		Intent intent = new Intent(context, ChooseLoginActivity.class);
		// CLEAR_TOP removes the activities above an existing ChooseLoginActivity in the task and
		// brings it to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static void startLocusSet(Context context){
		Intent intent = new Intent(context, LocusSetActivity.class);
		context.startActivity(intent);
	}
	public static void startTextLoginActivity(Context context) {
		Intent intent = new Intent(context, TextLoginActivity.class);
		context.startActivity(intent);
	}
	
	public static void startForgetPass(Context context) {
		Intent intent = new Intent(context, ForgetPasswordActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * deftoken travels under the key "userlistindex". endTime is parsed as "yyyy-MM-dd HH:mm" in
	 * the default time zone and sent as epoch milliseconds.
	 */
	public static void startTokenInfoActivity(Context context,String deftoken,String endTime,boolean showEndToast,String type,Map<String,Object> itemMap,int algorithmType,int otpType) {
		Intent intent = new Intent(context,TokenFragmentActivity.class);
		intent.putExtra("userlistindex", deftoken);
		long timeL=0;
		try {
			// A null, empty or unparsable endTime leaves timeL at 0, which is sent unchanged.
			if(!TextUtils.isEmpty(endTime)){
				timeL = new SimpleDateFormat("yyyy-MM-dd HH:mm")
				.parse(endTime).getTime();
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		intent.putExtra("endTime",timeL );
		intent.putExtra("algorithmType", algorithmType);
		intent.putExtra("otpType", otpType);
		intent.putExtra("showEndToast", showEndToast);
		intent.putExtra("type",type);
		// itemMap is wrapped in a SerializableMap so it can go into the Intent under "map".
		final SerializableMap sMap=new SerializableMap();
		sMap.setMap(itemMap);
		intent.putExtra("map", sMap);
		context.startActivity(intent);
	}
	
	/**
	 * Does nothing when context is not an Activity, because startActivityForResult needs one. The
	 * bundle is merged after "oparation" is added, so a bundle key named "oparation" would replace
	 * it.
	 */
	public static void startCaptureActivityPortrait(Context context,OparationInfoBean oparation,int requestCode,Bundle bundle) {
		Intent i = new Intent();
		if(context instanceof Activity){
			Activity activity = (Activity)context;
			i.putExtra("oparation", oparation);
			i.setClass(activity, CaptureActivityPortrait.class);
			i.putExtras(bundle);
			activity.startActivityForResult(i, requestCode);
		}
	}

	/**
	 * Same capture launch with no extras.
	 */
	public static void startCaptureActivityPortrait(Context context,int requestCode) {
		Intent i = new Intent();
		if(context instanceof Activity){
			Activity activity = (Activity)context;
			i.setClass(activity, CaptureActivityPortrait.class);
			activity.startActivityForResult(i, requestCode);
		}
	}
	
	public static void startUserListActivity(Context context) {
		Intent it = new Intent(context, UserListActivity.class);
		context.startActivity(it);
	}

	public static void startListStyleActivity(Context context) {
		Intent it = new Intent(context, ListStyleActivity.class);
		context.startActivity(it);
	}

	/**
	 * Opens the token screen without any of the extras the longer overload supplies.
	 */
	public static void startTokenInfoActivity(Context context) {
		Intent it = new Intent(context, TokenFragmentActivity.class);
		context.startActivity(it);
	}

	public static void startSettingActivity(Context context) {
		Intent it = new Intent(context, SettingActivity.class);
		context.startActivity(it);
	}

	public static void startAboutActivity(Context context) {
		Intent it = new Intent(context, AboutActivity.class);
		context.startActivity(it);
	}

	public static void startLockPwdMaxNumActivity(Context context) {
		Intent it = new Intent(context, LockPwdMaxNumActivity.class);
		context.startActivity(it);
	}

	public static void startStartLockPwdMaxNumActivity(Context context) {
		Intent it = new Intent(context, StartLockPwdMaxNumActivity.class);
		context.startActivity(it);
	}

	public static void startChangePasswordActivity(Context context) {
		Intent it = new Intent(context, ChangePasswordActivity.class);
		context.startActivity(it);
	}


	public static void startCharactersPasswordSettingActivity(Context context) {
		Intent it = new Intent(context, CharactersPasswordSettingActivity.class);
		context.startActivity(it);
	}
	
	public static void startGesturePasswordSettingActivity(Context context) {
		Intent it = new Intent(context, GesturePasswordSettingActivity.class);
		context.startActivity(it);
	}

	
}
