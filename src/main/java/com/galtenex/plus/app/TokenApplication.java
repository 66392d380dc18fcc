package com.galtenex.plus.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application class named in the manifest. Global holds the settings; this adds the one
 * activity manager the screens register with.
 */
public class TokenApplication extends Global {
	private static final AppManager sAppManager = new AppManager();

	public static AppManager getAppManager() {
		return sAppManager;
	}

	/**
	 * Keeps the open screens so that a flow can close them all at once (login, reset, exit).
	 */
	public static class AppManager {
		private final List<Activity> mActivities = new ArrayList<Activity>();

		/**
		 * A screen may be added twice (BaseActivity and the screen itself); it is kept once.
		 */
		public synchronized void addActivity(Activity activity) {
			if (!mActivities.contains(activity)) {
				mActivities.add(activity);
			}
		}

		public synchronized void finishActivity(Activity activity) {
			mActivities.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}

		public synchronized void finishAllActivity() {
			List<Activity> activities = new ArrayList<Activity>(mActivities);
			mActivities.clear();
			for (Activity activity : activities) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}

		/**
		 * Leaves the app by closing every screen; the process is left to the system.
		 */
		public void AppExit(Context context) {
			finishAllActivity();
		}
	}
}
