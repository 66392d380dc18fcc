/*
 * Binds a list of token entries, each a map of string keys to values, into a two-column grid of
 * cards, and pads an odd count with one invisible cell. For each real entry, getGridView fills in
 * the title, serial number and end time, flags tokens that are expired or close to expiry, and
 * checks the root policy to decide whether the OTP view may run. A worker thread calls isHasOtp,
 * which tries to make a TOTP from the stored encrypted seed. When that fails it calls reset, which
 * re-encrypts the seed in the Cards table, and then tries again. The outcome is posted back
 * through the handler, and the cell is updated only if it still shows the same entry.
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
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.UrlHandleUtils;
import com.galtenex.plus.widget.GridOtpView;
import com.galtenex.plus.widget.ListOtpView;
import com.galtenex.utils.AndroidUtility;

import flexjson.JSONDeserializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import android.text.TextUtils;

public class TokenGridAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance reads and writes the same list, and constructing another
     * adapter replaces this one's data too.
     */
    private static List<UserListActivity.ListDataItem> mData;
    private LayoutInflater mInflater;
    /**
     * Stays null when the constructor gets a context that is not an Activity; reset then skips its
     * work.
     */
    public Activity mContext;
    /**
     * Results of the background seed check are posted here and touch views, so the caller must
     * pass a handler on the UI thread's looper.
     */
    private Handler mHandler;
    public UserListActivity userList;
    public ButtonOnClick mButtonOnClick;

    /**
     * Callback for a cell's button, receiving the clicked view and the cell position;
     * setButtonOnClick stores it.
     */
    public interface ButtonOnClick {
        public void OnButtonOnClick(View v, int pos);
    }

    public void setButtonOnClick(ButtonOnClick bt) {
        mButtonOnClick = bt;
    }

    public TokenGridAdapter(Context context, List<UserListActivity.ListDataItem> tokenList, Handler mhandler) {
        if (context instanceof Activity) {
            mContext = (Activity) context;
        }
        mData = tokenList;
        mInflater = LayoutInflater.from(context);
        this.mHandler = mhandler;
    }

    /**
     * Swaps the shared list without calling notifyDataSetChanged, so the caller must do that for
     * the grid to redraw.
     */
    public void setTokenList(List<UserListActivity.ListDataItem> tokenList) {
        mData = tokenList;
    }

    /**
     * Two view types: 0 for PKI entries, 1 for all other entries and for the padding cell; both
     * inflate the same grid layout.
     */
    public int[] cardsType = new int[]{0, 1};
    /**
     * Parses each entry's "endtime" string; text that does not match this pattern throws
     * ParseException, which getGridView catches.
     */
    SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    /**
     * Example: five entries give six positions, and position 5 is the padding cell.
     */
    @Override
    public int getCount() {
        // An odd number of items is padded with one empty cell
        return mData.size() % 2 != 0 ? mData.size() + 1 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // The padding position has no entry, so its own index is returned as a boxed Integer.
        return position < mData.size() ? mData.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An out-of-range position removes nothing but still notifies; removing one of six entries
     * leaves five, so getCount reports six again with a padding cell.
     */
    public void removeItem(int position) {
        if (position < mData.size())
            mData.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= mData.size())
            return cardsType[1];

        Map<String, Object> map = mData.get(position).mapObj;
        final String pki = (String) map.get("pki");
        // Only the exact value "pki" selects type 0; a null, empty or different value gives type
        // 1.
        final boolean isPKI = !TextUtils.isEmpty(pki) && "pki".equals(pki);

        return isPKI ? cardsType[0] : cardsType[1];
    }

    @Override
    public int getViewTypeCount() {
        return cardsType.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both view types go through the same grid binding.
        return getGridView(position, convertView);
    }

    private View getGridView(final int position, View convertView) {
        // getCount adds at most one position past the data, so this index is the only padding
        // slot.
        if (position == mData.size()) {
            GridViewHolder holder = null;
            if (convertView != null && convertView.getTag() instanceof GridViewHolder) {
                holder = (GridViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.is_item_usergrid, null);
                holder = new GridViewHolder(convertView);
                convertView.setTag(holder);
            }
            // INVISIBLE rather than GONE keeps the empty cell's space so the last row stays two
            // columns wide.
            if (holder.relative1 != null) {
                holder.relative1.setVisibility(View.INVISIBLE);
            }

        } else {
            final UserListActivity.ListDataItem item = mData.get(position);
            final Map<String, Object> map = item.mapObj;
            GridViewHolder holder = null;
            // A recycled view is reused only when its tag is a grid holder; otherwise a fresh cell
            // is inflated.
            if (convertView != null && convertView.getTag() instanceof GridViewHolder) {
                holder = (GridViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.is_item_usergrid, null);
                holder = new GridViewHolder(convertView);
                convertView.setTag(holder);
            }
            final String tokenSN = (String) map.get("SN");
            // A recycled view may hold an earlier token's title, serial number and end time or be
            // an invisible padding cell, so these are reset before binding. The OTP view is tagged
            // with the token it is bound to, so a late seed check of an earlier token is dropped.
            holder.title1.setText("");
            holder.sn1.setText("");
            holder.end1.setText("");
            holder.relative1.setVisibility(View.VISIBLE);
            holder.otpView1.setTag(map);
            String isActivated = (String) map.get("isActivated");
            // An entry with no "isActivated" key counts as activated; any other value, such as
            // "false", goes to the non-activated branch.
            if ("true".equals(isActivated) || isActivated == null) {

                String title = map.get("cardtitle") == null ? "" : map.get("cardtitle").toString();
                if (title.length() > 7 && title.substring(0, 7).toString().equals("otpauth")) {
                    String[] appnameInfo = title.split("\\|");
                    if (appnameInfo[0] != null) {
                        String[] titleName = appnameInfo[0].split("\\:");
                        if (titleName.length > 1 && titleName[1] != null) {
                            String otpauthtilte = titleName[1].toString();
                            holder.title1.setText(otpauthtilte);
                        }
                    }

                } else {
                    holder.title1.setText(title);
                }
                // Type 4 hides the end time and other types show it, while type 3 keeps whatever
                // visibility the recycled cell already had.
                if (map.get("type") != null) {
                    int type = (Integer) map.get("type");
                    switch (type) {
                        case 3:
                            break;
                        case 4:
                            holder.end1.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            holder.end1.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                String endTime = (String) map.get("endtime");
                if (endTime != null) {
                    // Needs mContext to be set, since the format string comes from the Activity's
                    // resources.
                    String end = String.format(mContext.getString(R.string.otp_endtime), endTime);
                    holder.end1.setText(end);
                    // When the text wraps, a line break goes in just after the first ":" and the
                    // text is left-aligned; with no ":" indexOf gives -1, so the break goes at the
                    // start.
                    if (holder.end1.getLineCount() > 1) {
                        StringBuffer sb = new StringBuffer(end);
                        sb.insert(sb.indexOf(":") + 1, "\n");
                        holder.end1.setText(sb.toString());
                        holder.end1.setGravity(Gravity.LEFT);
                    }

                    try {
                        if (!TextUtils.isEmpty(endTime)) {
                            long timeL = sdf.parse(endTime).getTime();
                            // The broadcast goes out each time an expired token's cell is bound,
                            // so it repeats on every redraw or scroll back to that cell.
                            if (System.currentTimeMillis() > timeL) {
                                Intent mIntent = new Intent("EXPIRE_TOKEN");
                                // 发送广播
                                mContext.sendBroadcast(mIntent);

                            }

                            // Highlight tokens expiring within five days
                            if ((timeL - System.currentTimeMillis()) < (5 * 24 * 60 * 60 * 1000)) {
                                if (holder.end1.getVisibility() == View.GONE) {
                                    holder.end1.setVisibility(View.VISIBLE);
                                }
                                holder.end1.setTextColor(Color.RED);
                            } else {
                                holder.end1.setTextColor(Color.BLACK);
                            }
                        } else {
                            // An empty endtime string hides the end time text.
                            holder.end1.setVisibility(View.INVISIBLE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                if (!TextUtils.isEmpty(tokenSN)) {
                    holder.sn1.setText(tokenSN);
                }
                String algorithm = (String) map.get("algorithm");
                String alg = (String) map.get("otpAlg");

                // The algorithm "sm" sets type 1, then otpAlg overrides it: sm3 gives 2, sm4 gives
                // 3, sm gives 1, SHA256 gives 4. Any other otpAlg keeps the earlier value, so
                // algorithm "sm" with otpAlg "sm3" gives 2.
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
                // If the entry forbids rooted devices and root is detected, the code is hidden and
                // the ban layout shown, and no seed check starts.
                if (!UserListActivity.getallowRoot(map) && UrlHandleUtils.getRootAuth()) {

                    if (holder.otpView1 != null) {
                        holder.otpView1.setVisibility(View.INVISIBLE);
                        holder.layout_banroot.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (holder.otpView1 != null) {
                        // Copied into locals so the anonymous runnables can capture them.
                        int type1 = type;
                        GridViewHolder holder1 = holder;

                        // Check the seed off the UI thread, then update the view on the handler
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the UI thread and may write to the database and change
                                // the map's column4 through reset.
                                boolean hasOtp = isHasOtp(map);

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cell has been bound to another token meanwhile
                                        if (holder1.otpView1.getTag() != map) {
                                            return;
                                        }
                                        if (hasOtp) {
                                            holder1.otpView1.startWrok(map, type1);
                                            holder1.otpView1.hasTOTP();
                                            holder1.otpView1.setBackgroundDrawable(null);
                                        } else {
                                            holder1.otpView1.hasNotTOTP();
                                            holder1.otpView1.setBackgroundResource(R.drawable.no_otp);
                                        }
                                    }
                                });
                            }
                        }).start();

                        // The ban layout is hidden at once, before the background result arrives.
                        holder.layout_banroot.setVisibility(View.GONE);
                    }
                }
            } else {
                // A non-activated token shows no code, not the code of the cell's earlier token
                holder.otpView1.hasNotTOTP();
                holder.otpView1.setBackgroundDrawable(null);
            }
        }
        return convertView;
    }


    /**
     * A null map counts as having an OTP. The type here comes only from "algorithm", so for otpAlg
     * sm3 this check uses 0 or 1 while the view uses 2. Exceptions from either generation attempt,
     * such as a missing keyIter making parseInt fail, are printed and treated as no code. The
     * result is false only when the attempt made after the possible reset returns null.
     */
    private Boolean isHasOtp(Map<String, Object> map) {
        Boolean result = true;
        String otp = null;
        if (map == null) {
            return result;
        }
        String algorithm = (String) map.get("algorithm");
        int type = 0;
        if ("sm".equals(algorithm)) {
            type = 1;
        } else if ("SHA256".equals(algorithm)) {
            type = 4;
        }
        try {
            otp = YESsafeTokenSDK.generateOTPByEncryptSeed("" + map.get("column4"),
                    AndroidUtility.getKey(mContext), AndroidUtility.getAndroidId(mContext),
                    Integer.parseInt("" + map.get("keyIter")), Constants.AES256, "", "TOTP", type, false);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Re-encrypt the seed with the current key iteration and try again
        if (otp == null) {
            reset(map);
        }
        try {
            otp = YESsafeTokenSDK.generateOTPByEncryptSeed("" + map.get("column4"),
                    AndroidUtility.getKey(mContext), AndroidUtility.getAndroidId(mContext),
                    Integer.parseInt("" + map.get("keyIter")), Constants.AES256, "", "TOTP", type, false);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (otp == null) {
            result = false;
        }

        return result;
    }

    /**
     * Finds the entry's row by its index. For each matching row it derives an old key from the old
     * default key iteration and a new key from the current default, re-encrypts the seed with
     * them, and writes it both to the row and into the map so the retry in isHasOtp uses it. Any
     * exception ends the work early, and the cursor and database are closed in finally.
     */
    private void reset( Map<String, Object> map) {
        if (mContext != null) {
            Cursor cursor = null;
            SqlcipherDBOp db = null;
            try {
                db = SqlcipherDBOp.getInstance(mContext.getApplicationContext());
                // The token's own row (column0 is its index): tokens may share a serial number
                cursor = db.query("select * from Cards where column0 = ?",
                        new String[]{"" + map.get("index")});
                SeedInfoBean seedBean = new SeedInfoBean();
                while (cursor.moveToNext()) {
                    String appname = cursor.getString(cursor.getColumnIndexOrThrow("column6"));
                    FileBean itemBean = new FileBean();
                    // column6 is parsed as JSON only when it starts with "{", and the key
                    // iteration from it is copied into the bean.
                    if (appname != null && appname.startsWith("{")) {
                        JSONDeserializer<TokenCardInfoBean> deserializer = new JSONDeserializer<TokenCardInfoBean>();
                        TokenCardInfoBean tcb = deserializer.deserialize(appname, TokenCardInfoBean.class);

                        seedBean.setTokenCardInfo(tcb);
                        itemBean.setKeyIter(tcb.getKeyIter());
                    }

                    itemBean.setColumn1(cursor.getString(cursor.getColumnIndexOrThrow("column1")));
                    itemBean.setColumn4(cursor.getString(cursor.getColumnIndexOrThrow("column4")));
                    itemBean.setColumn5(cursor.getString(cursor.getColumnIndexOrThrow("column5")));


                    // The stored value under this key feeds both key derivations; when it is
                    // missing, the empty string default is passed on.
                    SharedPreferences sharedPrefs = mContext.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
                    String olddata = sharedPrefs.getString("password_encrpyt", "");
                    byte[] oldkey = null;
                    // Global.map caches the old key in Base64 form, keyed by the encrypted seed it
                    // was first used for.
                    if (Global.map.get(itemBean.getColumn4()) != null) {
                        oldkey = Base64.decode(Global.map.get(itemBean.getColumn4()).toString());
                    } else {
                        oldkey = UrlHandleUtils.getKey(olddata, mContext, UrlHandleUtils.OLD_DEFAULT_KEYITER + "");
                        Global.map.put(itemBean.getColumn4(), new String(Base64.encode(oldkey)));
                    }
                    byte[] newkey = UrlHandleUtils.getKey(olddata, mContext, UrlHandleUtils.DEFAULT_KEYITER + "");
                    String newColumn4 = YESsafeTokenSDK.getNewEncryptedSeed(oldkey, newkey, itemBean.getColumn4(), 0, false);
                    ContentValues values = new ContentValues();
                    values.put("column4", newColumn4);
                    // Updates by the same index column as the query, so only this entry's row
                    // changes.
                    db.update("Cards", values, "column0=?", new String[]{"" + map.get("index")});
                    map.put("column4", newColumn4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }

    }

    /**
     * Views of one grid cell, looked up once when the layout is inflated and kept as the view's
     * tag for reuse.
     */
    public static final class GridViewHolder {
        public RelativeLayout relative1;
        /**
         * Its tag is set to the bound entry's map, which the posted seed result compares by
         * identity.
         */
        public GridOtpView otpView1;
        public boolean isKPI1;
        public TextView title1;
        public TextView otptxt;
        public TextView end1;
        public TextView status1;
        public TextView sn1;
        public boolean boolIM1 = false;

        public TextView tv_messagenumber1;
        /**
         * Shown instead of the code when root policy blocks the token.
         */
        public RelativeLayout layout_banroot;

        GridViewHolder(View view) {
            relative1 = (RelativeLayout) view.findViewById(R.id.relative1);
            otpView1 = (GridOtpView) view.findViewById(R.id.grid_otpview1);
            title1 = (TextView) view.findViewById(R.id.ulitemtitle1);
            otptxt = (TextView) view.findViewById(R.id.otptxt);
            end1 = (TextView) view.findViewById(R.id.ulitemendtime1);
            status1 = (TextView) view.findViewById(R.id.ulitemstatus1);

            sn1 = (TextView) view.findViewById(R.id.ulitemsn1);
            tv_messagenumber1 = (TextView) view.findViewById(R.id.tv_messagenumber1);
            layout_banroot = (RelativeLayout) view.findViewById(R.id.layout_banroot);
        }
    }


    /**
     * Views of one list-row layout, together with the PKI flag and boolean given to the
     * constructor.
     */
    public static final class ListViewHolder {
        public ListOtpView otpView;
        public TextView title;
        public TextView end;
        public TextView status;
        public TextView sn;
        public boolean isKPI;
        public boolean boolIM = false;
        public TextView tv_messagenumber;
        public ImageView more;

        ListViewHolder(View view, boolean isPKI, boolean bool) {
            otpView = (ListOtpView) view.findViewById(R.id.list_otpview);
            title = (TextView) view.findViewById(R.id.ulitemtitle);
            end = (TextView) view.findViewById(R.id.ulitemendtime);
            status = (TextView) view.findViewById(R.id.ulitemstatus);
            sn = (TextView) view.findViewById(R.id.ulitemsn);
            tv_messagenumber = (TextView) view.findViewById(R.id.tv_messagenumber);
            more = (ImageView) view.findViewById(R.id.more);
            this.isKPI = isPKI;
            this.boolIM = bool;
        }
    }
}
