/*
 * Shows a time-based one-time code and a ring countdown for one token in the list layout, sizing
 * the code's text to fit. startWrok stores the token's map and period and posts UpdateTask.
 * UpdateTask calls update and reposts every 200 ms while the view is attached and the activity
 * reports that it is created and in list mode (ListORGridType == 0). Before a code exists, update
 * shows a loading text and starts one background generation. After that it regenerates the code on
 * each tick, sizes the text from the code length and view width, and turns the elapsed part of the
 * period into a sweep angle.
 */
package com.galtenex.plus.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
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

public class ListOtpView extends LinearLayout {
	Handler handler = null;
	Handler mainHandler = null;
	private Context context;
	private CircleProgressBar progressBar;
	private TextView otpTxt;
	private short period;
	private int second;
	private int millSecond;
	private int progress;
	private Calendar ca;
	/**
	 * Static, so it is shared by every list cell. startWrok sets it true and update sets it false
	 * when the ring snaps to full.
	 */
	public static boolean isRefresh = true;
	public boolean isRun = true;
	private Map<String, Object> map = null;
	/** Written by the generation thread and read by update() on the main thread. */
	private volatile String otp = null;
	/**
	 * Makes sure one background generation thread starts per startWrok.
	 */
	private boolean flag = false;
	/**
	 * When false, update returns at once for every list cell, while the ticks keep rescheduling.
	 */
	public static boolean isNeedRefresh = true;
	private int type;

	public ListOtpView(Context context) {
		super(context);
		init(context);
	}

	public ListOtpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListOtpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UpdateTask updateTask = new UpdateTask();

	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		// Removing the callbacks drops pending ticks, and clearing isRun stops a running tick from
		// posting again.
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
		handler = getHandler();
		// Falls back to the activity's handler when the view has none. With no handler at all,
		// startWrok schedules nothing.
		if (handler == null && context instanceof UserListActivity) {
			handler = ((UserListActivity) context).getHandle();
		}
		this.context = context;
		View view = inflate(context, R.layout.is_list_otplayout, null);
		progressBar = (CircleProgressBar) view.findViewById(R.id.progress);
		otpTxt = (TextView) view.findViewById(R.id.otptxt);
		addView(view);

	}

	/** 启动任务 **/
	public void startWrok(Map<String, Object> map, int type) {
		// otp is not cleared here, so a rebound cell regenerates its code from the new map on its
		// next tick.
		flag = false;
		this.type = type;
		this.map = map;
		isRefresh = true;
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
			// The chain ends when the activity leaves list mode, is no longer created, or this
			// view is detached.
			if (isRun && context instanceof UserListActivity && ((UserListActivity) context).isCreate()
					&& ((UserListActivity) context).ListORGridType == 0) {
				handler.postDelayed(this, 200);
			}
		}
	}

	private synchronized void update() {
		if (!isNeedRefresh) {
			return;
		}
		if (otp == null) {

			progressBar.setProgress(0);
			otpTxt.setText(context.getString(R.string.loading));
			// setTextSize(float) takes sp, so the loading text is 25 sp until a code arrives.
			otpTxt.setTextSize(25);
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
			getOtp();
			// 字体自适应
			int otp_length = otp.length();
			// Spreads 1.4 times the view width, converted to sp, over the characters: a width of
			// 180 sp and a 6-digit code give 180 × 1.4 / 6 = 42 sp.
			float textSize = (float) (AndroidUtility.px2sp(context, otpTxt.getWidth()) * 1.4) / otp_length;
			// A width of 0, which is what the TextView reports before layout, gives size 0. In
			// that case a width derived from 210 dp is used instead.
			if (textSize == 0) {
				textSize = (float) (AndroidUtility.px2sp(context, AndroidUtility.dip2px(context, "210.0", 1.0)) / otp.length());
			}
			// Four-character codes always use a width derived from 140 dp, whatever the measured
			// width.
			if (otp_length == 4) {
				textSize = (float) (AndroidUtility.px2sp(context, AndroidUtility.dip2px(context, "140.0", 1.0)) / otp.length());
			}
			otpTxt.setText(otp);
			otpTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			ca = Calendar.getInstance();
			second = ca.get(Calendar.SECOND);
			millSecond = ca.get(Calendar.MILLISECOND);
		
			// Reduces the second of the minute to the position in the current period: with a
			// period of 30, second 47 becomes 17.
			while (second >= period) {
				second = second - period;
			}
			// Uses integer arithmetic. At 15.250 s with a period of 60, 15*360/60 = 90, plus
			// (250*360/60)/1000 = 1, gives 91 degrees.
			progress = (second * 360 / period) + (millSecond * 360 / period) / 1000;

			// Within 5 degrees of a full turn the ring is drawn full, so 357 becomes 360.
			if (Math.abs(progress - 360) <= 5) {
				isRefresh = false;
				progress = 360;
			}
			progressBar.setProgress(progress);
		}
	}

	private String getOtp() {
		// Generates the code from the map's "column4" and "keyIter" entries with the device key
		// and Android ID. On an exception otp keeps its old value, and with no map an empty string
		// is returned.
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
