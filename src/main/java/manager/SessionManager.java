package manager;

import com.galtenex.plus.module.activity.login.TextLoginActivity;

/**
 * The login session, which is the password kept in memory after login (TextLoginActivity.mSysPwd):
 * clear() ends it, so the next screen start asks for the password again.
 */
public class SessionManager {
	private static SessionManager instance;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public static void clear() {
		TextLoginActivity.mSysPwd = null;
	}
}
