/*
 * Shows a progress dialog and starts LoadTokensTask on its own thread; AdapterLoadHandler then
 * binds both adapters to tokenItems, closes the dialog and may open the only token. A QR scan
 * result from onActivityResult is checked, its batch count is stored, and it goes to
 * UrlHandleUtils.dealUrl on a worker thread, with messageHandler as the way back. The broadcasts
 * registered in onCreate reload the list, run the expiry scan in removeExpireToken, or show the
 * dialog that reports deleted tokens. messageHandler is the shared hub: row deletes, error codes
 * from reportError and expired-token deletion all arrive there by message code. Static fields such
 * as firstLaunch, inForeground, algorithmType and otpType outlive each instance.
 */
package com.galtenex.plus.module.activity.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.widget.DrawerLayout;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.app.YESsafeTokenConstant;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.model.bean.DealBean;
import com.galtenex.plus.model.bean.FileBean;
import com.galtenex.plus.model.bean.TokenCardInfoBean;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.setting.ListStyleActivity;
import com.galtenex.plus.module.activity.setting.SettingActivity;
import com.galtenex.plus.module.fragment.camara.CaptureActivityPortrait;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.adapter.TokenGridAdapter;
import com.galtenex.plus.module.adapter.TokenListAdapter;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.plus.utils.HandlerErrorImp;
import com.galtenex.plus.utils.UrlHandleUtils;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.plus.widget.SlidingDeleteView;
import com.galtenex.utils.AndroidUtility;
import com.galtenex.vccard.bean.ErrorInfo;
import com.galtenex.vccard.utils.Utility;

import flexjson.JSONDeserializer;
import flexjson.JSONException;
import init.ActivityInitializer;
import listeners.DeleteCancelClickListener;
import listeners.DeleteCancelListener;
import listeners.DeleteConfirmListener;
import listeners.ErrorDialogClickListener;
import listeners.LoadTokensTask;
import listeners.NavigationListener;
import listeners.TokenScrollListener;
import manager.SessionManager;
import server.ServerCtrl;
import server.ServiceHelper;
import strings.StringDecoder;
import views.AlertDismissListener;
import views.AlertHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Token list screen. It shows the stored tokens as a list or a grid, handles QR download results
 * and expired-token cleanup broadcasts, and handles logout. As the SlidingDeleteView.OnDeleteListener, it
 * routes row delete requests through messageHandler.
 */
public class UserListActivity extends BaseActivity implements View.OnClickListener, SlidingDeleteView.OnDeleteListener{
	public boolean initialized = true;
	/**
	 * Built by AdapterLoadHandler and null until the first load finishes, which is why onPause and
	 * onResume check for null.
	 */
	public TokenListAdapter listAdapter = null;
	public TokenGridAdapter gridAdapter = null;
	/**
	 * Set in onStart and onResume and cleared in onPause; isCreate reports it.
	 */
	public boolean visible = false;
	/**
	 * Only checked for null in reportError; no error is reported while it is null.
	 */
	public HandlerErrorImp errorHandler = null;
	public SharedPreferences preferences = null;
	/**
	 * Static, so it outlives the activity. The single-token auto-open after the first load runs
	 * once per process, until logout sets this back to TRUE.
	 */
	public static Boolean firstLaunch = Boolean.TRUE;
	public static boolean isLoginSuccess = false;
	/**
	 * Set in openToken to 1 when the token's "algorithm" is "sm", else 0, and copied into each
	 * DealBean built for a QR download.
	 */
	public static int algorithmType;//1:国密算法，0：非国密算法
	/**
	 * Set from the token's "otpAlg": sm3→2, sm4→3, hmac→0, sm→1, SHA256→4. Any other value gives 1
	 * for algorithm "sm", else 0, as the list's adapters do.
	 */
	public static int otpType;
	
	//每次发送完令牌，相当于点击了一个令牌，将那个令牌选中
	public final BroadcastReceiver expireReceiver = new ExpireTokenReceiver(); 
		//存储的是令牌对应的数据库中的ID
	public static ArrayList expiredTokenIds;
	/**
	 * Rebuilt by removeExpireToken and set to null by message 4 after expired cards are deleted.
	 */
	public static ArrayList expiringTokenIds;
	
	/**
	 * Read in onResume from "list_or_grid"; a missing key gives 1, so the grid is the default.
	 */
	public int ListORGridType; //0:ListMode,1:GridMode
	/**
	 * Shared by both adapters, openSingleToken and onDelete, so a position in either view indexes
	 * into this list.
	 */
	public List<ListDataItem> tokenItems;
	/**
	 * The process-wide ServiceHelper.instance, created lazily in onCreate.
	 */
	public ServiceHelper serviceHelper = null;
	
	public static boolean inForeground = false;//在前台 (set in onResume, cleared in onPause)
	
	/**
	 * At most one dialog is held: showProgress replaces any existing one, and dismissProgress and
	 * DISMISS_PROGRESS_DIALOG set this back to null.
	 */
	public ProgressDialog progressDialog = null;
    /**
     * Parsed from the scanned text and stored under "mult" in Global.sSettings. It is reset to 0
     * when the text lacks "mult", and left unchanged when no part yields a value.
     */
    public int multValue = 0;   //多令牌批量下载数量
	public String scannedResult;//扫描的二维码内容
	/**
	 * Set by openToken from the token's "SN", or "sn" when that is empty, and later passed into
	 * the DealBean of a QR download.
	 */
	public String serialNumber;
	/**
	 * Parses a token's "endtime" to the minute, in the default time zone.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Always this activity; the inner classes and handlers use it as their Context.
	 */
	public UserListActivity context;
	
