/*
 * Builds a toast whose view is the app's own layout and returns it without showing it, so the
 * caller must call show().
 */
package com.galtenex.plus.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenex.SWIFTToken.R;

/**
 * The app's toast: the text in the app's toast layout.
 */
public class TokenToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		View v = LayoutInflater.from(context).inflate(R.layout.toast, null);
		((TextView) v.findViewById(R.id.msg)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(v);
		toast.setDuration(duration);
		return toast;
	}

	/**
	 * Turns the string resource into text with getText, which keeps any styling in the resource,
	 * then builds the toast with the text form.
	 */
	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getText(resId), duration);
	}
}
