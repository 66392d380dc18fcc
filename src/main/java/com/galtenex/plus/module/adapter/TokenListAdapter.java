/*
 * Binds a list of token cards to rows. Each row is a SlidingDeleteView that wraps the inflated
 * layout and carries a ListViewHolder as its tag. Non-PKI rows show a title, an end time (red when
 * less than five days remain), a serial number and a live OTP view. A background thread checks
 * that the stored seed can produce an OTP, re-encrypting it in the Cards table if the first
 * attempt fails, and then posts the outcome to the UI through the handler. PKI rows only get their
 * title cleared and their OTP view tagged.
 */
package com.galtenex.plus.module.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.bouncycastle.util.encoders.Base64;

import com.galtenex.SWIFTToken.R;
import com.galtenex.library.YESsafeTokenSDK;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.model.bean.FileBean;
import com.galtenex.plus.model.bean.SeedInfoBean;
import com.galtenex.plus.model.bean.TokenCardInfoBean;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.module.activity.main.UserListActivity.ListDataItem;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.UrlHandleUtils;
import com.galtenex.plus.widget.GridOtpView;
import com.galtenex.plus.widget.ListOtpView;
import com.galtenex.plus.widget.SlidingDeleteView;
import com.galtenex.utils.AndroidUtility;

import flexjson.JSONDeserializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import android.text.TextUtils;

public class TokenListAdapter extends BaseAdapter {
	/**
	 * These values double as view-type ids: 0 is returned for PKI rows and 1 for all others, and
	 * getViewTypeCount reports the array's length.
	 */
	public int[] cardsType = { 0, 1 };// PKI,TOKEN
	public UserListActivity userList;
	/**
	 * Parses the endtime string, so it must look like "yyyy-MM-dd HH:mm". Other text makes parse
	 * throw, and the colour and visibility of the end line are then left as they were.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Static, so every adapter instance reads the same list, and the latest constructor or
	 * setTokenList call replaces it for all of them.
	 */
	private static List<ListDataItem> mData;
	/**
	 * Set only when the given context is an Activity; otherwise it stays null.
	 */
	public Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * Results of the background seed check are posted through this handler, and the OTP view is
	 * only touched inside those posted runnables.
	 */
	private Handler mHandler;

	public void setButtonOnClick(ButtonOnClick buttonOnClick) {
		mButtonOnClick = buttonOnClick;
	}

	public static interface ButtonOnClick {
		public void OnButtonOnClick(View v, final int position);
	}

	public ButtonOnClick mButtonOnClick;

	/**
	 * Looks up the row's views once, through the SlidingDeleteView after its content view is set,
	 * so that recycled rows skip findViewById.
	 */
	public static final class ListViewHolder {
		public TextView tv_messagenumber;
		public ListOtpView otpView;
		public TextView title;
		public TextView end;
		public TextView status;
		public TextView sn;
		public ImageView more;
		public boolean isKPI;
		public RelativeLayout layout_banroot;

		ListViewHolder(View view, boolean isPKI, boolean bool) {
			this.otpView = (ListOtpView) view.findViewById(R.id.list_otpview);
			this.title = (TextView) view.findViewById(R.id.ulitemtitle);
			this.end = (TextView) view.findViewById(R.id.ulitemendtime);
			this.status = (TextView) view.findViewById(R.id.ulitemstatus);
			this.sn = (TextView) view.findViewById(R.id.ulitemsn);
			this.tv_messagenumber = (TextView) view
					.findViewById(R.id.tv_messagenumber);
			this.layout_banroot = (RelativeLayout) view
					.findViewById(R.id.layout_banroot);
			this.more = (ImageView) view.findViewById(R.id.more);
			this.isKPI = isPKI;
		}

	}

	public static final class GridViewHolder {
		public boolean isKPI1;
		public boolean boolIM1 = false;
		public RelativeLayout relative1;
		public GridOtpView otpView1;
		public TextView title1;
		public TextView end1;
		public TextView status1;
		public TextView sn1;
		public TextView tv_messagenumber1;

		GridViewHolder(View view1) {
			this.relative1 = (RelativeLayout) view1.findViewById(R.id.relative1);
			this.otpView1 = (GridOtpView) view1.findViewById(R.id.grid_otpview1);
			this.title1 = (TextView) view1.findViewById(R.id.ulitemtitle1);
			this.end1 = (TextView) view1.findViewById(R.id.ulitemendtime1);
			this.status1 = (TextView) view1.findViewById(R.id.ulitemstatus1);
			this.sn1 = (TextView) view1.findViewById(R.id.ulitemsn1);
			this.tv_messagenumber1 = (TextView) view1
					.findViewById(R.id.tv_messagenumber1);
		}

	}