	public NavigationBar navigationBar;
	// 自定义抽屉布局
	public DrawerLayout drawerLayout;
	public ListView settingListView;
	public ListView tokenListView;
	public GridView tokenGridView;
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread; the
	 * message's content is ignored.
	 */
	public final Handler adapterLoadHandler = new AdapterLoadHandler();
	public final AdapterView.OnItemClickListener settingClickListener = new SettingMenuClickListener();

	/**
	 * Builds an ActivityInitializer and discards the reference, so only its constructor has any
	 * effect.
	 */
	public UserListActivity() {
		new ActivityInitializer();
	}
	
	@Override
	@SuppressLint("UnspecifiedRegisterReceiverFlag")
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("UserListActivity","oncreate_isDownExpireToken");
		// Cleared on every create and set in onActivityResult; message 4 reads it to choose the
		// text of the deletion dialog.
		isDownExpireToken = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.is_activity_userlist);//tab用户列表
		context = this;
		preferences = getSharedPreferences("client_preferences", MODE_PRIVATE);//返回一个SharedPreferences实例，指定名称和操作模式
		errorHandler = new HandlerErrorImp();
	    // Static, so ServiceHelper points at the most recently created list screen.
	    ServiceHelper.activity = this;
	    if(ServiceHelper.instance == null){
	    	 ServiceHelper.instance = new ServiceHelper(); 
	      }
	    serviceHelper = ServiceHelper.instance;
	      		
		/****初始化标题栏****/
		navigationBar = (NavigationBar) findViewById(R.id.layout_navigation);
		navigationBar.setBarTitle(getResources().getString(R.string.TITLE_TOKEN_LIST));
		NavigationListener listener = new NavigationListener(this);
		navigationBar.setNavigationBarListener(listener);
		
		//注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galtenex.vccard.UserDataChange");
		intentFilter.addAction("EXPIRE_TOKEN");
		intentFilter.addAction("SEND_OTP_SUCCESSFULLY");
	    intentFilter.addAction("EXPIRETOKEN_USERLIST_SHOW_USERLISTDELDIALOG");
	    // RECEIVER_NOT_EXPORTED limits delivery to this app and the system; each broadcast this
	    // class sends also sets its own package.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
	      // As of Android 14, the registerReceiver API changed to include a flag param: RECEIVER_EXPORTED
	      // or RECEIVER_NOT_EXPORTED
	      registerReceiver(
	          this.expireReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
	    } else {
	      registerReceiver(this.expireReceiver, intentFilter);
	    }
	  
	    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    drawerLayout.setOnClickListener(this);
	    
	    RelativeLayout logoutLayout = (RelativeLayout)findViewById(R.id.logout_layout);
	    logoutLayout.setOnClickListener(this);
	    
	    settingListView = (ListView) findViewById(R.id.lv_settting);
	    
	    // Menu labels for the drawer. show_list_style "1" offers both entries, and any other value
	    // offers only settings; SettingMenuClickListener matches by text, so it works with either
	    // adapter.
	    ArrayAdapter<String> listMenuAdapter = new ArrayAdapter<String>(context, R.layout.is_item_listview, R.id.tv_items, new String[]{getResources().getString(R.string.TITLE_LIST_STYLE),getResources().getString(R.string.TITLE_SETTING)});
	    ArrayAdapter<String> listMenuAdapter2 = new ArrayAdapter<String>(context, R.layout.is_item_listview, R.id.tv_items, new String[]{getResources().getString(R.string.TITLE_SETTING)});
	    if("1".equals(getString(R.string.show_list_style))) {
	    	settingListView.setAdapter(listMenuAdapter);
	    }else {
	    	settingListView.setAdapter(listMenuAdapter2);
	    }
	    settingListView.setOnItemClickListener(settingClickListener);
	    
	    /*****页面元素监听处理****/
	    tokenListView=(ListView)findViewById(R.id.userlist);
	    tokenGridView=(GridView)findViewById(R.id.usergrid);
	    
	    tokenGridView.setOnItemClickListener(new GridItemClickListener(this));
	    tokenListView.setOnItemClickListener(new ListItemClickListener(this));
	    tokenListView.setOnScrollListener(new TokenScrollListener());
		// Shown before the load thread starts, and closed again by AdapterLoadHandler when the
		// adapters are bound.
		showProgress(R.string.waiting);	
		Thread loadListThread = new Thread(new LoadTokensTask(this));
		loadListThread.start();
	    Log.e("LOGTAG_APP_OPEN_SLOW","startTokenInfo end");
	    // Announces the finished login to receivers inside this package only.
	    Intent loginSuccessIntent = new Intent("com.galtenex.vccard.LoginSuccessAction");
	    loginSuccessIntent.setPackage(getPackageName());
	    sendBroadcast(loginSuccessIntent);
	}

	/**
	 * Called by AdapterLoadHandler once LoadTokensTask has filled tokenItems. Auto-open happens only
	 * if it holds exactly one item.
	 */
	private void openSingleToken() {
		if (firstLaunch) {
			firstLaunch = Boolean.FALSE;
			if (tokenItems != null && tokenItems.size() == 1) {
				//只有一张卡时才自动进入
				ListDataItem item = tokenItems.get(tokenItems.size()-1);
				openToken(item.mapObj);
			}
		}
	}

	/**
	 * Opens the token's detail screen: the single-token auto-open and a click on a row
	 * (ListItemClickListener, GridItemClickListener).
	 */
	public final void openToken(HashMap tokenInfo) {
				// Enterprise builds never open a token from here; every step below runs only
				// outside that mode.
				if (!ServerCtrl.isEnterprise()) {
					String type = (String) tokenInfo.get("algorithm");
					String otpAlg = (String) tokenInfo.get("otpAlg");
					// The default from "algorithm", which a known "otpAlg" value then overrides.
					otpType = "sm".equals(type) ? 1 : 0;
					if (otpAlg != null && otpAlg.equals("sm3")) {
						otpType = 2;
					} else if (otpAlg != null && otpAlg.equals("sm4")) {
						otpType = 3;
					} else if (otpAlg != null && otpAlg.equals("hmac")) {
						otpType = 0;
					} else if (otpAlg != null && otpAlg.equals("sm")) {
						otpType = 1;
					} else if (otpAlg != null && otpAlg.equals("SHA256")) {
						otpType = 4;
					} 
					if ("sm".equals(type)) {
						algorithmType = 1;
					} else {
						algorithmType = 0;
					}
					// "index" is the token's database ID and is passed on as a string.
					int index = (Integer) tokenInfo.get("index");
					serialNumber = (String) tokenInfo.get("SN");
					if (TextUtils.isEmpty(serialNumber))
						serialNumber = (String) tokenInfo.get("sn");

					Integer otpMode = (Integer) tokenInfo.get("type");
					String endTime = (String) tokenInfo.get("endtime");
					// An empty endtime (no expiry stored, see LoadTokensTask) never expires. If a
					// set endtime does not parse, this stays 0 and the token is treated as expired,
					// so it is not opened.
					long endTimeLong = 0;
					try {
						endTimeLong = TextUtils.isEmpty(endTime) ? Long.MAX_VALUE : dateFormat.parse(endTime).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
					// A token past its end time is not opened, and no message is shown.
					if (currentTimeMillis < endTimeLong) {
						// Modes 1, 2, 3, 7 and 5 open the same screen with the same arguments. Any
						// other mode, such as 4, 6 or 8 from mapOtpTypeCode, opens nothing.
						switch (otpMode) {
						case 1:
						case 2:
						case 3:
						case 7:
							ActivityUtils.startTokenInfoActivity(context, index + "",
									endTime, true, otpMode
											+ "", tokenInfo,
									algorithmType, otpType);
							break;
						case 5:
							ActivityUtils.startTokenInfoActivity(context, index + "", endTime,
									true, otpMode + "", tokenInfo,
									algorithmType, otpType);
							break;
						}
					}
				}
	}
	
	/**
	 * Drawer menu handler. It chooses the screen by comparing the tapped row's text with the two
	 * title strings, and closes the drawer first.
	 */
	private final class SettingMenuClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			View v = parent.getChildAt(position);
			String titles = ((TextView) v.findViewById(R.id.tv_items)).getText().toString();
			if (titles.equals(getResources().getString(R.string.TITLE_LIST_STYLE))) {
				drawerLayout.closeDrawers();
				context.startActivity(new Intent(context,ListStyleActivity.class));
			} else if (titles.equals(getResources().getString(R.string.TITLE_SETTING))) {
				drawerLayout.closeDrawers();
				context.startActivity(new Intent(context,SettingActivity.class));
			}
		}

	}

	/**
	 * Request code 1 is the QR scanner result; request code 11 checks the network before that
	 * scanner is started.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("UserListActivity", "onActivityReslut_isDownExpireToken");
		// Set for every result, so a later expiry dialog shows the download text instead of the
		// count.
		isDownExpireToken=true;
		switch (requestCode) {
		case 1:
			if (resultCode==RESULT_OK) {
				try {
					// A null data or bundle throws here, and the catch at the end of this block
					// swallows it.
					Bundle bundle = data.getExtras();
					scannedResult = bundle.getString("rawresult");
					SharedPreferences mSharedPreferences = Global.sSettings;
				     	if (!"".equals(scannedResult)) {
								String[] needToAuthenticationServerIp = scannedResult.split(":");
						    	String ipHead="";
						    	String ipPort="";
						    	if (needToAuthenticationServerIp.length>1) {
						    		ipHead=needToAuthenticationServerIp[0].toString();
								   String[] endHead=needToAuthenticationServerIp[1].split("\\/");
								   if (endHead.length>2) {
									   ipHead=ipHead+"://"+endHead[2].toString();
								   } else {
									   ipHead="";
								   }
								   if (needToAuthenticationServerIp.length>2) {
									   String[] endPort=needToAuthenticationServerIp[2].split("\\/");
									   if (endPort.length>1) {
										   ipPort=endPort[0];
									   }
								   }
						    	}
						    	
						    	
								Log.e("UserListActivity",
										"ip: " + ipHead.toString()
												+ " port: "
												+ ipPort.toString());
						}
					
					//批量添加令牌
					if(TextUtils.isEmpty(scannedResult)) {
						return ;
					}
					// A code holding "siteid=", "sitename=" and "download?" is rejected: the
					// FORMATTER_ERROR ErrorInfo goes to messageHandler by its code.
					if (scannedResult.contains("siteid=") && scannedResult.contains("sitename=") && scannedResult.contains("download?")) {
						
					        Exception ex = new Exception("not a download QR code");
							 reportError(ex, "onActivityResult", YESsafeTokenConstant.FORMATTER_ERROR);
							 dismissProgress();
							 return;
							
						}else{		
					// Takes the first "&"-separated part holding both "mult" and "=". For
					// "x?mult=3&y=1" the part "x?mult=3" splits to "3", so multValue becomes 3. A
					// value that is not a number throws, the catch below swallows it, and no
					// download starts.
					if(scannedResult.contains("mult")){
						String[] scannedResults=scannedResult.split("&");
						if (scannedResults!=null&&scannedResults.length>0){
							for(int i=0;i<scannedResults.length;i++){
								String multi=scannedResults[i].toString();
								if(multi.contains("mult")&&multi.contains("=")){
                                	String[] str=multi.split("=");
                                	if(str.length>1){
                                		multValue=Integer.parseInt(str[1].toString());
                                		break;
                                	}
								}									
							}
                             
						}
					}	else{
						multValue=0;
						}
						// commit writes synchronously, so the count is stored before the download
						// thread starts.
						SharedPreferences.Editor editor1 = mSharedPreferences.edit();
						editor1.putInt("mult", multValue);
		        		editor1.commit();
						DealBean deal= new DealBean();
						deal.setUrl(scannedResult);
					       
						   deal.setTokenBean(new FileBean());
						   // Results and errors from dealUrl come back through messageHandler and
						   // errorHandler to this activity.
						   deal.setHandler(messageHandler);
						   deal.setHandlerErrorImp(errorHandler);
						   deal.setActivity(this);

						   deal.setPublicKey(null);
						   deal.setSn(serialNumber);
						   deal.setUserid("");
						   deal.setPd(progressDialog);	
						   deal.setAction("");
						   deal.setMult(multValue);
						   deal.setAlgorithmType(algorithmType);
						   deal.setOtpType(otpType);
						   showProgress(R.string.add_token);
						   // dealUrl runs off the UI thread; its result is handled back on
						   // messageHandler's thread.
						   new Thread(new Runnable() {
						    @Override
						    public void run() {
						      try {
						        final String result = UrlHandleUtils.dealUrl(deal, null, UrlHandleUtils.TYPE_QR, false);
						        messageHandler.post(new Runnable() {
						          public void run() {
						            // Only an empty result closes the progress dialog here; any
						            // other outcome leaves that to the messages dealUrl sends.
						            if (TextUtils.isEmpty(result)) {
						              dismissProgress();
						            }
						          }
						        });
						      } catch (Exception e) {
						        e.printStackTrace();
						      }
						    }

						  }).start();
				}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 11:
			/* 判断网络类型 */
			ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// With a usable network the scanner starts under request code 1, which the case above
			// handles.
			if (null!=networkInfo&&networkInfo.isAvailable()) {
				Intent intent=new Intent();
				intent.setClass(this, CaptureActivityPortrait.class);
				startActivityForResult(intent, 1);
			}else {
				// AlertHelper is a shared static. A dialog it still shows is dismissed before a
				// new one replaces it, so only one network alert is visible at a time.
				if (AlertHelper.instance == null) {
					AlertHelper.instance = new AlertHelper();
				}
				AlertHelper alertHelper = AlertHelper.instance;
				alertHelper.builder = new AlertDialog.Builder(context);
				if (alertHelper.dialog != null && alertHelper.dialog.isShowing()) {
					alertHelper.dialog.dismiss();
				}
				alertHelper.builder.setTitle(R.string.TITLE_ALERT);
				alertHelper.builder.setMessage(R.string.coninternet);
				// A null listener means OK only closes the dialog.
				alertHelper.builder.setPositiveButton(R.string.BUTTON_OK, null);
				alertHelper.dialog = alertHelper.builder.create();
				alertHelper.dialog.setOnDismissListener(new AlertDismissListener(alertHelper));
				if (!alertHelper.dialog.isShowing()) {
					alertHelper.dialog.show();
				}
			}
			
		}
	    super.onActivityResult(requestCode, resultCode, data);
	 }

	
	
	/**
	 * Pairs with the registration in onCreate; the receiver stays active until the activity is
	 * destroyed.
	 */
	public final void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.expireReceiver);//断开广播接收器
	}
	
	/**
	 * Clearing visible stops the rows' OTP refresh, as isCreate reports it, and clearing
	 * inForeground makes EXPIRE_TOKEN broadcasts be ignored.
	 */
	public final void onPause() {
		super.onPause();
		
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}

		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
		visible = false;
		inForeground = false;
	}
	
	/**
	 * 当activity对用户可见的时候调用
	 */
	public final void onResume() {
		super.onResume();
		visible = true;
		inForeground = true;
		//handle list style
	    SharedPreferences pref = getSharedPreferences("client_preferences", MODE_PRIVATE);
	    this.ListORGridType = pref.getInt("list_or_grid", 1);
	    
	    // 0 shows the list; any other value shows the grid, and the hidden view is GONE.
	    if(this.ListORGridType==0){
	    	this.tokenListView.setVisibility(View.VISIBLE);
	    	this.tokenGridView.setVisibility(View.GONE);
	    	
	    	this.tokenListView.requestFocus();
	    }else{
	    	this.tokenGridView.setVisibility(View.VISIBLE);
	    	this.tokenListView.setVisibility(View.GONE);
	    	
	    	this.tokenGridView.requestFocus();
	    }

		//Resume adapter
		if(listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	public final void onStart() {
		super.onStart();
		Log.e("UserListActivity","onStart_isDownExpire");
		// Set here as well as in onResume, so isCreate is already true before the screen is
		// resumed.
		visible = true;
		// With no mSysPwd (the login session), every start sends the user back to login.
		if(TextLoginActivity.mSysPwd==null) {
			ActivityUtils.startLogin(this);
		}else {
			Log.e("UserListActivity", "onStart:removeExpireToken");
		}
	}
	
	/**
	 * Each message rebuilds both adapters over the same tokenItems, then closes the progress
	 * dialog and tries the single-token auto-open.
	 */
	private final class AdapterLoadHandler extends Handler {
		public void handleMessage(Message msg) {
			listAdapter = new TokenListAdapter(context, tokenItems, messageHandler);
			gridAdapter = new TokenGridAdapter(context, tokenItems, messageHandler);
			tokenListView.setAdapter(listAdapter);
			tokenGridView.setAdapter(gridAdapter);
			dismissProgress();
			openSingleToken();
		}

	}
	
	/**
	 * Ends the session like logout, except that firstLaunch is not reset, so no auto-open follows
	 * the next login.
	 */
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		isLoginSuccess = false;
		inForeground=false;
		SessionManager.getInstance();
		SessionManager.clear();
		ActivityUtils.startLogin(context);
	}
	
	/**
	 * Maps a type string to a mode number. A string with the decoded prefix gives 5, and "10",
	 * "20", "30", "40", "60" and "61" give 1, 2, 3, 4, 6 and 8; anything else, null included,
	 * gives 7. For example, "20" gives 2 and "99" gives 7.
	 */
	public static int mapOtpTypeCode(String otpTypeStr) {
		int otpTypeReq = 7;
		if (otpTypeStr != null && otpTypeStr.startsWith(StringDecoder.decode(509))) {
			return 5;
		} else if ("10".equals(otpTypeStr)) {
			return 1;
		} else if ("20".equals(otpTypeStr)) {
			return 2;
		} else if ("30".equals(otpTypeStr)) {
			return 3;
		} else if ("40".equals(otpTypeStr)) {
			return 4;
		} else if ("60".equals(otpTypeStr)) {
			return 6;
		} else if ("61".equals(otpTypeStr)) {
			return 8;
		} else {
			return otpTypeReq;
		}
	}

	/**
	 * Turns a row position into the token's stored "index". If that lookup or cast fails, the
	 * position itself is used. The message carries the index in arg1 and the position in arg2 to
	 * confirmDeleteToken.
	 */
	@Override
	public final void onDelete(int position) {
		int index;
		try {
			index = (Integer) tokenItems.get(position).mapObj.get("index");
		} catch (Exception e) {
			e.printStackTrace();
			index = position;
		}
		messageHandler.sendMessage(messageHandler.obtainMessage(1, index, position));
	}

	/**
	 * Runs on the main thread from the EXPIRE_TOKEN broadcast. It reads every card, sorts its ID
	 * into expired or expiring, and posts message 4 or 5 100 ms later.
	 */
	private void removeExpireToken() {
		Message msg;
		SqlcipherDBOp db=null;
		Cursor cursor = null;
		try{
			db = SqlcipherDBOp.getInstance((Context)this);
			cursor = db.query("select * from Cards" , null);
			expiredTokenIds = new ArrayList();
			expiringTokenIds = new ArrayList();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Column 1 holds either a JSON token or a legacy row; legacy rows keep a
					// millisecond expiry string in column 8.
					String tokenStr = cursor.getString(1);
					if (tokenStr!=null&&tokenStr.startsWith("{")) {
						// A JSONException from here ends the whole scan in the catch below, so no
						// message is posted.
						TokenCardInfoBean token = parseTokenJson(tokenStr);
						Object expireDate2 = null;//接口中没有返回到期时间
						// No expiry means the card never counts as expired or expiring.
						long endTimeLong = expireDate2 == null ? Long.MAX_VALUE : Long.parseLong((String) expireDate2);
						long now = Calendar.getInstance().getTimeInMillis();
						int cardIndex = cursor.getInt(0);

						if (now >= endTimeLong) {
							expiredTokenIds.add(cardIndex);
						}
						// 432000000 ms is five days. With Long.MAX_VALUE the difference stays
						// large, so cards with no expiry never count as expiring.
						boolean isExpiredSoon = (endTimeLong - now < 432000000L);
						if (now < endTimeLong && isExpiredSoon) {
							expiringTokenIds.add(cardIndex);
						}
					}else{
						String expireDate2 = cursor.getString(8);
						long now = Calendar.getInstance().getTimeInMillis();
						int cardIndex = cursor.getInt(0);
						// An empty expiry string means the legacy card never expires.
						if (!"".equals(expireDate2) && now >= Long.parseLong(expireDate2)) {
							expiredTokenIds.add(cardIndex);
						}
					}
				}
			}

			/*检查*/
			int expired = expiredTokenIds.size();
			if (expired >= 1) {// 一个或多个过期令牌
				Log.e("UserListActivity", "removeExpireToken list sendMessageDelayed");
				msg = messageHandler.obtainMessage(4);
				messageHandler.sendMessageDelayed(msg, 100);
			}
			
			// Message 5 does nothing in messageHandler, so the expiring list currently has no
			// visible effect.
			if(expiringTokenIds.size() < 1) {//即将过期
				
			}else {
				Log.e("UserListActivity", "removeExpireToken expiringList sendMessageDelayed");
				msg = messageHandler.obtainMessage(5);
				messageHandler.sendMessageDelayed(msg, 100);
			}
		}catch(Exception e){
			e.printStackTrace();
			reportError(e, "removeExpireToken", 100011);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Only a hint to the runtime; the cursor and database are already closed by this point.
		System.gc();
	}
	
