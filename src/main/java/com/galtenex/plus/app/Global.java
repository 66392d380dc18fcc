/*
 * Application class that runs at process start. It opens the private "Settings" preferences into a
 * static field, installs the crash handler, and makes sure a Log folder and log.txt exist under
 * the app's files directory. The getter and setter pairs then read and write login, lockout and
 * default-token values in those preferences, and each setter commits at once. Every accessor uses
 * sSettings, so none may be called before onCreate has run.
 */
package com.galtenex.plus.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galtenex.utils.AndroidUtility;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Global extends Application {
	public static final String TAG = "Global";
	public static final String APP_NAME = "K5RSA";
	public static final String LOGIN_LOGIN = "login";
	public static final String LOGIN_LOCUS = "locus";
	/**
	 * One minute in milliseconds: 1 × 60 × 1000 = 60000.
	 */
	public static final int LockLoginTime = 1 * 60 * 1000;
	private static final int LOCK_TIMES = 3;
	private static final int DELETE_TIMES = 5;
	/**
	 * Set once in onCreate and shared by all the accessors below; it is null until then.
	 */
	public static SharedPreferences sSettings;
	public static boolean IS_STOP = true;
	public static String action_user = "";
	public static String download_code = "";
	public static String download_act_code = "";
	public static String requestCertificationStr = "";

	public static boolean IS_HARD_PKI = false;
	public static PublicKey mCertkey;
	public static Map<String, Object> map = new HashMap<String, Object>();

	public static final String[] columns = new String[] { "version", "column1", "column2", "column3", "column4", "column5", "column6", "column7",
			"column8" };

	@Override
	public void onCreate() {
		super.onCreate();
		AndroidUtility.writeLog(TAG, "Starting");

		sSettings = getSharedPreferences("Settings", Context.MODE_PRIVATE);

		CrashExceptionHandler crashHandler = CrashExceptionHandler.getInstance();
		crashHandler.init(getApplicationContext());

		try {
			CreateLog();
		} catch (IOException e) {
			e.printStackTrace();
		}



	}

	public int getPwdmaximum() {
		// Falls back to DELETE_TIMES, which is 5, when nothing has been stored yet.
		int pwdmaximum = sSettings.getInt("pwdmaximum", DELETE_TIMES);
		return pwdmaximum;
	}

	public void setPwdmaximum(int pwdmaximum) {
		SharedPreferences.Editor editor = sSettings.edit();
		editor.putInt("pwdmaximum", pwdmaximum);
		// commit writes synchronously, so a read made right after this call sees the new value.
		editor.commit();
	}

	public long getTime() {
		// When no time has been saved, the current clock time is returned but not stored, so two
		// calls can give different values until setTime runs.
		long time = sSettings.getLong("time", new Date().getTime());
		return time;
	}

	public void setTime(long time) {
		SharedPreferences.Editor editor = sSettings.edit();
		editor.putLong("time", time);
		editor.commit();
	}

	public int getStartLockpwdmaxnum() {
		// The key is spelled "lockpwdmaxinum" here and in the setter; both must keep the same
		// spelling or stored counts are lost.
		return sSettings.getInt("lockpwdmaxinum", LOCK_TIMES);
	}

	public void setStartLockpwdmaxmun(int lockpwdmaxnum) {
		SharedPreferences.Editor editor = sSettings.edit();
		editor.putInt("lockpwdmaxinum", lockpwdmaxnum);
		editor.commit();
	}

	public int getWrongInputnum() {
		int wrongInputnum = sSettings.getInt("wrongInputnum", 0);
		return wrongInputnum;
	}

	public void setWrongInputnum(int wrongInputnum) {
		SharedPreferences.Editor editor = sSettings.edit();
		editor.putInt("wrongInputnum", wrongInputnum);
		editor.commit();
	}

	public int getDefaultToken() {
		int deftoken = sSettings.getInt("deftoken", 0);
		return deftoken;
	}

	public String getDefaultTokenType() {
		return sSettings.getString("type", "");
	}

	public void setDefaultToken(int deftokenindex, String type) {
		SharedPreferences.Editor editor = sSettings.edit();
		// The index and the type go into one edit and one commit, so they are saved together.
		editor.putInt("deftoken", deftokenindex);
		editor.putString("type", type);
		editor.commit();
	}

	/*
	 * 存储登陆类型
	 */
	public void setLoginType(String loginType) {
		SharedPreferences.Editor editor = sSettings.edit();
		editor.putString("loginType", loginType);
		editor.commit();
	}

	public String getLoginType() {
		return sSettings.getString("loginType", "");
	}

	/*
	 * 将输入错误次数及锁定次数重置为默认值
	 */
	public void setDefalutSessionAndPassTry() {
		// Each call commits on its own, restoring 0 wrong inputs, 5 as the maximum and 3 as the
		// lock threshold.
		setWrongInputnum(0);
		setPwdmaximum(DELETE_TIMES);
		setStartLockpwdmaxmun(LOCK_TIMES);
	}

	public void setMult(int mult) {
		SharedPreferences.Editor editor = sSettings.edit();
		editor.putInt("mult", mult);
		editor.commit();
	}

	public int getMult() {
		return sSettings.getInt("mult", 0);
	}

	public void setLastLockLoginTime(long time) {
		SharedPreferences.Editor editor = sSettings.edit();
		editor.putLong("lastLockTime", time);
		editor.commit();
	}

	public long getLastLockLoginTime() {
		return sSettings.getLong("lastLockTime", 0);
	}

	/**
	 * Creates the folder before the file because createNewFile needs the parent directory.
	 * Failures are logged or printed instead of thrown, so onCreate carries on.
	 */
	public void CreateLog() throws IOException {
		try {
			File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/Log");
			if (!file.exists()) {
				try {
					file.mkdirs();
				} catch (Exception e) {
					AndroidUtility.logError(e.getMessage(), TAG);
				}
			}
			File file1 = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/Log/log.txt");
			if (!file1.exists()) {
				try {
					file1.createNewFile();
				} catch (Exception e) {
					AndroidUtility.logError(e.getMessage(), TAG);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
