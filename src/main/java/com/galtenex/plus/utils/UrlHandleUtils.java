package com.galtenex.plus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.bouncycastle.util.encoders.Base64;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.YESsafeTokenConstant;
import com.galtenex.plus.model.bean.DBSInfoBean;
import com.galtenex.plus.model.bean.DealBean;
import com.galtenex.plus.model.bean.FileBean;
import com.galtenex.plus.model.bean.URLResultInfoBean;
import com.galtenex.plus.model.bean.UrlInfoBean;
import com.galtenex.plus.module.activity.login.TextLoginActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.utils.AndroidUtility;
import com.galtenex.vccard.algorithm.AES256Concrete;
import com.galtenex.vccard.algorithm.Base32;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;

public class UrlHandleUtils {


    public static final int TYPE_QR = 0;
    public static final int TYPE_RPC = 1;
    public static final String NEED_STRING = "code=";
    public static final int KPI = 2;
    public static final int OTHER = 1;
    /**
     * Broadcast action sent 100 ms after a token row is inserted, so receivers can reload the card
     * list.
     */
    public static final String USER_DATA = "com.galtenex.vccard.UserDataChange";
    static String showMsg = "";
    /**
     * PBKDF2 iteration count both getKey overloads use when the caller gives no explicit count.
     */
    public static int DEFAULT_KEYITER = 10000;
    public static int OLD_DEFAULT_KEYITER = 27692;
    public static String ENDPUSHUID = "_token";
    public static Runnable userDataChange = null;

    /**
     * Callback set a caller hands to dealUrl for login, sign, dual-channel, challenge and
     * dual-translate results.
     */
    public interface CallBack {
        void onLogin(String code, int mult);

        void onSign(String challenge, String sn, String pin, String tokenfile, int mult, String pushuid);

        void onDualChannel(FileBean tokenBean, String pushuid, int mult, String transdata);

        void onChallenge(String transData, String sn, int mult);

        void onDualTranslate(FileBean tokenBean, String sn, String pushuid, String transdata, String pin, String state, int mult, String tokenfile, int type);
    }

