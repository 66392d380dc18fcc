/*
 * Listens for system broadcasts and reports Home presses, recent-apps presses and screen-off to
 * one listener. setOnHomePressedListener must be called before startWatch because it creates the
 * receiver; without it, startWatch registers nothing. startWatch first unregisters the current
 * receiver, so repeated starts do not register it twice.
 */
package com.galtenex.plus.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtenex.utils.AndroidUtility;

public class HomeWatcher {
	static final String TAG = "HomeWatcher";
	private Context mContext;
	private IntentFilter mFilter;
	private OnHomePressedListener mListener;
	private InnerRecevier mRecevier;
	IntentFilter mScreen_off_filter = null;

	// 回调接口
	public interface OnHomePressedListener {
		public void onHomePressed();

		public void onHomeLongPressed();

		public void onScreenOff();
	}

	public HomeWatcher(Context context) {
		mContext = context;
		mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		// 监听屏幕开启,关闭的广播
		mFilter.addAction(Intent.ACTION_SCREEN_ON);
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
	}

	// 设置监听
	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
		mRecevier = new InnerRecevier();
	}

	// 开始监听，注册广播
	public void startWatch() {
		stopWatch();
		if (mRecevier != null) {
			try {
				mContext.registerReceiver(mRecevier, mFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 停止监听，注销广播
	public void stopWatch() {
		if (mRecevier != null) {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// it is ignored here, so stopWatch can be called at any time.
				mContext.unregisterReceiver(mRecevier);
			} catch (Exception e) {
			}
		}
	}

	class InnerRecevier extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AndroidUtility.writeLog(TAG, "action:[" + action + "]");
			// Closing system dialogs carries a "reason" extra. "homekey" maps to a Home press and
			// "recentapps" to a long press, while other reasons such as "globalactions" are only
			// logged.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					AndroidUtility.writeLog(TAG, "action:" + action + ",reason:" + reason);
					if (mListener != null) {
						if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
							// 短按Home键
							mListener.onHomePressed();
						} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
							// 长按Home键 或者 activity切换键
							mListener.onHomeLongPressed();
						}
					}
				}
			}

			// Screen-on is registered as well but only logged; screen-off is passed on whenever a
			// listener is set.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if (mListener != null) {
					mListener.onScreenOff();
				}
			}
		}
	}
}
