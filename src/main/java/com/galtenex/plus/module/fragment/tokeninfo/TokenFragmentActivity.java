/*
 * Hosts a single token's detail screen inside a bottom-tab frame. onCreate reads the token's
 * extras from the launching intent and finds the three tab buttons (initUI). initFragment then
 * uses the card type to decide which tabs stay visible and whether to put a TokenInfoFragment,
 * built from the same extras, into the container. The FragmentManager and two views are kept in
 * static fields so the static pop helpers can reach them. onDestroy clears those fields again, and
 * back presses are decided by the back-stack depth.
 */
package com.galtenex.plus.module.fragment.tokeninfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.model.bean.SerializableMap;
import com.galtenex.plus.module.activity.base.BaseFragment;

import java.security.PublicKey;
import java.util.Map;

public class TokenFragmentActivity extends FragmentActivity implements View.OnClickListener {
	protected static final int EXPORT_CERT = 104;
	protected static final int LOGIN_PKI = 105;
	public static final int LOGIN_SUCCESS = 102;
	private int otpType = 0;
	private int algorithmType;

	private Map<String, Object> tokenMap;
	/**
	 * Parsed from the "type" extra. Only 1, 2, 3 and 7 lead to a fragment being shown in
	 * initFragment.
	 */
	private int cardType;// 卡片类型
	private String mID;
	/**
	 * True between onResume and onPause, so it tells whether this screen is in the foreground.
	 */
	private boolean isCreate = false;

	private SerializableMap sMap;
	public String pkiHardSignedData;

	public boolean isCreate() {
		return isCreate;
	}

	public void setCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCreate(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		setCreate(false);
	}

	/**
	 * Tag values stored on the three tab buttons in initUI.
	 */
	static final int capture_fragment_tab = 2;
	static final int challenge_fragment_tab = 3;
	static final int transaction_fragment_tab = 4;

	/** 底部布局 **/
	public static RelativeLayout layout_bottom;
	public static RadioButton rb_camera;
	private RadioButton rb_challenge;
	private RadioButton rb_transaction;

	/** fragment管理器 **/
	private static FragmentManager mFragmentManager;

	public BluetoothAdapter mBluetoothAdapter;
	public String resultCode;// 动态码
	public PublicKey mCertkey;

	public String loginurls;

	Context mContext;
	public long endTime;// 令牌截止时间
	public boolean showEndToast;
	public Handler mHandler = new Handler();

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.is_bottom_navigationbar);
		mContext = this;

		// Stored statically so popAllFragments and popCurrentFragment can work without an
		// instance; onDestroy releases it.
		mFragmentManager = getSupportFragmentManager();

		CharSequence userlistindex = getIntent().getCharSequenceExtra("userlistindex");

		algorithmType = getIntent().getIntExtra("algorithmType", 0);
		otpType = getIntent().getIntExtra("otpType", 0);
		if (userlistindex != null) {
			mID = userlistindex.toString();
		}

		showEndToast = getIntent().getBooleanExtra("showEndToast", false);
		endTime = getIntent().getLongExtra("endTime", 0);

		CharSequence type = getIntent().getCharSequenceExtra("type");

		// A non-numeric "type" extra makes parseInt throw a NumberFormatException here; with no
		// extra, cardType stays 0 and no fragment is shown.
		if (type != null && !"".equals(type)) {
			cardType = Integer.parseInt(type.toString());
		}
		// The launching intent must carry extras holding a SerializableMap under "map". The map is
		// used here and is also passed on to the fragment.
		sMap = (SerializableMap) getIntent().getExtras().get("map");
		tokenMap = sMap.getMap();

		BaseFragment.newInstance(mContext);

		// initUI must run before initFragment, because initFragment hides the tab buttons that
		// initUI looks up.
		initUI();

		initFragment();

	}

	/**
	 * 
	 * Title:initFragment
	 * <p>
	 * Description:初始化布局
	 * </p>
	 */
	void initFragment() {
		// Types 3 and 7 hide all three tabs, type 2 hides only the camera tab, and type 1 keeps
		// all of them. Any other type leaves the container empty.
		if (cardType == 1 || cardType == 3 || cardType == 7 || cardType == 2) {// 非二维码token
			if (cardType == 3 || cardType == 7) {
				rb_camera.setVisibility(View.GONE);

				rb_challenge.setVisibility(View.GONE);
				rb_transaction.setVisibility(View.GONE);

			} else if (cardType == 2) {
				rb_camera.setVisibility(View.GONE);
			}
			TokenInfoFragment tokenInfoFragment = new TokenInfoFragment();
			Bundle bundle = new Bundle();
			bundle.putString("userlistindex", mID);
			bundle.putLong("endTime", endTime);
			bundle.putInt("algorithmType", algorithmType);
			bundle.putInt("otpType", otpType);
			bundle.putBoolean("showEndToast", showEndToast);
			bundle.putInt("type", cardType);
			bundle.putSerializable("map", sMap);
			tokenInfoFragment.setArguments(bundle);
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.layout_base_navigationbar, tokenInfoFragment,
					"tokenInfoFragment");
			// Putting this first fragment on the back stack makes the stack depth 1. onBackPressed
			// checks for that depth so it can finish the activity instead of popping back to an
			// empty container.
			mFragmentTransaction.addToBackStack("TokenInfoFragment");
			mFragmentTransaction.commit();
		}

	}

	void initUI() {
		layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
		rb_camera = (RadioButton) findViewById(R.id.rb_camera);
		rb_camera.setTag(capture_fragment_tab);
		rb_camera.setOnClickListener(this);

		rb_challenge = (RadioButton) findViewById(R.id.rb_challenge);
		rb_challenge.setTag(challenge_fragment_tab);
		rb_challenge.setOnClickListener(this);

		rb_transaction = (RadioButton) findViewById(R.id.rb_transaction);
		rb_transaction.setTag(transaction_fragment_tab);
		rb_transaction.setOnClickListener(this);

		cleanUI();

	}

	@SuppressLint("NewApi")
	public static void popAllFragments() {
		if (mFragmentManager != null) {

			// The entry count is read once and the loop pops one fewer than that. With 3 entries
			// it pops 2, so the bottom (token info) entry stays.
			int count = mFragmentManager.getBackStackEntryCount() - 1;
			for (int i = 0; i < count; i++) {
				mFragmentManager.popBackStack();
			}
		}
	}

	/** 销毁当前Fragment **/
	public static void popCurrentFragment() {
		if (mFragmentManager != null) {
			mFragmentManager.popBackStack();
		}
	}

	/** 清空状态 **/
	void cleanUI() {
		rb_camera.setBackgroundResource(R.drawable.ic_camera);

		rb_challenge.setBackgroundResource(R.drawable.ic_challenge);
		rb_transaction.setBackgroundResource(R.drawable.ic_transaction);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Tab icons are reset before the back-stack depth is checked.
		cleanUI();
		if (mFragmentManager.getBackStackEntryCount() == 1) {
			finish();
		} else if (mFragmentManager.getBackStackEntryCount() > 0) {
			popCurrentFragment();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 静态字段不再持有已销毁的界面（已被新界面换掉的不动）
		if (mFragmentManager == getSupportFragmentManager()) {
			mFragmentManager = null;
			layout_bottom = null;
			rb_camera = null;
		}
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param edit
	 */
	public void closeInput(EditText edit) {
		// Uses mContext, which is only set in onCreate, so this must not be called before then.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

	}

}
