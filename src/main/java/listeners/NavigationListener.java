package listeners;

import android.app.Activity;
import android.view.Gravity;

import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.widget.NavigationBar;

/**
 * The token list's navigation bar: the left button opens the drawer menu, the right one scans a
 * token's QR code (request 11 of UserListActivity.onActivityResult: network check, then the
 * scanner for request 1).
 */
public class NavigationListener implements NavigationBar.NavigationBarListener {
	private final UserListActivity activity;

	public NavigationListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void OnNavigationButtonClick(int which) {
		switch (which) {
		case NavigationBar.NAVIGATION_LEFT:
			activity.drawerLayout.openDrawer(Gravity.LEFT);
			break;
		case NavigationBar.NAVIGATION_RIGHT:
			activity.onActivityResult(11, Activity.RESULT_OK, null);
			break;
		}
	}
}
