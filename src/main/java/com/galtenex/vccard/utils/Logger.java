/*
 * Logs messages at info level under the tag given to the constructor.
 */
package com.galtenex.vccard.utils;

import android.util.Log;

public class Logger {

	private String TAG = "YESsafeTokenSDK";

	public Logger(String className) {
		TAG = className;
	}

	public void info(String msg) {
		Log.i(TAG, msg);
	}
}