	/**
	 * The list is kept by reference rather than copied, so removeItem changes the caller's list
	 * too.
	 */
	public TokenListAdapter(Context context, List<ListDataItem> data,
			Handler mHandler) {
		if (context instanceof Activity) {
			mContext = (Activity) context;
		}
		mData = data;
		mInflater = LayoutInflater.from(context);
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public void setTokenList(List<ListDataItem> data) {
		this.mData = data;
	}

	/**
	 * Out of range, the position itself is returned boxed as an Integer instead of a ListDataItem.
	 */
	@Override
	public Object getItem(int position) {
		return position < mData.size() ? mData.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * An out-of-range position removes nothing, but the list is still told to refresh.
	 */
	public void removeItem(int position) {
		if (position < mData.size()) {
			mData.remove(position);
		}
		notifyDataSetChanged();
	}

	/**
	 * Only the exact text "pki" marks a PKI row; null, empty or any other value gives type 1.
	 */
	@Override
	public int getItemViewType(int position) {
		String pki = (String) mData.get(position).mapObj.get("pki");
		boolean isPKI = false;
		if (!TextUtils.isEmpty(pki)) {
			if ("pki".equals(pki)) {
				isPKI = true;
			} else {
				isPKI = false;
			}
		} else {
			isPKI = false;
		}
		return isPKI ? cardsType[0] : cardsType[1];
	}

	@Override
	public int getViewTypeCount() {
		return cardsType.length;
	}

	/**
	 * Reuses the given view only if its tag is a ListViewHolder; otherwise a new row is inflated.
	 * It then rebinds every field from the item's map, and the OTP view is filled asynchronously.
	 */
	public SlidingDeleteView getSlidingDeleteView(SlidingDeleteView slideView,
			ListDataItem item, final int position) {
		Map<String, Object> map = item.mapObj;
		boolean isMergeIM = false;
		String tokenSN = (String) map.get("SN");
		String pki = (String) map.get("pki");
		boolean isPKI = false;
		if (!TextUtils.isEmpty(pki)) {
			if ("pki".equals(pki)) {
				isPKI = true;
			} else {
				isPKI = false;
			}
		} else {
			isPKI = false;
		}
		final ListViewHolder holder;
		if (slideView != null && (slideView.getTag() instanceof ListViewHolder)) {
			holder = (ListViewHolder) slideView.getTag();
		} else {
			final View itemView = mInflater.inflate(R.layout.is_item_userlist,
					null);
			// isMergeIM is always false here, so the second argument is always 1.
			slideView = new SlidingDeleteView(mContext,
					isMergeIM ? 2 : 1);
			slideView.setContentView(itemView);

			holder = new ListViewHolder(slideView, isPKI, isMergeIM);
			// mContext must be a UserListActivity, or this cast throws.
			slideView.setOnSlideListener((UserListActivity) mContext);
			slideView.setTag(holder);
		}

		item.slideView = slideView;
		// Closes the slide so that a recycled row opened on another item is shown collapsed.
		item.slideView.shrink();
		map = item.mapObj;

		// The title is cleared first so a recycled row keeps no old title when the otpauth branch
		// sets nothing. The OTP view is tagged with the token the row is bound to, so a late seed
		// check of an earlier token is dropped.
		holder.title.setText("");
		holder.otpView.setTag(map);
		if (!isPKI) {
			String title = ((map.get("cardtitle") == null) ? ""
					: map.get("cardtitle").toString());
			// For a title such as "otpauthA:B|C", the part before "|" is split on ":" and "B" is
			// shown. If there is no colon, the title stays empty.
			if (title!=null&&title.length()>7&&(title.substring(0, 7).toString()).equals("otpauth")) {
				String[] appnameInfo=title.split("\\|");
				    if(appnameInfo[0]!=null){	
				       String[] titleName=appnameInfo[0].split("\\:");
					if(titleName.length>1&&titleName[1]!=null){
						String otpauthtilte=(titleName[1].toString());
						 holder.title.setText(otpauthtilte);
					}
		        }
			}else{
				holder.title.setText(title);
			}
			if (map.get("type") != null) {
				// Type 4 hides the end line. Other types show it and the more icon, and a missing
				// type leaves both as the recycled row had them.
				if ((Integer) map.get("type") == 4) {
					holder.end.setVisibility(View.GONE);
				} else {
					holder.more.setVisibility(View.VISIBLE);
					holder.end.setVisibility(View.VISIBLE);
				}
			}
			String endTime = (String) map.get("endtime");
			if (endTime != null) {
				String end = String.format(mContext
						.getString(R.string.otp_endtime), endTime);
				holder.end.setText(end);
				// 一行显示不下时在冒号后换行
				if (holder.end.getLineCount() > 1) {
					StringBuffer sb = new StringBuffer(end);
					// The break goes right after the first colon. If the text has none, indexOf
					// gives -1 and the newline is inserted at the very start.
					sb.insert(sb.indexOf(":") + 1, "\n");
					holder.end.setText(sb.toString());
					holder.end.setGravity(Gravity.LEFT);
				}
				try {
					if (!TextUtils.isEmpty(endTime)) {
						long timeL = sdf.parse(endTime).getTime();
						// The broadcast is sent every time an expired row is bound, not only once.
						if (System.currentTimeMillis() > timeL) {
							Intent mIntent = new Intent("EXPIRE_TOKEN");
							mContext.sendBroadcast(mIntent);
						}
						// 432000000 ms is 5 × 86,400,000 ms, so a token expiring within 5 days, or
						// already expired, is drawn red.
						if (timeL - System.currentTimeMillis() < 432000000L) {// 过期时间小于五天标红提示
							if (holder.end.getVisibility() == View.GONE) {
								holder.end.setVisibility(View.VISIBLE);
							}
							holder.end.setTextColor(Color.RED);
						} else {
							holder.end.setTextColor(Color.BLACK);
						}
					} else {
						holder.end.setVisibility(View.GONE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (!TextUtils.isEmpty(tokenSN)) {
				holder.sn.setText(tokenSN);
			}
			String algorithm = (String) map.get("algorithm");
			String alg = (String) map.get("otpAlg");
			// "algorithm" sets the base type, and a recognised "otpAlg" overrides it. For example,
			// algorithm "sm" with otpAlg "sm4" gives 3, and neither set gives 0.
			int type = 0;
			if ("sm".equals(algorithm)) {
				type = 1;
			}
			if (alg != null && alg.equals("sm3")) {
				type = 2;
			} else if (alg != null && alg.equals("sm4")) {
				type = 3;
			} else if (alg != null && alg.equals("sm")) {
				type = 1;
			} else if (alg != null && alg.equals("SHA256")) {
				type = 4;
			}
			// Otherwise the OTP view is hidden and the ban layout shown instead, so no OTP is
			// generated for this row.
			if (UserListActivity.getallowRoot(map) || !UrlHandleUtils.getRootAuth()) {
				final Map<String, Object> map1 = map;
				final int type1 = type;
				new Thread(new Runnable() { // 生成动态码的异步线程

							@Override
							public void run() {
								// The seed check may decrypt and rewrite the database, so it runs
								// off the UI thread.
								final boolean hasOtp = isHasOtp(map1);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// The row has been bound to another token meanwhile
										if (holder.otpView.getTag() != map1) {
											return;
										}
										if (hasOtp) {
											holder.otpView.startWrok(map1,
													type1);
											holder.otpView.setVisibility(View.VISIBLE);
										} else {
											holder.otpView.setVisibility(View.INVISIBLE);
										}
									}
								});
							}
						}).start();
				// This runs at once, before the thread's result arrives.
				holder.layout_banroot.setVisibility(View.GONE);
			} else {//判断是否禁止root
				holder.otpView.setVisibility(View.INVISIBLE);
				holder.layout_banroot.setVisibility(View.VISIBLE);
			}

		}
		return slideView;
	}

	/**
	 * 返回是否有生成动态码
	 */
	private Boolean isHasOtp(Map<String, Object> map) {
		// A null map skips all checks and reports true.
		boolean hasotp = true;
		int type = 0;
		String otp = null;
		if (map != null) {
			String algorithm = (String) map.get("algorithm");
			if ("sm".equals(algorithm)) {
				type = 1;
			} else if ("SHA256".equals(algorithm)) {
				type = 4;
			}
			// A non-numeric keyIter makes parseInt throw. The exception is printed and otp stays
			// null, just as if generation had failed.
			try {
				otp = YESsafeTokenSDK
						.generateOTPByEncryptSeed(
								"" + map.get("column4"),
								AndroidUtility.getKey(mContext),
								AndroidUtility.getAndroidId(mContext),
								Integer.parseInt(""
										+ map.get("keyIter")),
								Constants.AES256, "", "TOTP", type, false);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// A failed first attempt re-encrypts the seed, which also replaces column4 in the map,
			// before the retry below.
			if (otp == null) {
				reset(map);
			}
			// This second attempt runs whether or not the first succeeded, and only its result
			// decides hasotp.
			try {
				otp = YESsafeTokenSDK
						.generateOTPByEncryptSeed(
								"" + map.get("column4"),
								AndroidUtility.getKey(mContext),
								AndroidUtility.getAndroidId(mContext),
								Integer.parseInt(""
										+ map.get("keyIter")),
								Constants.AES256, "", "TOTP", type, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (otp == null) {
				hasotp = false;
			}
		}
		return hasotp;
	}

	/**
	 * For the token's own Cards row (column0, its index; tokens may share a serial number), the
	 * seed in column4 is decrypted with the key from OLD_DEFAULT_KEYITER and re-encrypted with the
	 * key from DEFAULT_KEYITER. The result is saved to the database and to the map. Any exception
	 * is printed and ignored, and the old values are left in place.
	 */
	private void reset(Map<String, Object> map) {
		// Without an Activity context nothing is read or written.
		if (mContext != null) {
			SqlcipherDBOp db = SqlcipherDBOp.getInstance(mContext
					.getApplicationContext());
			Cursor cursor = null;
			try {
				db = SqlcipherDBOp.getInstance(mContext.getApplicationContext());
				cursor = db.query("select * from Cards where column0 = ?",
						new String[] { "" + map.get("index") });
				SeedInfoBean seedInfo = new SeedInfoBean();
				// Each row matching the index is re-encrypted and written back under the same
				// column0.
				while (cursor.moveToNext()) {
					String appname = cursor.getString(cursor
							.getColumnIndexOrThrow("column6"));
					FileBean token = new FileBean();
					// Only a column6 value starting with "{" is read as JSON card info; anything
					// else leaves the card info unset.
					if (appname != null && appname.startsWith("{")) {
						TokenCardInfoBean card = new JSONDeserializer<TokenCardInfoBean>()
								.deserialize(appname, TokenCardInfoBean.class);
						seedInfo.setTokenCardInfo(card);
						token.setKeyIter(card.getKeyIter());
					}
					token.setColumn1(cursor.getString(cursor
							.getColumnIndexOrThrow("column1")));
					token.setColumn4(cursor.getString(cursor
							.getColumnIndexOrThrow("column4")));
					token.setColumn5(cursor.getString(cursor
							.getColumnIndexOrThrow("column5")));
					SharedPreferences sharedPrefs = mContext
							.getSharedPreferences("client_preferences",
									Context.MODE_PRIVATE);
					String olddata = sharedPrefs.getString(
							"password_encrpyt", "");
					byte[] oldkey = null;
					// Global.map caches the old key in Base64, keyed by the encrypted seed string.
					// Once a key has been derived for a seed, it is reused instead of being
					// derived again.
					if (Global.map.get(token.getColumn4()) != null)
						oldkey = Base64.decode(Global.map
								.get(token.getColumn4()).toString());
					else {
						oldkey = UrlHandleUtils.getKey(olddata, mContext, ""
								+ UrlHandleUtils.OLD_DEFAULT_KEYITER);
						Global.map.put(token.getColumn4(),
								new String(Base64.encode(oldkey)));
					}
					// The new key comes from the same stored password_encrpyt value, but with
					// DEFAULT_KEYITER in place of OLD_DEFAULT_KEYITER.
					byte[] newkey = UrlHandleUtils.getKey(olddata, mContext, ""
							+ UrlHandleUtils.DEFAULT_KEYITER);
					String newColumn4 = YESsafeTokenSDK.getNewEncryptedSeed(
							oldkey, newkey, token.getColumn4(), 0, false);
					ContentValues values = new ContentValues();
					values.put("column4", newColumn4);
					db.update("Cards", values, "column0=?",
							new String[] { "" + map.get("index") });
					// Updating the map lets isHasOtp retry with the new ciphertext without
					// re-reading the row.
					map.put("column4", newColumn4);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				// Runs even when decryption or the update throws, so the cursor and database are
				// closed on every path.
				if (db != null)
					db.close();
			}
		}

	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		SlidingDeleteView slideView = null;
		// Only a SlidingDeleteView is passed on for reuse. Any other convertView, including null,
		// leads to a freshly inflated row.
		if (convertView instanceof SlidingDeleteView) {
			slideView = (SlidingDeleteView) convertView;
		}
		final ListDataItem item = mData.get(position);
		return getSlidingDeleteView(slideView, item, position);
	}

}