/**
 * Created on the main thread, so every case runs on the UI thread. Row deletes, error codes,
 * dialogs and expired-card deletion are all dispatched by msg.what.
 */
public final Handler messageHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ErrorInfo errorInfo = null;
			
			switch(msg.what) {
				case -1:
				case 100:
                    dismissProgress();
					break;
				// From onDelete: arg1 is the token's database index, and arg2 its position in the
				// list.
				case 1:
					int deletePosition;
					int listViewPosition;
					deletePosition = msg.arg1;
					listViewPosition = msg.arg2;
					confirmDeleteToken(deletePosition, listViewPosition);
					break;
				case Constants.DISMISS_PROGRESS_DIALOG:
					if(progressDialog!=null && progressDialog.isShowing()){
						progressDialog.dismiss();
						progressDialog= null;
					}
					break;
				case 2:
					break;
				// msg.obj must be non-null here, since its text becomes the toast.
				case 3:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				// Deletes the expired cards found by removeExpireToken, then broadcasts the
				// message that ExpireTokenReceiver shows in a dialog.
				case 4:// 一个或多个过期令牌
					Log.e("UserListActivity", "mHandler: showDialog(DELETE_CARD, new Bundle());");
					if(null!=expiredTokenIds) {
						new Bundle();
						Log.e("UserListActivity", "showUserListDialog");
						if (expiredTokenIds != null) {
							Log.e("UserListActivity", "onCreateDialog DELETE_CARD");
							String showMsg = String.format(context.getApplicationContext().getResources()
									.getString(R.string.delete_card), expiredTokenIds.size());
							String delMsg;
							SqlcipherDBOp db = null;
							Cursor cursor = null;
							int i = 0;
							try {
								if (expiredTokenIds != null && expiredTokenIds.size() > 0) {
									db = SqlcipherDBOp.getInstance(getApplicationContext());
									if (db != null) {
										// toSqlIdList turns the IDs into a quoted IN list, such as
										// "('3','7')".
										cursor = db.query("select * from Cards where column0 in "
												+ toSqlIdList(expiredTokenIds), null);
										while (cursor != null && cursor.moveToNext()) {
											// Deletes one ID per row found, taking IDs in list
											// order rather than from the row.
											db.delete("Cards", "column0 ='" + expiredTokenIds.get(i) + "'", null);
											// Sends the UserDataChange broadcast once for each
											// deleted card.
											notifyUserDataChanged();
											removeDialog(1);
											AndroidUtility.writelog(context, "Card_Delete|Card_Delete|"
													+ toSqlIdList(expiredTokenIds)
													+ Utility.TIME_SECODE.format(new Date()));
											i++;
										}
									}
									// Set to null so that message 4 does nothing until the next
									// scan.
									expiredTokenIds = null;
									expiringTokenIds = null;
								}
							} catch (Exception e) {
								reportError(e, "removeExpireToken", 100011);
							} finally {
								if (cursor != null) {
									cursor.close();
								}
								if (db != null) {
									db.close();
								}
							}
							// After any onActivityResult the download notice is shown; otherwise
							// the text gives the number of deleted cards.
							if (isDownExpireToken) {
								delMsg=getResources().getString(R.string.expire_token_download);
							}else{
								delMsg=showMsg;
							}
							// The broadcast is sent even if the deletion failed, so the dialog
							// still appears.
							Intent intent = new Intent("EXPIRETOKEN_USERLIST_SHOW_USERLISTDELDIALOG");
							intent.setPackage(getPackageName());
							intent.putExtra("EXPIRETOKEM_DEL_MSG", delMsg);
							sendBroadcast(intent);
						}else {
							Log.e("UserListActivitylglglglg+++", "onCreateDialog default");
						}
					}
					break;
				case 5://即将过期
					break;
				case 101:
					dismissProgress();
					String errorMsg = msg.obj.toString();
					  new AlertDialog.Builder(context)
					    .setTitle(R.string.TITLE_ALERT)
					    .setMessage(errorMsg)
					    .setPositiveButton(R.string.BUTTON_OK, null)
					    .create()
					    .show();
					break;
				case 102:
				case 103:
					dismissProgress();
					 
					// msg.obj must be a HashMap; the message text is read from it under a decoded
					// key, and the map also goes to ErrorDialogClickListener.
					HashMap dataMap=(HashMap) msg.obj;
					String dialogTitle = getString(R.string.TITLE_ALERT);
					String dialogMessage = "";
					dialogMessage = dataMap.get(StringDecoder.decode(370))+"";
		    	  AlertDialog.Builder dialog=new AlertDialog.Builder(context);
		    	  if(dialogTitle != null && dialogTitle.length() > 0){
		    		  dialog.setTitle(dialogTitle);
		    	  }
		    	  if(dialogMessage!=null) {
		    		  dialog.setMessage(dialogMessage);
		    	  }
		    	  dialog.setPositiveButton(getResources().getString(R.string.BUTTON_OK), new ErrorDialogClickListener(UserListActivity.this, dataMap));
		    	  dialog.setCancelable(true);
		    	  dialog.show();
		    	  break;
			// Every ErrorInfo is written to the local log. Source "onActivityResult1" shows
			// dialog 7; any other source shows dialog 6.
			case 100010:
				// 写本地log日志
				if (msg.obj instanceof ErrorInfo) {
					AndroidUtility.writelog(context, ((ErrorInfo) msg.obj).toString());
				}
				if (msg.obj instanceof ErrorInfo) {
					if ("onActivityResult1".equals(((ErrorInfo) msg.obj).getMethod())) {
						Bundle bundle = new Bundle();
						showDialog(7, bundle);
					} else {
						Bundle bundle = new Bundle();
						showDialog(6, bundle);
					}
				}
				break;
			// Only an ErrorInfo obj produces a toast; anything else is ignored.
			case YESsafeTokenConstant.CREATEUSER_ERROR:
				// 用于弹出异常信息的提示
				if (msg != null) {
					if (msg.obj instanceof ErrorInfo) {
						errorInfo = (ErrorInfo) msg.obj;
					} else {
						break;
					}
				} else {
					break;
				}
				if (errorInfo != null) {
					Toast.makeText(context, errorInfo.getErrorInfo(), Toast.LENGTH_LONG).show();

				}
				break;
			case YESsafeTokenConstant.TOKEN_NULL_ERROR:
				// 用于弹出异常信息的提示
				if (msg != null) {
					if (msg.obj instanceof ErrorInfo) {
						errorInfo = (ErrorInfo) msg.obj;
					} else {
						break;
					}
				} else {
					break;
				}
				if (errorInfo != null) {
					Toast.makeText(context, errorInfo.getErrorInfo(), Toast.LENGTH_LONG).show();

				}
				break;
			// Written to the local log with the DB_ERROR string; the last argument is true.
			case YESsafeTokenConstant.DB_ERROR:
				AndroidUtility.writeLog(context, msg, R.string.DB_ERROR, true);
				break;
			case 12:
				// Anything other than ErrorInfo returns without logging.
				if (!(msg.obj instanceof ErrorInfo)) {
					return;
				}
				errorInfo = (ErrorInfo) msg.obj;
				if (null != errorInfo) {
					AndroidUtility.writelog(context, errorInfo.toString());
				} else {
					// 写本地log日志，有弹出框
					AndroidUtility.writeLog(context, msg, R.string.DB_ERROR, true);
				}
				break;
			default:
			
			}
		}
	};
	
	/**
	 * 令牌删除确认
	 */
	private void confirmDeleteToken(Integer deletePosition, Integer listViewPosition) {
		// The confirm listener gets both the database index and the list position. Cancel by
		// button and cancel by back or outside touch use separate listeners.
		DeleteConfirmListener deleteListener = new DeleteConfirmListener(this, deletePosition, listViewPosition);
		DeleteCancelClickListener cancelListener = new DeleteCancelClickListener(this);
		DeleteCancelListener cancelListenerF = new DeleteCancelListener(this);

		String title = context.getResources().getString(R.string.TITLE_ALERT);
		String message = context.getResources().getString(R.string.MESSAGE_DELETE_TOKEN);
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		if (title != null && title.length() > 0) {
			dialog.setTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		dialog.setPositiveButton(context.getResources().getString(R.string.BUTTON_OK), deleteListener);
		dialog.setNegativeButton(context.getResources().getString(R.string.BUTTON_CANCEL), cancelListener);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(cancelListenerF);
		dialog.show();
	}
	
	/**
	 * Builds a quoted SQL IN list. For [3, 7], deepToString gives "[3, 7]", the brackets are
	 * stripped to "3, 7", the separators become "3','7", and the result is "('3','7')". An empty
	 * list gives "('')".
	 */
	public static String toSqlIdList(List<Integer> ids) {
		String retStr = "";
		String inputStr = Arrays.deepToString(ids.toArray());
		retStr = inputStr.substring(1, inputStr.length() - 1);
		retStr = retStr.replace(", ", "','");
		return "('" + retStr + "')";
	}
	/**
	 * One row of the token list: the token's values (LoadTokensTask) and the row view the list
	 * adapter bound to it.
	 */
	public final class ListDataItem {
		/**
		 * Keys read in this class: "index", "SN" or "sn", "type", "endtime", "algorithm", "otpAlg"
		 * and "jailbreak".
		 */
		public HashMap<String, Object> mapObj;
		public SlidingDeleteView slideView;
	}

	/**
	 * Kind of the card stored before an otpauth token is added (UrlHandleUtils).
	 */
	public enum CardType {
		DBS_CARD, VIRTUAL_CARD
	}

	/**
	 * The handler the OTP views of the rows post their updates to.
	 */
	public Handler getHandle() {
		return messageHandler;
	}

	/**
	 * True while the screen is shown (onStart/onResume to onPause); the OTP views of the rows
	 * refresh only then.
	 */
	public boolean isCreate() {
		return visible;
	}

	/**
	 * True when the token's "jailbreak" flag is "1": its code may show on a rooted device. Without
	 * the flag the adapters' root check applies.
	 */
	public static boolean getallowRoot(Map map) {
		return "1".equals(map.get("jailbreak"));
	}

	/**
	 * Prints and rethrows a JSONException, so callers must handle it.
	 */
	public static TokenCardInfoBean parseTokenJson(String jsonStr) {
		TokenCardInfoBean token = new TokenCardInfoBean();
		try {
			JSONDeserializer<TokenCardInfoBean> json = new JSONDeserializer<TokenCardInfoBean>();
			token = json.deserialize(jsonStr, TokenCardInfoBean.class);
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return token;
	}
	
	/**
	 * Handles only the four actions registered in onCreate. The first branch reloads tokens on the
	 * UI thread, and only while mSysPwd is set.
	 */
	private final class ExpireTokenReceiver extends BroadcastReceiver {
	    /**
	     * Runs on the main thread. Actions other than the four registered ones are not handled.
	     */
	    public final void onReceive(Context context, Intent intent) {
	      if (intent != null) {
	        String action = intent.getAction();
	        String delMsg;
				if (StringDecoder.decode(376).equals(action)) {
						if (TextLoginActivity.mSysPwd != null) {
							runOnUiThread(new Runnable() {
								public void run() {
					  				showProgress(R.string.waiting);
									new Thread(new LoadTokensTask(UserListActivity.this)).start();
								}
							});
						}
	        } else if ("EXPIRE_TOKEN".equals(action) && inForeground) {
	            removeExpireToken();
	        } else if ("SEND_OTP_SUCCESSFULLY".equals(action)) {
	          // A missing position or id defaults to 0.
	          int position = intent.getIntExtra("position", 0);
	          long id = intent.getLongExtra("id", 0L);
	 
	          // The list view gets a click in every mode; in list mode it then gets a second
	          // click, and otherwise the grid gets one.
	          tokenListView.performItemClick(tokenListView, position, id);
	          SharedPreferences sharedPreferences = getSharedPreferences("client_preferences", MODE_PRIVATE);
	          if (sharedPreferences.getInt("list_or_grid", 1) == 0)
	          {
	            tokenListView.performItemClick(tokenListView, position, id);
	          }
	          else
	          {
	            tokenGridView.performItemClick(tokenGridView, position, id);
	          }
	        }
	        else if ("EXPIRETOKEN_USERLIST_SHOW_USERLISTDELDIALOG".equals(action)) {
	        	// Sent by message 4; the dialog can't be cancelled and closes only through OK.
	        	delMsg = intent.getStringExtra("EXPIRETOKEM_DEL_MSG");
								Log.e("UserListActivity", "sendbroast_isDownExpireToken");

								if (delMsg != null) {
									new AlertDialog.Builder(UserListActivity.this.context)
											.setTitle(R.string.TITLE_ALERT)
											.setMessage(delMsg)
											.setPositiveButton(
													R.string.BUTTON_OK,
													new AlertOkClickListener())
											.setCancelable(false).show();
								}
	          
	          
	        }
	      }
	    }
	  }
	
	/**
	 * Replaces any existing dialog with a new one. It can't be cancelled by a touch outside,
	 * though the back key can still cancel it, since setCancelable isn't called.
	 */
	public final void showProgress(int res) {
		if (progressDialog==null) {
			progressDialog = new ProgressDialog(this);
		}else {
			progressDialog.dismiss();
			progressDialog=null;
			progressDialog = new ProgressDialog(this);
			
		}
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(null);
		progressDialog.setMessage(this.getResources().getString(res));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/**
	 * Only a dialog that is showing is released; one that exists but is hidden stays referenced
	 * until showProgress replaces it.
	 */
	public final void dismissProgress() {
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	/**
	 * Sends the ErrorInfo back with what = its code, so messageHandler chooses the handling
	 * by code. Does nothing if either handler is null or no message is built.
	 */
	public final void reportError(Exception ex, String source, int where) {
		if ((this.messageHandler == null) || (this.errorHandler == null)) {
			return;
		}
		// createMessage builds the ErrorInfo message, and its code is then sent again as msg.what.
		Message msg = HandlerErrorImp.createMessage(this.messageHandler, YESsafeTokenConstant.createExceptionInfo(ex, source, where));
		if (msg == null) {
			return;
		}
		Object info = msg.obj;
		if ((info != null) && ((info instanceof ErrorInfo))) {
			ErrorInfo errorInfo = (ErrorInfo) info;
			if (errorInfo != null)
				this.messageHandler.sendMessage(this.messageHandler.obtainMessage(errorInfo.getCode(), errorInfo));
		}
	}
	
	  
    /**
     * This action is one of the four the receiver in this class is registered for, and the
     * broadcast is limited to this package.
     */
    public final void notifyUserDataChanged(){
		Intent intent=new Intent("com.galtenex.vccard.UserDataChange");
		intent.setPackage(this.getPackageName());
		this.sendBroadcast(intent);
    }

	
	/**
	 * Only the logout row is handled, and clicks on the drawer itself do nothing. Logout ends the
	 * session and resets firstLaunch, so the next load may auto-open a single token again.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.logout_layout:		
			isLoginSuccess = false;
			inForeground=false;
			firstLaunch = Boolean.TRUE;
			SessionManager.getInstance();
			SessionManager.clear();
			ActivityUtils.startLogin(context);
			break;
		}
	}
}
