/*
 * Lets the user pick, from ten rows labelled none and 1 to 9 attempts, a count that is stored on
 * the Global application object and announced by broadcast. onCreate reads both the current choice
 * and a maximum from Global before initUI, which needs them to hide rows and place the first check
 * mark. Each row carries its index as a view tag, so the single onClick handler gets the chosen
 * count from the tag, clears every check mark, checks the clicked row and saves the count.
 * Selection is shown only through ImageView backgrounds: ic_check marks the chosen row and a null
 * background marks the rest.
 */
package com.galtenex.plus.module.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.service.settingimpl.StartLockPwdMaxNumActivityImpl;
import com.galtenex.plus.utils.SharedPreferenceHelper;
import com.galtenex.plus.widget.NavigationBar;

/**
 * Acts as its own click listener for all ten rows and implements the get and set accessors of
 * StartLockPwdMaxNumActivityImpl by delegating to Global.
 */
public class StartLockPwdMaxNumActivity extends BaseActivity implements View.OnClickListener, StartLockPwdMaxNumActivityImpl{
	
	private Context mContext;
	
	private NavigationBar mNavigationBar;
	
	/**
	 * Row containers for the choices 0 to 9; the digit in each name equals the count saved when
	 * that row is clicked.
	 */
	RelativeLayout layout_attempts0;
	RelativeLayout layout_attempts1;
	RelativeLayout layout_attempts2;
	RelativeLayout layout_attempts3;
	RelativeLayout layout_attempts4;
	RelativeLayout layout_attempts5;
	RelativeLayout layout_attempts6;
	RelativeLayout layout_attempts7;
	RelativeLayout layout_attempts8;
	RelativeLayout layout_attempts9;
	/**
	 * Row labels, filled in initUI with the count followed by a localized word.
	 */
	TextView tv_attempts0;
	TextView tv_attempts1;
	TextView tv_attempts2;
	TextView tv_attempts3;
	TextView tv_attempts4;
	TextView tv_attempts5;
	TextView tv_attempts6;
	TextView tv_attempts7;
	TextView tv_attempts8;
	TextView tv_attempts9;
	/**
	 * Check-mark images; only their backgrounds change, through checkImageView and cleanUI.
	 */
	ImageView iv_attempts0;
	ImageView iv_attempts1;
	ImageView iv_attempts2;
	ImageView iv_attempts3;
	ImageView iv_attempts4;
	ImageView iv_attempts5;
	ImageView iv_attempts6;
	ImageView iv_attempts7;
	ImageView iv_attempts8;
	ImageView iv_attempts9;
	
	/**
	 * Tag values attached to the rows; each equals its row index and the count saved, and as
	 * compile-time constants they can serve as case labels in onClick.
	 */
	private final int layout_attempts0_Tab = 0;
	private final int layout_attempts1_Tab = 1;
	private final int layout_attempts2_Tab = 2;
	private final int layout_attempts3_Tab = 3;
	private final int layout_attempts4_Tab = 4;
	private final int layout_attempts5_Tab = 5;
	private final int layout_attempts6_Tab = 6;
	private final int layout_attempts7_Tab = 7;
	private final int layout_attempts8_Tab = 8;
	private final int layout_attempts9_Tab = 9;
	
	/**
	 * Current choice, read once in onCreate and used by initUI only to place the first check mark;
	 * clicks save through Global without updating this field.
	 */
	private int mStartLockPwdMaxNum;
	/**
	 * Upper bound from Global.getPwdmaximum; rows whose index is at or above it, from row 3
	 * upward, are hidden.
	 */
	private int mLockPwdMaxNum;

