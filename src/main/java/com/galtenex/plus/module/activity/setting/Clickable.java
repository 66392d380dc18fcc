package com.galtenex.plus.module.activity.setting;

import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * A link span that hands a tap to a View.OnClickListener.
 */
public class Clickable extends ClickableSpan {
	private final OnClickListener mListener;

	public Clickable(OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View widget) {
		mListener.onClick(widget);
	}
}
