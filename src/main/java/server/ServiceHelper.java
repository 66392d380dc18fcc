package server;

import android.app.Activity;

/**
 * Shared by the token list screens: activity is the newest one.
 */
public class ServiceHelper {
	public static Activity activity;
	public static ServiceHelper instance;
}