    /**
     * Deletes the Cards rows a re-imported token would duplicate. With a null or empty
     * mtokenServer it matches column3 = userid and column1 = sn. With a tokenServer it instead
     * matches the userid and tokenServer JSON fragments stored inside column6. Errors are reported
     * through sendException with DB_ERROR, and the database is closed in every case.
     */
    public static void deleteToken(Context mContext, String userid, String sn, final String cardType, final Handler handler, final HandlerErrorImp handlerErrorIm, String appname, String mtokenServer) {
        SqlcipherDBOp db = null;
        Cursor cur = null;
        try {
            db = SqlcipherDBOp.getInstance(mContext);
            db.mSecret = TextLoginActivity.mSysPwd;
            String sql = null;
            String[] args = null;
            if (TextUtils.isEmpty(mtokenServer)) {
                sql = "column3 = ? and column1 = ?";
                args = new String[]{String.valueOf(userid), String.valueOf(sn)};
                // Only otpauth app names get the extra title filter; other cards are matched on
                // userid and sn alone.
                if (appname.length() > 7 && appname.substring(0, 7).equals("otpauth")) {
                    String[] appnameInfo = appname.split("\\|"); //分割获取上方元素应用名和账户
                    if (appnameInfo[0] != null) {
                        String[] titleName = appnameInfo[0].split("\\:");
                        // titleName[1] is the text between the first and second colon, for example
                        // "Bank" from "otpauth:Bank|{...}".
                        if (titleName.length > 1 && titleName[1] != null) {
                            String otpauthtilte = titleName[1];
                            // For "Bank" the patterns are "%:Bank|%" and "%:Bank:%", so rows with
                            // the same title match whether the title is followed by "|" or by
                            // another colon segment.
                            sql += " and (column6 like ? or column6 like ?)";
                            args = new String[]{String.valueOf(userid), String.valueOf(sn),
                                    "%:" + otpauthtilte + "|%", "%:" + otpauthtilte + ":%"};
                        }
                    }
                }

            } else {//按userid和tokenServer匹配
                if (!("").equals(mtokenServer)) {
                    // Both LIKE patterns must match the same column6, so a row is removed only
                    // when its stored JSON carries this userid and this tokenServer.
                    sql = "column6 like ? and column6 like ?";
                    args = new String[]{"%\"userid\":\"" + userid + "\"%", "%\"tokenServer\":\"" + mtokenServer + "\"%"};
                }
            }
            if (sql != null) {
                db.delete("Cards", sql, args);
            }

        } catch (Exception e) {
            e.printStackTrace();
            sendException(e, "deleteRepeatCard", YESsafeTokenConstant.DB_ERROR,
                    handler, handlerErrorIm);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Reports nothing when either the handler or the error handler is null, or when no Message can
     * be built. Callers can therefore pass nulls to suppress error reporting.
     */
    public static void sendException(Exception e, String method, int ERRORID,
                                     Handler mHandler, HandlerErrorImp handlerErrorImp) {

        if (mHandler == null || handlerErrorImp == null) {
            return;
        }
        Exception ex = YESsafeTokenConstant.createExceptionInfo(e, method, ERRORID);
        Message msg = HandlerErrorImp.createMessage(mHandler, ex);
        if (msg == null) {
            return;
        }
        handlerErrorImp.handleError(mHandler, msg);
    }

    /**
     * Copies seven known keys from the parsed URL properties into a result bean; a key absent from
     * the URL becomes null, since Properties.getProperty returns null for unknown keys.
     */
    public static URLResultInfoBean getUrlInfo(UrlInfoBean urlInfo) {
        URLResultInfoBean resultInfo = new URLResultInfoBean();
        Properties prop = urlInfo.getPorp();
        resultInfo.setCode(prop.getProperty("code"));
        resultInfo.setMessage(prop.getProperty("message"));
        resultInfo.setO(prop.getProperty("o"));
        resultInfo.setStatus(prop.getProperty("status"));
        resultInfo.setM(prop.getProperty("m"));
        resultInfo.setS(prop.getProperty("s"));
        resultInfo.setType(prop.getProperty("type"));
        return resultInfo;
    }

    /**
     * Entry point: unpacks the DealBean fields into the private overload chain. That chain returns
     * "" when the URL was handled or skipped, and null when there was no token bean or the URL
     * could not be parsed.
     */
    public static String dealUrl(DealBean dp, CallBack cb, int type,
                                 boolean isPki) throws Exception {
        return dealUrl(dp.getUrl(), dp.getTokenBean(), dp.getHandler(),
                dp.getHandlerErrorImp(), dp.getActivity(), dp.getPublicKey(),
                dp.getPd(), cb, dp.getAction(), type, dp.getSn(), isPki,
                dp.getUserid(), dp.getMult(), dp.getFunction(),
                dp.getAlgorithmType(), dp.getOtpType());
    }

    /**
     * A non-empty action means the request belongs to another flow, so it returns "" without
     * touching the URL.
     */
    private static String dealUrl(final String url,
                                  final FileBean tokenBean, final Handler handler,
                                  final HandlerErrorImp handlerErrorImp, final Activity activity,
                                  final PublicKey certkey, final ProgressDialog pd,
                                  final CallBack cb, String action, int type, String userid, int mult, String function, int algorithmType, int otpType)
            throws Exception {
        if (!TextUtils.isEmpty(action)) {
            return "";
        }
        return dealUrl(url, tokenBean, handler, handlerErrorImp, activity,
                certkey, pd, cb, type, userid, mult, function, algorithmType, otpType);
    }

    /**
     * Returns null for a missing token bean or an unparseable URL, and "" otherwise, including
     * after the error dialog is shown for an unsupported URL.
     */
    private static String dealUrl(final String url,
                                  final FileBean tokenBean, final Handler handler,
                                  final HandlerErrorImp handlerErrorImp, final Activity activity,
                                  final PublicKey certkey, final ProgressDialog pd,
                                  final CallBack cb, int type, String userid, int mult, String function, int algorithmType, int otpType)
            throws Exception {
        if (tokenBean == null) {
            return null;
        }
        try {
            // getUrlInfo yields null when the string contains none of "?", "&" or "|". An
            // IOException from parsing is rethrown to the caller, not shown as a dialog.
            if (getUrlInfo(url) == null) {
                // The dialog is posted through the handler because showQRcodeError builds UI, and
                // this code may be running off the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showQRcodeError(activity, pd);
                    }
                });
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // Only time-based otpauth URLs are imported, and only when an activity exists to supply
        // the context; any other scheme or type gets the error dialog.
        if (null != activity && url.contains("otpauth://totp/")) {
            decwithGoogleOtpAuth(url, activity, handler, handlerErrorImp);
        } else {//异常提示
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showQRcodeError(activity, pd);
                }
            });
        }
        return "";
    }


    /**
     * Turns an otpauth TOTP URL into an encrypted Cards row. The defaults are 6 digits, a
     * 30-second period and the "hmac" algorithm. A mult digit of 0, the default, deletes matching
     * rows first so the scan replaces the token; any other value adds the row alongside the old
     * ones. Any failure is rethrown after the database is closed.
     */
    public static void decwithGoogleOtpAuth(final String otpAuthUrl, final Activity activity, final Handler handler, final HandlerErrorImp handlerErrorImp) throws Exception {
        Cursor cursor = null;
        SqlcipherDBOp db = null;
        String cardType = null;
        // indexOf returns -1 when "mult" is absent, so multIndex ends up as 4; the multIndex >= 5
        // check below is the "found" test. The +5 skips "mult" plus one separator, so "...|mult=1"
        // puts multIndex on the digit.
        int multIndex = otpAuthUrl.indexOf("mult") + 5;
        // Same pattern: tokenServerEnd >= 11 means "tokenServer" was found, and
        // substring(tokenServerEnd + 1) skips its separator. The offset is taken on the whole URL
        // but applied to urlParts[0]. The two agree only while "tokenServer" lies before the first "|".
        int tokenServerEnd = otpAuthUrl.indexOf("tokenServer") + 11;
        String[] urlParts = otpAuthUrl.split("\\|");
        String tokenServer = "";
        if (tokenServerEnd >= 11 && urlParts.length > 1) {
            // Example: "...?secret=AB&tokenServer=host|mult=0" yields tokenServer "host", which
            // makes deleteToken match on column6 JSON instead of sn.
            tokenServer = urlParts[0].substring(tokenServerEnd + 1, urlParts[0].length());
        }
        Log.e("===lg===", "tokenServer: " + tokenServer);
        int mult = 0;
        try {
            if (multIndex >= 5) {
                // Only one character is read, so "mult=12" gives 1; a non-digit there throws
                // NumberFormatException out of the method.
                mult = Integer.parseInt(otpAuthUrl.substring(multIndex, multIndex + 1));
            }
            DBSInfoBean dbs = new DBSInfoBean(otpAuthUrl);
            // The Base32 secret becomes raw bytes and then hex text; Hex.encodeHex emits
            // lowercase, which is why the seed is uppercased next.
            char[] secretHex = Hex.encodeHex(Base32.decode(dbs.getmSecret()));
            String secret = new String(secretHex);
            String sn = dbs.getmSn();
            String seed = secret.toUpperCase();
            String tokentype = dbs.getType();
            String digits = "6";
            // digits and period come from the URL's extra parameters when present, so
            // "digits=8&period=60" stores an 8-digit, 60-second token.
            if (dbs.getOtherInfoMap() != null) {
                if (dbs.getOtherInfoMap().containsKey("digits")) {
                    digits = dbs.getOtherInfoMap().get("digits").toString();
                }
            }
            String period = "30";
            if (dbs.getOtherInfoMap() != null) {
                if (dbs.getOtherInfoMap().containsKey("period")) {
                    period = dbs.getOtherInfoMap().get("period").toString();
                }
            }
            String mobileTokenPwdLength = digits;
            String x = period;
            // The OCRA suite is written only when ocraseed is non-empty, so for these URLs the
            // stored JSON holds just the TOTP entry.
            String ocrasuite = "OCRA-1:HOTP-SHA1-6:QA64-T20S";
            String algorithm = "hmac";
            if (dbs.getAlgorithm() != null) {
                algorithm = dbs.getAlgorithm();
            }
            String ocraseed = "";
            String expiredtime = "";
            String userid = "";
            JSONObject json = new JSONObject();
            json.put("userid", userid);
            json.put("period", period);
            json.put("algorithm", algorithm);
            // The app name is "otpauth:" + title + "|" + JSON, and later "period=" + x is
            // appended. deleteToken relies on this prefix and "|" layout for its title filter.
            String appname = "otpauth:" + dbs.getTitle() + "|" + json.toString();
            db = SqlcipherDBOp.getInstance(activity.getApplicationContext());
            Cursor cur = null;
            if (db != null) {
                String SQLString = null;
                // cardType is set only when userid is non-empty and a Cards row already carries
                // it; otherwise it stays null when handed to deleteToken.
                if (userid != null & (!("").equals(userid))) {
                    SQLString = "select column6 from Cards where column6 like '%\"userid\":\"" + userid + "\"%'";
                    cur = db.query(SQLString, null);
                    if (cur != null) {
                        if (cur.getCount() >= 1) {
                            cur.moveToFirst();
                            String title = cur.getString(0);
                            if (title.length() > 7 && title.substring(0, 7).equals("otpauth")) {
                                cardType = UserListActivity.CardType.DBS_CARD.toString();
                            } else {
                                cardType = UserListActivity.CardType.VIRTUAL_CARD.toString();
                            }
                        }
                    }
                }
                if (cur != null) {
                    cur.close();
                }
            }
            // An empty iteration string makes getKey use DEFAULT_KEYITER; getKey returns null when
            // the stored password cannot be unwrapped.
            byte[] key = getKey(activity, "");
            JSONObject jo = new JSONObject();

            // Type "2" marks the TOTP entry with its interval, length and hex seed; it is added
            // only when the seed is non-empty and not the literal "null".
            if (!("").equals(seed) && seed != null && !("null").equals(seed)) {
                JSONObject totpJO = new JSONObject();
                totpJO.put("interval", x);
                totpJO.put("length", mobileTokenPwdLength);
                totpJO.put("type", "2");
                totpJO.put("seed", seed);
                jo.put("TOTP", totpJO);
            }
            if (!("").equals(ocraseed) && ocraseed != null && !("null").equals(ocraseed)) {
                JSONObject ocraJO = new JSONObject();
                ocraJO.put("suite", ocrasuite);
                ocraJO.put("type", "3");
                ocraJO.put("seed", ocraseed);
                jo.put("OCRA", ocraJO);
            }

            appname += "period=" + x;
            AES256Concrete aes = new AES256Concrete();
            // column4 holds the token JSON AES-encrypted with the derived key and then
            // Base64-encoded, so reading it back needs the same key and iteration count.
            String newColumn4 = new String(
                    Base64.encode(aes
                            .encode(jo.toString().getBytes(), key)));
            ContentValues values = new ContentValues();
            values.put("column1", sn);
            values.put("column2", "");
            values.put("column3", userid);
            values.put("column4", newColumn4);
            values.put("column5", tokentype);
            values.put("column6", appname);
            values.put("column7", "");
            values.put("column8", expiredtime);
            // column9 is always "1" for rows imported here, and column2 and column7 are left
            // empty.
            values.put("column9", "1");
            cursor = db.query("select column0 from Cards", new String[]{});
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // deleteToken runs before the insert, so with mult 0 the new row is never itself
            // deleted.
            if (mult == 0) {
                deleteToken(activity, userid, sn, cardType, handler,
                        handlerErrorImp, appname, tokenServer);
            }
            db.insert("Cards", values);
            // The broadcast is delayed 100 ms and posted through the handler, so it is sent after
            // the insert has returned.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.sendBroadcast(new Intent(USER_DATA));
                }
            }, 100);

        } catch (Exception e1) {
            e1.printStackTrace();
            throw e1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    public static UrlInfoBean getUrlInfo(String str) throws IOException {
        UrlInfoBean urlInfoObj = new UrlInfoBean();
        String tmpStr = str.replace("|", "&");
        if (tmpStr.contains("?")) {
            String urlInfo[] = str.split("\\?", -1);
            urlInfoObj.setPorp(loadProp(urlInfo[1]));
            urlInfoObj.setUrlParam(urlInfo[0]);
        } else if (tmpStr.contains("&")) {
            // The substring keeps the leading "&"; loadProp turns it into an empty first line,
            // which Properties.load skips.
            String param = tmpStr.substring(tmpStr.indexOf("&"));
            urlInfoObj.setPorp(loadProp(param));
            urlInfoObj.setUrlParam(tmpStr.substring(0, tmpStr.indexOf("&")));
        } else {
            return null;
        }
        return urlInfoObj;
    }

    /**
     * Converts a parameter string into Properties by turning separators into newlines. "&" and "|"
     * take priority, "*" is used only when neither appears, and a lone "key=value" is accepted as
     * one line. A string with none of these, or one starting with "=", gives an empty map.
     */
    public static Properties loadProp(String inputStr) throws IOException {
        Properties prop = new Properties();
        String urlRequestParam;
        if ((inputStr.indexOf("&") >= 0) && (inputStr.indexOf("|") >= 0)) {
            urlRequestParam = inputStr.replace("&", "\n").replace("|", "\n");
        } else if (inputStr.indexOf("&") >= 0) {
            urlRequestParam = inputStr.replace("&", "\n");
        } else if (inputStr.indexOf("|") >= 0) {
            urlRequestParam = inputStr.replace("|", "\n");
        } else if (inputStr.indexOf("*") >= 0) {
            urlRequestParam = inputStr.replace("*", "\n");
        } else if (inputStr.indexOf("=") > 0) {// 因为有的链接里就只带有一个参数
            urlRequestParam = inputStr + "\n";
        } else {
            return prop;
        }
        // Properties.load splits each line at the first unescaped "=", ":" or whitespace and
        // treats backslashes as escapes, so such characters in values change what is read.
        prop.load(new ByteArrayInputStream(urlRequestParam.getBytes("UTF-8")));
        return prop;
    }


    /**
     * Drops sn and isPKI and forwards the rest, so the action check runs next.
     */
    private static String dealUrl(final String url,
                                  final FileBean tokenBean, final Handler handler,
                                  final HandlerErrorImp handlerErrorImp, final Activity activity,
                                  final PublicKey certkey, final ProgressDialog pd,
                                  final CallBack cb, String action, int type, String sn, boolean isPKI, String userid, int mult, String function, int algorithmType, int otpType)
            throws Exception {
        return dealUrl(url, tokenBean, handler, handlerErrorImp, activity,
                certkey, pd, cb, action, type, userid, mult, function, algorithmType, otpType);
    }

    /**
     * Unwraps the stored "password_encrpyt" preference with the Android ID, then runs
     * PBKDF2WithHmacSHA1 with the Android ID as salt. Errors are printed and swallowed, so callers
     * can receive null; a stored password that can't be unwrapped gives null too.
     */
    public static byte[] getKey(Context context, String keyIter) {
        AES256Concrete aes = new AES256Concrete();
        String data = context.getSharedPreferences("client_preferences",
                Context.MODE_PRIVATE).getString("password_encrpyt",
                "");
        String deviceId = null;
        try {
            deviceId = AndroidUtility.getAndroidId(context);
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                Toast.makeText(context, e.getMessage(),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Android ID Error",
                        Toast.LENGTH_LONG).show();
            }
        }
        byte[] key = null;
        String password = "";
        try {
            // If the Android ID lookup failed, deviceId is null and the NullPointerException here
            // is caught, so the method returns null.
            password = new String(aes.decode(Base64
                    .decode(data), deviceId.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            // Only "" selects DEFAULT_KEYITER; a non-numeric string throws NumberFormatException,
            // which is caught and leaves the key null.
            if ("".equals(keyIter)) {
                key = aes.getEncryptedPassword(password, deviceId.getBytes(),
                        "PBKDF2WithHmacSHA1", DEFAULT_KEYITER);
            } else {
                key = aes.getEncryptedPassword(password, deviceId.getBytes(),
                        "PBKDF2WithHmacSHA1", Integer.parseInt(keyIter));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    //二维码解析失败转圈提示
    private static void showQRcodeError(Activity activity, ProgressDialog pd) {
        // The spinner is dismissed first so it does not stay over the error dialog.
        if (null != pd) {
            if (pd.isShowing()) {
                pd.dismiss();

            }
        }

        // Building and showing the dialog needs a UI thread and a non-null activity, which is why
        // callers post this through the handler.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity); //先得到构造器
        builder.setTitle(R.string.TITLE_ALERT); //设置标题
        builder.setMessage(R.string.MESSAGE_QRCODE_ERROR); //设置内容
        builder.setPositiveButton(R.string.BUTTON_OK, null); //设置按钮
        builder.create().show(); //生成dialog并显示
    }

    public String privateKey = null;
    X509Certificate cert = null;

    /**
     * Reports true only when "su" starts and exits with status 0 after receiving "exit". Any
     * exception, such as a missing su binary, gives false. The method is synchronized, so
     * concurrent callers run the probe one at a time.
     */
    public static synchronized boolean getRootAuth() {
        Process process = null;
        DataOutputStream os = null;
        boolean flag = false;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        } finally {
            // Exceptions during cleanup, including one thrown when no process was started, are
            // printed and do not change the result.
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    KeyPair keyPair = null;
    public String requestCertificationStr = null;

    /**
     * Same derivation as the preference-based getKey, but the caller supplies the wrapped
     * password. Here null selects DEFAULT_KEYITER, while "" fails Integer.parseInt and yields a
     * null key.
     */
    public static byte[] getKey(String data, Context context, String keyIter) {
        AES256Concrete aes = new AES256Concrete();
        String deviceId = null;
        try {
            deviceId = AndroidUtility.getAndroidId(context);
        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                Toast.makeText(context, e.getMessage(),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Android ID Error",
                        Toast.LENGTH_LONG).show();
            }
        }
        byte[] key = null;
        String password = "";
        try {
            // A null deviceId or undecodable data is caught here and returns null before any key
            // derivation.
            password = new String(aes.decode(Base64
                    .decode(data), deviceId.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            if (keyIter == null) {
                key = aes.getEncryptedPassword(password, deviceId.getBytes(),
                        "PBKDF2WithHmacSHA1", DEFAULT_KEYITER);
            } else {
                key = aes.getEncryptedPassword(password, deviceId.getBytes(),
                        "PBKDF2WithHmacSHA1", Integer.parseInt(keyIter));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

}