	SharedPreferenceHelper preferenceHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.is_activity_start_lock_max_number);
		mContext = this;
		// Both values must be loaded before initUI, which reads them.
		mStartLockPwdMaxNum = getStartLockPwdMaxNum();
		mLockPwdMaxNum = getLockPwdMaxNum();
		setHead();
		initUI();
	}
	
	void setHead(){

		mNavigationBar = (NavigationBar) findViewById(R.id.navigation_layout);

		// Only the left button of the bar is used on this screen.
		mNavigationBar.getRightLayout().setVisibility(View.GONE);
		mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar.setBarTitle(getString(R.string.TITLE_START_LOCK_COUNT));

		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {

				// Button index 0 closes the screen; other indexes are ignored.
				switch (which) {
				case 0:
					finish();
					break;
				default:
					break;
				}
			}
		};

		mNavigationBar.setNavigationBarListener(nbl);
	}	

	void initUI(){

		// Each row is found, tagged with its index and wired to this activity's onClick, which
		// reads the tag back with an Integer cast.
		layout_attempts0 = (RelativeLayout) this.findViewById(R.id.layout_attempts0);
		layout_attempts0.setTag(layout_attempts0_Tab);
		layout_attempts0.setOnClickListener(this);
		
		layout_attempts1 = (RelativeLayout) this.findViewById(R.id.layout_attempts1);
		layout_attempts1.setTag(layout_attempts1_Tab);
		layout_attempts1.setOnClickListener(this);
		
		layout_attempts2 = (RelativeLayout) this.findViewById(R.id.layout_attempts2);
		layout_attempts2.setTag(layout_attempts2_Tab);
		layout_attempts2.setOnClickListener(this);
		
		layout_attempts3 = (RelativeLayout) this.findViewById(R.id.layout_attempts3);
		layout_attempts3.setTag(layout_attempts3_Tab);
		layout_attempts3.setOnClickListener(this);
		
		layout_attempts4 = (RelativeLayout) this.findViewById(R.id.layout_attempts4);
		layout_attempts4.setTag(layout_attempts4_Tab);
		layout_attempts4.setOnClickListener(this);
		
		layout_attempts5 = (RelativeLayout) this.findViewById(R.id.layout_attempts5);
		layout_attempts5.setTag(layout_attempts5_Tab);
		layout_attempts5.setOnClickListener(this);
		
		layout_attempts6 = (RelativeLayout) this.findViewById(R.id.layout_attempts6);
		layout_attempts6.setTag(layout_attempts6_Tab);
		layout_attempts6.setOnClickListener(this);
		
		layout_attempts7 = (RelativeLayout) this.findViewById(R.id.layout_attempts7);
		layout_attempts7.setTag(layout_attempts7_Tab);
		layout_attempts7.setOnClickListener(this);
		
		layout_attempts8 = (RelativeLayout) this.findViewById(R.id.layout_attempts8);
		layout_attempts8.setTag(layout_attempts8_Tab);
		layout_attempts8.setOnClickListener(this);
		
		layout_attempts9 = (RelativeLayout) this.findViewById(R.id.layout_attempts9);
		layout_attempts9.setTag(layout_attempts9_Tab);
		layout_attempts9.setOnClickListener(this);
		
		tv_attempts0 = (TextView) this.findViewById(R.id.tv_attempts0);
		tv_attempts1 = (TextView) this.findViewById(R.id.tv_attempts1);
		tv_attempts2 = (TextView) this.findViewById(R.id.tv_attempts2);
		tv_attempts3 = (TextView) this.findViewById(R.id.tv_attempts3);
		tv_attempts4 = (TextView) this.findViewById(R.id.tv_attempts4);
		tv_attempts5 = (TextView) this.findViewById(R.id.tv_attempts5);
		tv_attempts6 = (TextView) this.findViewById(R.id.tv_attempts6);
		tv_attempts7 = (TextView) this.findViewById(R.id.tv_attempts7);
		tv_attempts8 = (TextView) this.findViewById(R.id.tv_attempts8);
		tv_attempts9 = (TextView) this.findViewById(R.id.tv_attempts9);
		
		// Row 0 means none, row 1 takes the singular word and rows 2 to 9 the plural, each
		// prefixed with its digit, e.g. "3" followed by LABEL_ATTEMPTS.
		tv_attempts0.setText(getString(R.string.LABEL_NONE));
		tv_attempts1.setText("1"+getString(R.string.LABEL_ATTEMPT));
		tv_attempts2.setText("2"+getString(R.string.LABEL_ATTEMPTS));
		tv_attempts3.setText("3"+getString(R.string.LABEL_ATTEMPTS));
		tv_attempts4.setText("4"+getString(R.string.LABEL_ATTEMPTS));
		tv_attempts5.setText("5"+getString(R.string.LABEL_ATTEMPTS));
		tv_attempts6.setText("6"+getString(R.string.LABEL_ATTEMPTS));
		tv_attempts7.setText("7"+getString(R.string.LABEL_ATTEMPTS));
		tv_attempts8.setText("8"+getString(R.string.LABEL_ATTEMPTS));
		tv_attempts9.setText("9"+getString(R.string.LABEL_ATTEMPTS));
		
		iv_attempts0 = (ImageView) this.findViewById(R.id.iv_attempts0);
		iv_attempts1 = (ImageView) this.findViewById(R.id.iv_attempts1);
		iv_attempts2 = (ImageView) this.findViewById(R.id.iv_attempts2);
		iv_attempts3 = (ImageView) this.findViewById(R.id.iv_attempts3);
		iv_attempts4 = (ImageView) this.findViewById(R.id.iv_attempts4);
		iv_attempts5 = (ImageView) this.findViewById(R.id.iv_attempts5);
		iv_attempts6 = (ImageView) this.findViewById(R.id.iv_attempts6);
		iv_attempts7 = (ImageView) this.findViewById(R.id.iv_attempts7);
		iv_attempts8 = (ImageView) this.findViewById(R.id.iv_attempts8);
		iv_attempts9 = (ImageView) this.findViewById(R.id.iv_attempts9);

		// Shows every row first and then hides those the maximum rules out, so these two calls
		// must stay in this order.
		mAlllayoutSetVisibility();
		mlayoutSetGone(mLockPwdMaxNum);
		
		// A stored value outside 0 to 9 leaves no row checked, because the default case does
		// nothing.
		switch (mStartLockPwdMaxNum) {
		case 0:
			checkImageView(this.iv_attempts0);
			break;
		case 1:
			checkImageView(this.iv_attempts1);
			break;
		case 2:
			checkImageView(this.iv_attempts2);
			break;
		case 3:
			checkImageView(this.iv_attempts3);
			break;
		case 4:
			checkImageView(this.iv_attempts4);
			break;
		case 5:
			checkImageView(this.iv_attempts5);
			break;
		case 6:
			checkImageView(this.iv_attempts6);
			break;
		case 7:
			checkImageView(this.iv_attempts7);
			break;
		case 8:
			checkImageView(this.iv_attempts8);
			break;
		case 9:
			checkImageView(this.iv_attempts9);
			break;

		default:
			break;
		}

	}	
	
	@Override
	public void onClick(View v) {
		// The tag is the Integer set in initUI; unboxing it gives the row index.
		int tag = (Integer) v.getTag(); 
		// Clearing all ten backgrounds first keeps at most one row checked after the switch.
		cleanUI();

		switch (tag) {
		case layout_attempts0_Tab:
			checkImageView(this.iv_attempts0);
			setStartLockPwdMaxNum(0);
			break;
		case layout_attempts1_Tab:
			checkImageView(this.iv_attempts1);
			setStartLockPwdMaxNum(1);
			break;
		case layout_attempts2_Tab:
			checkImageView(this.iv_attempts2);
			setStartLockPwdMaxNum(2);
			break;
		case layout_attempts3_Tab:
			checkImageView(this.iv_attempts3);
			setStartLockPwdMaxNum(3);
			break;
		case layout_attempts4_Tab:
			checkImageView(this.iv_attempts4);
			setStartLockPwdMaxNum(4);
			break;
		case layout_attempts5_Tab:
			checkImageView(this.iv_attempts5);
			setStartLockPwdMaxNum(5);
			break;
		case layout_attempts6_Tab:
			checkImageView(this.iv_attempts6);
			setStartLockPwdMaxNum(6);
			break;
		case layout_attempts7_Tab:
			checkImageView(this.iv_attempts7);
			setStartLockPwdMaxNum(7);
			break;
		case layout_attempts8_Tab:
			checkImageView(this.iv_attempts8);
			setStartLockPwdMaxNum(8);
			break;
		case layout_attempts9_Tab:
			checkImageView(this.iv_attempts9);
			setStartLockPwdMaxNum(9);
			break;

		default:
			break;
		}	
	}

	/**
	 * Removes the check mark from all ten rows by setting a null background.
	 */
	@SuppressLint("NewApi")
	public void cleanUI() {
		iv_attempts0.setBackgroundDrawable(null);
		iv_attempts1.setBackgroundDrawable(null);
		iv_attempts2.setBackgroundDrawable(null);
		iv_attempts3.setBackgroundDrawable(null);
		iv_attempts4.setBackgroundDrawable(null);
		iv_attempts5.setBackgroundDrawable(null);
		iv_attempts6.setBackgroundDrawable(null);
		iv_attempts7.setBackgroundDrawable(null);
		iv_attempts8.setBackgroundDrawable(null);
		iv_attempts9.setBackgroundDrawable(null);
	}
	
	/**
	 * Counts upward from the given value to 10, hiding each row from 3 to 9 that it passes; rows
	 * 0, 1 and 2 have no case and stay visible. With a maximum of 5, rows 5 to 9 are hidden and
	 * choices 0 to 4 remain. With any value of 3 or less, rows 3 to 9 are hidden. With 10 the loop
	 * body never runs and nothing is hidden.
	 */
	public void mlayoutSetGone(int mViewSetGone) {

		// Sentinel one past the last row index; the loop stops when the counter reaches it.
		int mUnusable = 10;
		
		while (mViewSetGone != mUnusable) {
			switch (mViewSetGone) {
			case 3:
				layout_attempts3.setVisibility(View.GONE);
				break;
			case 4:
				layout_attempts4.setVisibility(View.GONE);
				break;
			case 5:
				layout_attempts5.setVisibility(View.GONE);
				break;
			case 6:
				layout_attempts6.setVisibility(View.GONE);
				break;
			case 7:
				layout_attempts7.setVisibility(View.GONE);
				break;
			case 8:
				layout_attempts8.setVisibility(View.GONE);
				break;
			case 9:
				layout_attempts9.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
			// Each pass moves to the next row index until the sentinel is reached.
			mViewSetGone+= 1;
		}
		
		
	}
	
	/**
	 * Resets every row to visible so that a later mlayoutSetGone call starts from the full list.
	 */
	public void mAlllayoutSetVisibility() {
		
		layout_attempts0.setVisibility(View.VISIBLE);
		layout_attempts1.setVisibility(View.VISIBLE);
		layout_attempts2.setVisibility(View.VISIBLE);
		layout_attempts3.setVisibility(View.VISIBLE);
		layout_attempts4.setVisibility(View.VISIBLE);
		layout_attempts5.setVisibility(View.VISIBLE);
		layout_attempts6.setVisibility(View.VISIBLE);
		layout_attempts7.setVisibility(View.VISIBLE);
		layout_attempts8.setVisibility(View.VISIBLE);
		layout_attempts9.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Marks a row as selected by giving its image the ic_check background.
	 */
	public static void checkImageView(ImageView iv) {
		iv.setBackgroundResource(R.drawable.ic_check);
	}
	
	/**
	 * Same as the one-argument form, but with a background resource the caller chooses.
	 */
	public static void checkImageView(ImageView iv, int resid) {
		iv.setBackgroundResource(resid);
	}

	/**
	 * Stores the count on Global, then sends an Intent with action BROADCAST_STARTLOCKPWDMAXNUM
	 * and no extras, so the new value itself is available only through Global.
	 */
	@Override
	public void setStartLockPwdMaxNum(int Num) {
		((Global) getApplication()).setStartLockpwdmaxmun(Num);
		Intent it = new Intent("BROADCAST_STARTLOCKPWDMAXNUM");
		mContext.sendBroadcast(it);
	}

	/**
	 * Reads the current choice from Global; onCreate calls this before initUI.
	 */
	@Override
	public int getStartLockPwdMaxNum() {
		return ((Global) getApplication()).getStartLockpwdmaxnum();
	}

	/**
	 * Reads the maximum that decides how many rows initUI leaves visible.
	 */
	@Override
	public int getLockPwdMaxNum() {
		return ((Global) getApplication()).getPwdmaximum();
	}	
}
