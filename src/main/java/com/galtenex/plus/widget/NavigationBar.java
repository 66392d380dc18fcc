/*
 * Provides a title bar with left, centre and right areas, inflated from a layout into this
 * RelativeLayout. initUI looks up the three text views and their containers, tags the left and
 * right containers with NAVIGATION_LEFT and NAVIGATION_RIGHT, and registers this view as their
 * click listener. onClick forwards the tag to the NavigationBarListener set through
 * setNavigationBarListener. The setters switch each side area between an image background and a
 * text label by changing its background, text and layout parameters.
 */
package com.galtenex.plus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;

public class NavigationBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * These values are stored as view tags and passed unchanged to OnNavigationButtonClick.
	 */
	public static final int NAVIGATION_LEFT = 0;
	public static final int NAVIGATION_RIGHT = 1;
	RelativeLayout left_layout, center_layout, right_layout;
	TextView  tv_left,tv_right,tv_center;
	private NavigationBarListener mListener = null;
	LayoutInflater layoutInflater = null;
	Context mContext;

	public NavigationBar(Context context) {
		super(context);
		mContext = context;
		if (null == layoutInflater)
			layoutInflater = LayoutInflater.from(context);
		// Inflating with this view as root attaches the layout's views directly to the bar, so the
		// findViewById calls in initUI find them.
		layoutInflater.inflate(R.layout.is_head_navigationbar, this);
		initUI();
	}

	public NavigationBar(Context context, AttributeSet att) {
		super(context, att);
		mContext = context;
		if (null == layoutInflater)
			layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.is_head_navigationbar, this);
		initUI();
	}

	public void initUI() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_center = (TextView) findViewById(R.id.tv_center);
		left_layout = (RelativeLayout) findViewById(R.id.left_layout);
		center_layout = (RelativeLayout) findViewById(R.id.center_layout);
		right_layout = (RelativeLayout) findViewById(R.id.right_layout);
		left_layout.setOnClickListener(this);
		left_layout.setTag(NAVIGATION_LEFT);
		// The centre container gets a listener but no tag, so onClick ignores its clicks.
		center_layout.setOnClickListener(this);
		right_layout.setOnClickListener(this);
		right_layout.setTag(NAVIGATION_RIGHT);
	}

	public RelativeLayout getLeftLayout() {
		// Looks the container up again on each call and returns the same view that initUI stored.
		left_layout = (RelativeLayout) findViewById(R.id.left_layout);
		return left_layout;
	}

	public void setImageLeftLayout(int id) {
		// Clearing the text first leaves only the background image visible.
		tv_left.setText("");
		tv_left.setBackgroundResource(id);
		// Sets a fixed size of 80 × 80 pixels (not dp), then centres the view vertically. The new
		// params carry none of the rules from the layout file.
		tv_left.setLayoutParams(new RelativeLayout.LayoutParams(80, 80));
		RelativeLayout.LayoutParams lp = (LayoutParams) tv_left
				.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		tv_left.setLayoutParams(lp);
	}

	@SuppressLint("NewApi")
	public void setTitleLeftLayout(String title) {
		// Removes any image set by setImageLeftLayout so only the text shows, then resets the size
		// to wrap the text.
		tv_left.setBackgroundDrawable(null);
		tv_left.setText(title);
		tv_left.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams lp = (LayoutParams) tv_left
				.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		tv_left.setLayoutParams(lp);
	}

	public RelativeLayout getCenterLayout() {
		center_layout = (RelativeLayout) findViewById(R.id.center_layout);
		return center_layout;
	}

	public void setBarTitle(String title) {
		tv_center.setText(title);
	}

	public String getBarTitle() {
		return tv_center.getText().toString();
	}

	public void setBarTitle(String title, float textSize) {
		tv_center.setText(title);
		// setTextSize(float) takes the size in sp.
		tv_center.setTextSize(textSize);
	}

	public RelativeLayout getRightLayout() {
		right_layout = (RelativeLayout) findViewById(R.id.right_layout);
		return right_layout;
	}

	public void setImageRightLayout(int id) {
		// Unlike the left side, the right side keeps its existing layout params, so the image
		// fills whatever size the layout gave it.
		tv_right.setText("");
		tv_right.setBackgroundResource(id);
	}
   
	@SuppressLint("NewApi")
	public void setTitleRightLayout(String title) {
		tv_right.setBackgroundDrawable(null);
		tv_right.setText(title);
		// Edits the existing params in place, keeping their rules, and reapplies them so the view
		// is laid out again.
		ViewGroup.LayoutParams lp = tv_right.getLayoutParams();
		lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		tv_right.setLayoutParams(lp);
	}

	public void setNavigationBarListener(NavigationBarListener listener) {
		this.mListener = listener;
	}

	public interface NavigationBarListener {
		void OnNavigationButtonClick(int which);
	}

	public TextView getRightTextView() {
		return tv_right;
	}
 
	@Override
	public void onClick(View v) {
		// Views without a tag are ignored. The tag must be an Integer, or the cast throws.
		if (v.getTag() != null) {
			int which = (Integer) v.getTag();
			if (mListener != null)
				mListener.OnNavigationButtonClick(which);
		}
	}
}
