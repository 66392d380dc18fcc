/*
 * A single shared handler that only takes effect after init: init records the context used for the
 * log write and becomes the process-wide default, keeping whichever default handler was installed
 * before it so a crash is both logged and still reaches that handler.
 */
package com.galtenex.plus.app;

import android.content.Context;

import com.galtenex.utils.AndroidUtility;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to the app's log (files/Log/log.txt), then hands it to the
 * handler that was installed before.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashExceptionHandler sInstance = new CrashExceptionHandler();
	/**
	 * Null until init runs, so a crash before init logs with no context.
	 */
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashExceptionHandler getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		// Without this check a second init would store this object as the previous handler, and
		// uncaughtException would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		AndroidUtility.writelog(mContext, "Crash|" + thread.getName() + "|" + sw);
		// With no earlier handler, the exception ends here after being logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
