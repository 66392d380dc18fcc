/*
 * Shows one token's detail page: its title, serial number, end time and a live one-time-password
 * view, plus a right-hand drawer with a token-style entry and a delete action. All data comes from
 * the arguments bundle that TokenFragmentActivity builds, mainly the serialized token map. The
 * lifecycle sets the order of work: onAttach may warn about expiry, onCreate registers a local
 * broadcast receiver, onCreateView reads the arguments and builds the views, and onResume starts
 * the OTP view and applies the display style stored in the encrypted Cards table. Deleting a token
 * removes its row and sends a local broadcast; this fragment's own receiver handles it by closing
 * the screen and opening the user list.
 */
package com.galtenex.plus.module.fragment.tokeninfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.model.bean.FileBean;
import com.galtenex.plus.model.bean.SerializableMap;
import com.galtenex.plus.module.activity.base.BaseFragment;
import com.galtenex.plus.module.activity.setting.TokenStyleActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.plus.widget.PageOtpView;
import com.galtenex.plus.widget.RedToast;

import flexjson.JSONSerializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import android.text.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfoFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "TokenInfoFragment";
	ProgressDialog mPD = null;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/** 主布局 **/
	private View view;
	/** Token 设置和二维码的滑动面板 **/
	private static DrawerLayout drawer_layout;
	/** Token 设置列表 **/
	private ListView lv_tokeninfo_settting;
	/** 删除Token **/
	private RelativeLayout layout_delete_token;
	/** otpview布局 **/
	private RelativeLayout page_otpview_layout;
	private PageOtpView page_otpview;
	private TextView tv_back;// 菜单返回按钮
	// token相关信息
	private TextView ulitemtitle;
	private TextView ulitemsn;
	private TextView ulitemendtime;
	/** 导航条 **/
	private NavigationBar mNavigationBar;
	private int algorithmType;
	private int cardType;
	RedToast redToast;
	private String index;
	private String tokenstring;
	private Map<String, Object> map;
	private String sn;
	private String mID;
	private String reaurl;

	private int otpType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		boolean showToast = getArguments().getBoolean("showEndToast", false);
		long endtime = getArguments().getLong("endTime", 0);
		// No toast is shown when endTime is 0 or showEndToast is false. 432000000 ms is
		// 5×24×3600×1000 ms. For example, an end 3 days ahead gives timeDis = 259200000, which
		// shows the expiry notice; an end in the past shows the expired message; more than 5 days
		// ahead shows nothing.
		if (endtime != 0 && showToast) {
			long timeDis = endtime - System.currentTimeMillis();
			if (timeDis < 432000000L && timeDis > 0)// 判断令牌截止日期是否小于5天
			{
				redToast = new RedToast(getActivity(), getActivity().getString(R.string.expirenotice));
				redToast.show(Toast.LENGTH_LONG);

			} else if (timeDis <= 0) {
				redToast = new RedToast(getActivity(), getActivity().getString(R.string.token_expired));
				redToast.show(Toast.LENGTH_LONG);

			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate------");
		mContext = getActivity();
		// The matching unregister is in onDestroy, so the receiver stays active for the fragment's
		// whole life, not just while it is visible.
		registerBroadCast(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		// page_otpview and map are set in onCreateView, which runs before onResume.
		page_otpview.startWrok(map, otpType);

		Intent it = new Intent("STAR_TTOKENINFOFRAGMENT");
		// This goes out as a global broadcast through the context, not through
		// LocalBroadcastManager like the other actions here.
		mContext.sendBroadcast(it);// 发送广播
		// The style is read again on every resume, so a change made in TokenStyleActivity shows up
		// when the user returns.
		setCardShowType();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mPD != null) {
			if (mPD.isShowing()) {
				mPD.dismiss();
				mPD = null;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must use the same LocalBroadcastManager that registerBroadCast used, or the receiver
		// would not be found.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(TokenInfoBroadcastReceiver);// 移除广播
	}

	@Override
	public void onPause() {
		super.onPause();
		if (redToast != null) {
			redToast.cancel();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.is_fragment_tokeninfo, container, false);
		// With attachToRoot false the inflated view normally has no parent, so this only runs if
		// some parent has already taken it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		mID = getArguments().getString("userlistindex");
		algorithmType = getArguments().getInt("algorithmType", 0);
		otpType = getArguments().getInt("otpType", 0);
		cardType = getArguments().getInt("type", 0);
		SerializableMap serializableMap = (SerializableMap) getArguments().get("map");
		map = serializableMap.getMap();
		// String concatenation turns a missing key into the text "null" rather than a null
		// reference. The same holds for the FileBean columns below.
		index = "" + map.get("index");

		// TokenBean
		FileBean tokenBean = new FileBean();// token数据库对象
		tokenBean.setColumn1("" + map.get("column1"));
		tokenBean.setColumn4("" + map.get("column4"));
		tokenBean.setColumn5("" + map.get("column5"));
		tokenBean.setKeyIter("" + map.get("keyIter"));
		reaurl = "" + map.get("column6");
		try {
			// column6 is expected to be JSON holding "reaUrl". If it does not parse or lacks the
			// key, the exception is logged and reaurl keeps the raw column6 text.
			reaurl = new JSONObject(reaurl).getString("reaUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, reaurl);
		if (tokenBean != null) {
			// FlexJSON serializes the bean's whole object graph, and the "*.class" exclusion
			// leaves out each object's class property.
			tokenstring = new JSONSerializer().exclude("*.class").deepSerialize(tokenBean);
		}

		setHead(view);
		initUI(view);
		Log.d(TAG, "onCreateView-------");
		return view;
	}

	/**
	 * 
	 * Title:setHead Description: 初始化导航头部
	 * <p>
	 * 
	 * @param v
	 */
	void setHead(View v) {
		mNavigationBar = (NavigationBar) v.findViewById(R.id.navigation_layout);
		mNavigationBar.setImageRightLayout(R.drawable.ic_right_menu);
		mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
		mNavigationBar.setBarTitle(map.get("cardtitle") + "");
		// For types 2 and 7 the title set above is replaced. A title must be longer than 7
		// characters and start with "otpauth" to be treated as an otpauth title.
		if (cardType == 2 || cardType == 7) {
			String title = "";
			if (map.get("cardtitle") == null) {
				title = "";
			} else {
				title = map.get("cardtitle").toString();
			}
			if (title.length() > 7 && title.substring(0, 7).toString().equals("otpauth")) {

				String[] appnameInfo = title.split("\\|");

				if (appnameInfo[0] != null) {
					// -1 保留空标题，标题栏显示空标题而不是存储的原文
					String[] titleName = appnameInfo[0].split("\\:", -1);
					if (titleName.length > 1 && titleName[1] != null) {
						String otpauthtilte = titleName[1].toString();
						mNavigationBar.setBarTitle(otpauthtilte);
					}
				}
			} else {
				mNavigationBar.setBarTitle(title);
			}

		}
		NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {
				// Button 0 (the left arrow) closes the whole activity; button 1 (the right menu)
				// opens the settings drawer.
				switch (which) {
				case 0:
					getActivity().finish();
					break;
				case 1:
					drawer_layout.openDrawer(Gravity.RIGHT);
					break;

				}
			}

		};
		mNavigationBar.setNavigationBarListener(nbl);

	}

	/**
	 * 
	 * Title:initUI Description: 初始化界面
	 * <p>
	 * 
	 * @param v
	 */
	void initUI(View v) {
		drawer_layout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
		drawer_layout.setOnClickListener(this);
		lv_tokeninfo_settting = (ListView) v.findViewById(R.id.lv_tokeninfo_settting);
		layout_delete_token = (RelativeLayout) v.findViewById(R.id.layout_delete_token);
		page_otpview_layout = (RelativeLayout) v.findViewById(R.id.page_otpview_layout);
		tv_back = (TextView) v.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		layout_delete_token.setOnClickListener(this);
		/** 设置令牌Token列表 **/
		String[] mStrings = { getString(R.string.TITLE_TOKEN_STYLE) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.is_item_listview, R.id.tv_items,
				mStrings);
		lv_tokeninfo_settting.setAdapter(adapter);
		lv_tokeninfo_settting.setOnItemClickListener(mItemClickListener);

		ulitemtitle = (TextView) v.findViewById(R.id.ulitemtitle);
		String title = "";
		if (map.get("cardtitle") == null) {
			title = "";
		} else {
			title = map.get("cardtitle").toString();
		}
		if (title.length() > 7 && title.substring(0, 7).toString().equals("otpauth")) {
			String[] appnameInfo = title.split("\\|");

			if (appnameInfo[0] != null) {
				// Without a limit, trailing empty strings are dropped. So "otpauth:|x" gives a
				// length of 1, and the header view keeps its layout text instead of showing an
				// empty title.
				String[] titleName = appnameInfo[0].split("\\:");
				if (titleName.length > 1 && titleName[1] != null) {
					String otpauthtilte = titleName[1].toString();
					ulitemtitle.setText(otpauthtilte);
				}
			}
		} else {
			ulitemtitle.setText(title);
		}
		ulitemendtime = (TextView) v.findViewById(R.id.ulitemendtime);
		String endTime = (String) map.get("endtime");
		if (endTime != null) {
			String end = String.format(mContext.getString(R.string.otp_endtime), endTime);
			ulitemendtime.setText(end);
		}

		try {
			// The end time must match "yyyy-MM-dd HH:mm". An end that is past or within 5 days is
			// shown in red, a later one in black. An unparsable value only logs the error and
			// leaves the colour unchanged.
			if (!TextUtils.isEmpty(endTime)) {
				long timeL = sdf.parse(endTime).getTime();
				if (timeL - System.currentTimeMillis() < 432000000l) {// 5天的毫秒值=120*3600*1000
					if (ulitemendtime.getVisibility() == View.GONE) {
						ulitemendtime.setVisibility(View.VISIBLE);
					}
					ulitemendtime.setTextColor(Color.RED);
				} else {
					ulitemendtime.setTextColor(Color.BLACK);
				}
			} else {
				ulitemendtime.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ulitemendtime.setVisibility(View.GONE);

		ulitemsn = (TextView) v.findViewById(R.id.ulitemsn);
		ulitemsn.setTextSize(25f);
		ulitemsn.setText("" + map.get("column1"));
		page_otpview = (PageOtpView) v.findViewById(R.id.page_otpview);

		// The algorithmType argument read in onCreateView is overridden here: it becomes 1 only
		// when the map's algorithm is "sm", and 0 otherwise.
		algorithmType = 0;
		String algorithm = (String) map.get("algorithm");
		sn = (String) map.get("SN");
		if ("sm".equals(algorithm)) {
			algorithmType = 1;
		}

	}

	private void setCardShowType() {
		String column14 = getCardShowType();
		// Only the stored value "1" selects the white-on-background style. Any other value,
		// including the "" or "null" that getCardShowType can return, uses the black style with no
		// background.
		if ("1".equals(column14)) {
			page_otpview.setTextColor(Color.WHITE);
			page_otpview.setTextSize(36f);
			page_otpview.setProgressWidth(13);
			page_otpview_layout.setBackgroundResource(R.drawable.otp_bg);
		} else {
			page_otpview.setProgressWidth(10);
			page_otpview.setTextSize(50f);
			page_otpview.setTextColor(Color.BLACK);
			page_otpview_layout.setBackgroundDrawable(null);
		}
	}

	/**
	 * 
	 * Title:deleteCard Description:弹出对话框确定是否删除令牌
	 * <p>
	 * 
	 * @param title
	 * @param message
	 */
	public void deleteCard(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.BUTTON_OK, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// index comes from the map's "index" entry and is matched against column0 in the
				// Cards table.
				delcard(index);
			}
		});

		builder.setNegativeButton(R.string.BUTTON_CANCEL, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				if (dialog != null)
					dialog.dismiss();
			}
		});

		builder.show().setCancelable(true);
	}

	/**
	 * 
	 * Title:registerBroadCast Description: 注册广播（应用内广播，其他应用发不进来）
	 * <p>
	 * 
	 * @param context
	 */
	void registerBroadCast(Context context) {
		IntentFilter filter = new IntentFilter();
		// Only the other two actions are handled in the receiver; a broadcast with this action
		// arrives but triggers nothing.
		filter.addAction("showprogreszsToReAuthen");
		filter.addAction("START_USERLISTACTIVITY");
		filter.addAction("TRANSACTIONCON_SUCCESSFUL");
		LocalBroadcastManager.getInstance(context).registerReceiver(TokenInfoBroadcastReceiver, filter);
	}


	public String getCardShowType() {
		SqlcipherDBOp db = SqlcipherDBOp.getInstance(getActivity());
		String column14 = "";
		Cursor c = null;
		try {
			// The lookup uses mID from the "userlistindex" argument. If several rows match, the
			// last one wins; with no row or on any exception the result stays "", and a null
			// column gives "null".
			c = db.query("select column14 from Cards where column0 = ?", new String[] { mID });
			while (c.moveToNext()) {
				column14 = "" + c.getString(c.getColumnIndex("column14"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return column14;

	}

	private void showRemindDialog(Context context, String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.TITLE_ALERT);
		builder.setMessage(msg);
		// A null listener is enough here, because the OK button closes the dialog by default.
		builder.setPositiveButton(R.string.BUTTON_OK, null);
		Dialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		if (!dialog.isShowing()) {

			dialog.show();

		}

	}

	/**
	 * 
	 * Title:delcard Description:删除令牌
	 * <p>
	 * 
	 * @param index
	 */
	private void delcard(String index) {

		SqlcipherDBOp dbhelper = null;
		Cursor cur = null;
		try {
			dbhelper = SqlcipherDBOp.getInstance(getActivity().getApplicationContext());
			if (dbhelper != null) {
				// Removes every Cards row whose column0 equals index. The changes are then
				// announced with a global user-data broadcast and a local START_USERLISTACTIVITY
				// broadcast, which this fragment's receiver handles by finishing the screen.
				dbhelper.delete("Cards", "column0=?",
						new String[] { index });
				dbhelper.close();
				getActivity().sendBroadcast(new Intent("com.galtenex.vccard.UserDataChange"));
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("START_USERLISTACTIVITY"));// userlist界面
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (dbhelper != null) {
				dbhelper.close();
			}
			if (cur != null) {
				cur.close();
			}
		}
		return;
	}

	/**
	 * Works on the static drawer_layout, which is the drawer from the most recently built view. It
	 * does nothing before initUI has run.
	 */
	public static void hideDrawerLayout() {
		if (drawer_layout != null) {
			drawer_layout.closeDrawer(Gravity.RIGHT);
		}
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView tv_items = (TextView) parent.getChildAt(position).findViewById(R.id.tv_items);

			if (getString(R.string.TITLE_TOKEN_STYLE).toString().equals(tv_items.getText().toString())) {
				// The drawer is closed on the UI thread through runOnUiThread, while the style
				// screen is started at once with request code 1. The result then reaches
				// onActivityResult.
				new Thread(new Runnable() {

					@Override
					public void run() {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideDrawerLayout();
							}
						});
					}
				}).start();
				Intent it = new Intent(mContext, TokenStyleActivity.class);
				it.putExtra("id", mID);
				startActivityForResult(it, 1);

			}
		}

	};
	private BroadcastReceiver TokenInfoBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Finishes the host activity before opening the user list, so the detail page is
				// not left behind.
				if ("START_USERLISTACTIVITY".equals(action)) {
					getActivity().finish();
					ActivityUtils.startUserListActivity(mContext);
				} else if ("TRANSACTIONCON_SUCCESSFUL".equals(action)) {
					// The message text comes from the sender's TRANSACTION_SUCCESSFUL_MSG extra.
					String msg = intent.getStringExtra("TRANSACTION_SUCCESSFUL_MSG");
					showRemindDialog(getActivity(), msg);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			hideDrawerLayout();
			break;
		// Deletion only happens after the user confirms in the dialog built by deleteCard.
		case R.id.layout_delete_token:// 删除
			deleteCard(getString(R.string.TITLE_ALERT), getString(R.string.MESSAGE_DELETE_TOKEN));

			break;
		default:
			break;
		}
	}

}
