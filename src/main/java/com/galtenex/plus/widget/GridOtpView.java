/*
 * Shows a time-based one-time code and a ring countdown for one token in the grid layout.
 * startWrok stores the token's data map and posts UpdateTask on a handler. UpdateTask calls update
 * and reposts itself every 200 ms while the view is attached and the activity reports that it is
 * created and in grid mode (ListORGridType == 1). Until a code exists, update shows a loading text
 * and starts one background generation. After that it regenerates the code on each tick and turns
 * the position in the current period into a sweep angle.
 */
package com.galtenex.plus.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.library.YESsafeTokenSDK;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.utils.AndroidUtility;

import java.util.Calendar;
import java.util.Map;

public class GridOtpView extends LinearLayout {
	/**
	 * Shared by all instances: when false, update returns at once and the screen stays unchanged,
	 * while the task keeps rescheduling.
	 */
	public static boolean isNeedRefresh = true;
	Handler handler = null;
	Handler mainHandler = null;
	private Context context;
	private CircleProgressBar progressBar;
	private TextView otpTxt;
	/**
	 * The TOTP period in seconds, which startWrok parses from the map's "totp_time_interval"
	 * entry.
	 */
	private short period;
	private int second;
	/** 毫秒 **/
	private int millSecond;

	private int progress;
	private Calendar ca;
	private Map<String, Object> map = null;
	public boolean isRun = true;
	private boolean isRefresh = true;
	/** Written by the generation thread and read by update() on the main thread. */
	private volatile String otp = null;
	/**
	 * Makes sure only one background generation thread starts per startWrok; startWrok resets it.
	 */
	private boolean flag;
	private int type;

	public GridOtpView(Context context) {
		super(context);
		init(context);
	}

	public GridOtpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GridOtpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UpdateTask updateTask = new UpdateTask();

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the callbacks drops pending ticks, and clearing isRun stops a tick that is
		// already running from posting again.
		if (updateTask != null) {
			stopWork();
		}
		isRun = false;
	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();
		// A cell scrolled off is detached and may come back for another token; the adapter's
		// startWrok for that token then starts the refresh that onDetachedFromWindow stopped.
		isRun = true;
	}

	@Override
	protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {

		super.attachViewToParent(child, index, params);
	}

	private void init(Context context) {

		// If the view gives no handler and the context is the UserListActivity, the activity's
		// handler drives the ticks. If neither supplies one, startWrok posts nothing.
		handler = getHandler();
		if (handler == null && context instanceof UserListActivity) {
			handler = ((UserListActivity) context).getHandle();
		}
		this.context = context;
		View view = inflate(context, R.layout.is_grid_otplayout, null);
		progressBar = (CircleProgressBar) view.findViewById(R.id.progress);
		otpTxt = (TextView) view.findViewById(R.id.otptxt);
		addView(view);
	}

	public void hasNotTOTP() {
		progressBar.setVisibility(View.INVISIBLE);
		otpTxt.setVisibility(View.INVISIBLE);
	}

	public void hasTOTP() {

		progressBar.setVisibility(View.VISIBLE);
		otpTxt.setVisibility(View.VISIBLE);

	}

	/** 启动任务 **/
	public void startWrok(Map<String, Object> map, int type) {
		// Resetting flag lets a new background generation start. otp is not cleared, so a view
		// that already shows a code regenerates it for the new map on its next tick.
		flag = false;
		this.type = type;
		this.map = map;
		isRefresh = true;
		// Without an interval the method returns before scheduling, so the view keeps whatever it
		// last showed.
		if (map.get("totp_time_interval") == null) {
			return;
		}
		period = Short.parseShort("" + map.get("totp_time_interval"));
		if (handler != null) {
			try {
				// Removing the task before posting keeps a rebound view from running two tick
				// chains.
				handler.removeCallbacks(updateTask);
				handler.post(updateTask);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 清理监听
	 */
	public void stopWork() {
		try {
			if (handler != null) {
				handler.removeCallbacks(updateTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class UpdateTask implements Runnable {

		@Override
		public void run() {
			update();
			if (isRun && context instanceof UserListActivity && ((UserListActivity) context).isCreate()
					&& ((UserListActivity) context).ListORGridType == 1) {
				// The chain ends as soon as the activity leaves grid mode, is no longer created,
				// or this view is detached.
				handler.postDelayed(this, 200);
			}
		}
	}

	private synchronized void update() {
		if (!isNeedRefresh) {
			return;
		}

		// otp is volatile, so the background thread's write becomes visible here on a later tick.
		if (otp == null) {
			progressBar.setProgress(0);
			otpTxt.setText(context.getString(R.string.loading));
			if (!flag) {
				flag = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						getOtp();
					}
				}).start();
			}
		} else {
			// Regenerating on each tick makes the displayed code follow the clock into the next
			// period.
			getOtp();

			ca = Calendar.getInstance();
			second = ca.get(Calendar.SECOND);
			millSecond = ca.get(Calendar.MILLISECOND);

			// Reduces the second of the minute to the position within the current period: with a
			// period of 30, second 47 becomes 17.
			while (second >= period) {
				second = second - period;
			}

			otpTxt.setText(otp);
			// Uses integer arithmetic. At 47.600 s with a period of 30, 17*360/30 = 204, plus
			// (600*360/30)/1000 = 7, gives 211 degrees.
			progress = (second * 360 / period) + (millSecond * 360 / period) / 1000;
			// Within 5 degrees of a full turn the ring is drawn full, so 356 becomes 360.
			if (Math.abs(progress - 360) <= 5) {
				isRefresh = false;
				progress = 360;
			}
			progressBar.setProgress(progress);
		}
	}

	private String getOtp() {
		// Generates the code from the map's "column4" and "keyIter" entries plus the device key
		// and Android ID. If generation throws, otp keeps its previous value. With no map, an
		// empty string is returned and otp is left unchanged.
		if (map != null) {
			try {
				otp = YESsafeTokenSDK.generateOTPByEncryptSeed(map.get("column4") + "", AndroidUtility.getKey(context),
						AndroidUtility.getAndroidId(context), Integer.parseInt(map.get("keyIter") + ""), Constants.AES256,
						"", "TOTP", type, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return otp;
		}
		return "";
	}

}
