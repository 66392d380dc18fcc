package listeners;

import android.database.Cursor;
import android.text.TextUtils;

import com.galtenex.plus.app.YESsafeTokenConstant;
import com.galtenex.plus.model.bean.TokenCardInfoBean;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.UrlHandleUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the stored tokens (table Cards) into the token list's items off the UI thread, then messages
 * the screen's adapterLoadHandler, which binds them; the list is set and the message sent even when
 * reading fails (the failure goes to reportError). Each item's map holds what the adapters, the OTP
 * views and the detail screen read: "index" (column0), "column1".."column9" as stored, "SN", "cardtitle"
 * (column6, or the title of a JSON column6), "type" (mapOtpTypeCode of column5), "endtime" (column8,
 * epoch milliseconds, as "yyyy-MM-dd HH:mm"; "" when none), "totp_time_interval", "algorithm", "otpAlg",
 * "jailbreak", "keyIter" (DEFAULT_KEYITER, that of the stored seed, unless column6 names one) and
 * "isActivated" ("true" for status column9 "1").
 */
public class LoadTokensTask implements Runnable {
	private final UserListActivity activity;

	public LoadTokensTask(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<UserListActivity.ListDataItem> items = new ArrayList<UserListActivity.ListDataItem>();
		SqlcipherDBOp db = null;
		Cursor cursor = null;
		try {
			db = SqlcipherDBOp.getInstance(activity.getApplicationContext());
			cursor = db.query("select * from Cards", null);
			while (cursor != null && cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int i = 1; i <= 9; i++) {
					map.put("column" + i, cursor.getString(cursor.getColumnIndexOrThrow("column" + i)));
				}
				map.put("index", cursor.getInt(cursor.getColumnIndexOrThrow("column0")));
				map.put("SN", map.get("column1"));
				map.put("type", UserListActivity.mapOtpTypeCode((String) map.get("column5")));
				String expiry = (String) map.get("column8");
				map.put("endtime", TextUtils.isEmpty(expiry) ? "" : activity.dateFormat.format(new Date(Long.parseLong(expiry))));
				map.put("isActivated", "1".equals(map.get("column9")) ? "true" : "false");
				String appname = (String) map.get("column6");
				map.put("cardtitle", appname);
				String keyIter = null;
				if (appname != null && appname.startsWith("{")) {
					TokenCardInfoBean card = UserListActivity.parseTokenJson(appname);
					map.put("cardtitle", card.getTitle());
					if (card.getSN() != null) {
						map.put("SN", card.getSN());
					}
					map.put("totp_time_interval", card.getTotp_time_interval());
					map.put("algorithm", card.getAlgorithm());
					map.put("otpAlg", card.getOtpAlg());
					map.put("jailbreak", card.getJailbreak());
					keyIter = card.getKeyIter();
				} else if (appname != null && appname.indexOf('|') > 0 && appname.lastIndexOf('}') > appname.indexOf('|')) {
					// "otpauth:<title>|{json}period=<n>", as UrlHandleUtils stores it
					JSONObject json = new JSONObject(appname.substring(appname.indexOf('|') + 1, appname.lastIndexOf('}') + 1));
					map.put("totp_time_interval", json.optString("period"));
					map.put("algorithm", json.optString("algorithm"));
					// the URL's algorithm is the token's OTP algorithm (e.g. SHA256), which the views read as otpAlg
					map.put("otpAlg", json.optString("algorithm"));
				}
				map.put("keyIter", TextUtils.isEmpty(keyIter) ? "" + UrlHandleUtils.DEFAULT_KEYITER : keyIter);
				UserListActivity.ListDataItem item = activity.new ListDataItem();
				item.mapObj = map;
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.reportError(e, "LoadTokensTask", YESsafeTokenConstant.DB_ERROR);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			activity.tokenItems = items;
			activity.adapterLoadHandler.sendEmptyMessage(0);
		}
	}
}
