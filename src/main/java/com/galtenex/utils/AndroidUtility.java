/*
 * Collects static helpers for an Android app: logcat output, unit conversion, device-id and
 * preference access, toasts and dialogs, Handler messaging, settings screens, connectivity checks
 * and parsing of delimited key=value strings. Most logging overloads are gated by the shared
 * static flag debugBool, while overloads that take an explicit debug argument ignore that flag and
 * use the argument. Device-id lookup caches its result in the static field SECRET_ID, so later
 * calls reuse the stored value instead of querying Settings again. The preference helpers read or
 * write the private file client_preferences, and the Message-based writeLog overloads append
 * ErrorInfo text to a file under the app's files directory regardless of debugBool.
 */
package com.galtenex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.galtenex.SWIFTToken.R;
import com.galtenex.library.Transaction;
import com.galtenex.plus.widget.RemindDialog;
import com.galtenex.plus.widget.TokenToast;
import com.galtenex.vccard.bean.ErrorInfo;
import com.galtenex.vccard.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * All members are static, so debugBool and SECRET_ID are shared by every caller in the process.
 */
public class AndroidUtility {

	/**
	 * 紀錄log錯誤訊息
	 * @param sMessage  錯誤訊息
	 * @param sMultipleErrorLog  錯誤訊息紀錄於那些java內容
	 */
	public static void logError(String sMessage, String sMultipleErrorLog) {
	
			// Logs at error level with sMultipleErrorLog as the tag and sMessage as the text;
			// nothing is printed while debugBool is false, which is its starting value.
			if (debugBool) {
				Log.e(sMultipleErrorLog, sMessage);
			}
	}

	/**
	 * Process-wide switch for the logging helpers that take no debug argument; it starts false, so
	 * those helpers stay silent until some caller sets it.
	 */
	public static boolean debugBool = false;
	/**
	 * Cache for getAndroidId; an empty value means the id has not been read yet, and once filled
	 * it is reused for the life of the process.
	 */
	public static String SECRET_ID = "";
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds to the nearest value: 31 px at scaledDensity 2.0
		// gives 15.5 + 0.5 = 16.0, so 16 sp.
		return (int) (pxValue / fontScale + 0.5f);
	}
	

	/**
	 * 將dp值換算成 px 值
	 * 
	 * @param context
	 * @param sDip
	 * @param dScale
	 * @return
	 */
	public static  int dip2px(Context context, String sDip,double dScale) {

		final float scale = context.getResources().getDisplayMetrics().density;
				
		// sDip is parsed as a decimal string (a non-numeric value throws NumberFormatException),
		// rounded by +0.5, then multiplied by dScale before truncation; "10" at density 2.0 with
		// dScale 1.5 gives (20 + 0.5) * 1.5 = 30.75, returned as 30.
		return (int) ((Double.parseDouble(sDip) * scale + 0.5)*dScale);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same +0.5 rounding as px2sp, but divides by density: 45 px at density 2.0 gives 22.5 +
		// 0.5 = 23.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String getAndroidId(Context context) throws Exception{
		// Settings is read only while the cache is empty; a filled cache skips the lookup and the
		// padding and goes straight to the length check.
		if(StringUtils.isEmpty(SECRET_ID)) {
			SECRET_ID = Settings.Secure.getString(context.getContentResolver(),  
					Settings.Secure.ANDROID_ID);
			// 不足16位時補0成16位十六進位字串
			if(SECRET_ID.length()<16){
				// A shorter id is parsed as hexadecimal and reformatted with zero padding to
				// exactly 16 digits, e.g. "1a2b" becomes "0000000000001a2b"; a non-hex character
				// makes Long.valueOf throw NumberFormatException.
				long idValue = Long.valueOf(SECRET_ID, 16);
				SECRET_ID = String.format("%016x", idValue);
			}
		}
		
		// This check runs on every call, so an id longer than 16 characters stays cached and makes
		// each later call throw as well.
		if(SECRET_ID.length() > 16){
			Log.e("========android_ID===Error========", "length: " + SECRET_ID.length());
		throw new Exception("ErrorAndroidID");
		}
		return SECRET_ID;
	}
	
	public static String getKey(Context context) {
 		 // Reads the string stored under password_encrpyt in client_preferences; an absent entry
 		 // yields an empty string rather than null.
 		 String key = context.getSharedPreferences("client_preferences", Context.MODE_PRIVATE)
				.getString("password_encrpyt", "");
		return key;
	}
	

	public static boolean isEmpty(String str) {
		// Treats null and "" as empty; a whitespace-only string counts as non-empty.
		return str == null || str.length() == 0;
	}



	public static boolean isNoUse(Properties prop, String versionname) {
		
		// Returns true when the properties have no version entry or one that differs from
		// versionname; only an exact, case-sensitive match returns false.
		if(prop.get("version")==null)
			return true;
		else if(!versionname.equals(prop.get("version"))){
			return true;
		}
		
		return false;
	}

	public static boolean savePushMessage(Context context ,String sMessage) {
		// Uses the same client_preferences file as getKey and the other push-message helpers.
		SharedPreferences prefs = context.getSharedPreferences("client_preferences",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// An empty message is not stored and leaves any earlier push_message untouched; commit
		// writes synchronously, so getPushMessage sees the new value as soon as this returns.
		if(!StringUtils.isEmpty(sMessage)){
			editor.putString("push_message", sMessage);
			editor.commit();
			return true;
		}
		
		return false;
		
	}
	
	public static boolean removePushMessage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("client_preferences",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("push_message");
		editor.commit();
		// Always returns true; the result of commit is not checked.
		return true;
	}
	
	public static String getPushMessage(Context context) {
		  String   sMessage = context.getSharedPreferences("client_preferences",Context.MODE_PRIVATE)
				.getString("push_message", "");
		// Returns an empty string when nothing is stored, including after removePushMessage.
		return sMessage;
	}
	  
	
	public static void writeLog(Context cnt, String sLogMessage) {
		// Ignores cnt and logs at error level under the tag Utility, still subject to debugBool
		// through logError.
		AndroidUtility.logError(sLogMessage, "Utility");
	}

	public static void writeLog(String sLogMessage) {
		AndroidUtility.logError(sLogMessage, "AndroidUtility");

	}

	public static void writeLog(String sLogMessage, String Jsource)
	{
		AndroidUtility.logError(sLogMessage, Jsource);
	}
	/**
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將錯誤訊息列印出來
	 * @param ex   錯誤訊息
	 */
	public static void writeLog(String Jsource, String sLogMessage, Exception ex)
	{
		if (debugBool)
		{
			Log.e(Jsource, sLogMessage, ex);
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把Warning類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將錯誤訊息列印出來
	 * @see  AndroidUtility.writeLogI  和 com.galtenex.utils.AndroidUtility.writeLogD
	 */
	public static void writeLogW(String Jsource, String sLogMessage)
	{
		if (debugBool)
		{
  			Log.w(Jsource, sLogMessage);
		}
  
	}
	
	/**
	 * 若debug 狀態打開，則會把Warning類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將錯誤訊息列印出來
	 * @param ex   錯誤訊息
	 * @see  com.galtenex.utils.AndroidUtility.writeLogI  和 com.galtenex.utils.AndroidUtility.writeLogD
	 */
	public static void writeLogW(String Jsource, String sLogMessage,
			Exception ex) {
		if (debugBool) {
			Log.w(Jsource, sLogMessage, ex);
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把Warning類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將錯誤訊息列印出來
	 * @param ex   錯誤訊息
	 * @see  com.galtenex.utils.AndroidUtility.writeLogI  和 com.galtenex.utils.AndroidUtility.writeLogD
	 */
	public static void writeLogW(String Jsource, String sLogMessage,
			Throwable ex) {
		if (debugBool) {
			Log.w(Jsource, sLogMessage, ex);
		}
	}

	/**
	 * 若debug 狀態打開，則會把debug類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將debug訊息列印出來
	 * @see  com.galtenex.utils.AndroidUtility.writeLogW  和 com.galtenex.utils.AndroidUtility.writeLogI
	 */
	public static void writeLogD(String Jsource, String sLogMessage) {
		if (debugBool) {
			Log.w(Jsource, sLogMessage);
		}
	}
	/**
	 * 若debug 狀態打開，則會把debug類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將debug訊息列印出來
	 * @param ex   錯誤訊息
	 * @see  com.galtenex.utils.AndroidUtility.writeLogW  和 com.galtenex.utils.AndroidUtility.writeLogI
	 */
	public static void writeLogD(String Jsource, String sLogMessage,
			Exception ex) {
		if (debugBool) {
			Log.d(Jsource, sLogMessage, ex);
		}
	}
	/**
	 * 若debug 狀態打開，則會把debug類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將debug訊息列印出來
	 * @param ex   錯誤訊息
	 * @see  com.galtenex.utils.AndroidUtility.writeLogW  和 com.galtenex.utils.AndroidUtility.writeLogI
	 */
	public static void writeLogD(String Jsource, String sLogMessage,
			Throwable ex) {
		if (debugBool) {
			Log.d(Jsource, sLogMessage, ex);
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把info類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將info資訊列印出來
	 * @see  com.galtenex.utils.AndroidUtility.writeLogW  和 com.galtenex.utils.AndroidUtility.writeLogD
	 */
	public static void writeLogI(String Jsource, String sLogMessage) {
		if (debugBool) {
			Log.i(Jsource, sLogMessage);
		}
	}
	/**
	 * 若debug 狀態打開，則會把info類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將info訊息列印出來
	 * @param ex   錯誤訊息
	 * @see  com.galtenex.utils.AndroidUtility.writeLogW  和 com.galtenex.utils.AndroidUtility.writeLogD
	 */
	public static void writeLogI(String Jsource, String sLogMessage,
			Exception ex) {
		if (debugBool) {
			Log.i(Jsource, sLogMessage, ex);
		}
	}
	/**
	 * 若debug 狀態打開，則會把info類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將info訊息列印出來
	 * @param ex   錯誤訊息
	 * @see  com.galtenex.utils.AndroidUtility.writeLogW  和 com.galtenex.utils.AndroidUtility.writeLogD
	 */
	public static void writeLogI(String Jsource, String sLogMessage,
			Throwable ex) {
		if (debugBool) {
			Log.i(Jsource, sLogMessage, ex);
		}
	}
	
	/**
	 * 
	 * @param cnt
	 * @param iStringResourceId 利用reource資訊列印出來
	 */
	public static void writeLogI(Context cnt, int iStringResourceId) {
		if (debugBool) {
			// The resource id is resolved only when debugBool is set, so an invalid id throws
			// Resources.NotFoundException only in that mode.
			Log.i("Utility", cnt.getResources().getString(iStringResourceId));
		}
	}

	/**
	 * 
	 * @param cnt
	 * @param iStringResourceId  利用reource資訊列印出來
	 */
	public static void writeLog(Context cnt, int iStringResourceId) {
		if (debugBool) {
			Log.d("Utility", cnt.getResources().getString(iStringResourceId));
		}
	}
	
	/**
	 * 
	 * @param cnt
	 * @param iStringResourceId  利用reource資訊列印出來
	 * @param sJavaSourceName  java類別名稱，紀錄logcat用
	 * @param iLine  行數 
	 */
	public static void writeLog(Context cnt, int iStringResourceId, String sJavaSourceName, int iLine)
	{
		if(debugBool)
		{
			Log.e("Utility", sJavaSourceName + ": line:"+iLine + cnt.getResources().getString(iStringResourceId));
		}
	}

	public static void writeLog(Context cnt, String sLogMessage, boolean debug) {

		// This group of overloads takes its own debug argument and does not consult debugBool.
		if (debug) {
			Log.e("Utility", sLogMessage);
		}
	}

	public static void writeLog(String sLogMessage, boolean debug) {

		if (debug) {
			Log.e("AndroidUtility", sLogMessage);
		}
	}

	public static void writeLog(String Jsource, String sLogMessage,
			boolean debug) {

		if (debug) {
			Log.e(Jsource, sLogMessage);
		}
	}

	public static void writeLog(String Jsource, String sLogMessage,
			Exception ex, boolean debug) {
		if (debug) {
			Log.e(Jsource, sLogMessage, ex);
		}
	}

	/**
	 * 若debug 狀態打開，則會把Warning類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將錯誤訊息列印出來
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */

	public static void writeLogW(String Jsource, String sLogMessage,
			boolean debug) {
		if (debug) {
			Log.w(Jsource, sLogMessage);
		}

	}
	
	/**
	 * 若debug 狀態打開，則會把Warning類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將錯誤訊息列印出來
	 * @param ex   錯誤訊息
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */
	public static void writeLogW(String Jsource, String sLogMessage,
			Exception ex, boolean debug) {
		if (debug) {
			Log.w(Jsource, sLogMessage, ex);
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把Warning類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將錯誤訊息列印出來
	 * @param ex   錯誤訊息
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */
	public static void writeLogW(String Jsource, String sLogMessage,
			Throwable ex, boolean debug) {
		if (debug) {
			Log.w(Jsource, sLogMessage, ex);
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把debug類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將error訊息列印出來
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */
	public static void writeLogD(String Jsource, String sLogMessage,
			boolean debug) {
		if (debug) {
			Log.w(Jsource, sLogMessage);
		}
	}

	/**
	 * 若debug 狀態打開，則會把debug類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將error訊息列印出來
	 * @param ex   錯誤訊息
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */
	public static void writeLogD(String Jsource, String sLogMessage,
			Exception ex, boolean debug) {
		if (debug) {
			Log.d(Jsource, sLogMessage, ex);
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把debug類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將error訊息列印出來
	 * @param ex   錯誤訊息
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */
	public static void writeLogD(String Jsource, String sLogMessage,
			Throwable ex, boolean debug) {
		if (debug) {
			Log.d(Jsource, sLogMessage, ex);
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把info類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將info訊息列印出來
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */
	public static void writeLogI(String Jsource, String sLogMessage,
			boolean debug) {
		if (debug) {
			Log.i(Jsource, sLogMessage);
		}
	}

	/**
	 * 若debug 狀態打開，則會把info類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將info訊息列印出來
	 * @param ex   錯誤訊息
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */
	public static void writeLogI(String Jsource, String sLogMessage,
			Exception ex, boolean debug) {
		if (debug) {
			Log.i(Jsource, sLogMessage, ex);
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把info類型的訊息印在logcat。
	 * 
	 * @param Jsource   java類別名稱，紀錄logcat用
	 * @param sLogMessage   將info訊息列印出來
	 * @param ex   錯誤訊息
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */
	public static void writeLogI(String Jsource, String sLogMessage,
			Throwable ex, boolean debug) {
		if (debug) {
			Log.i(Jsource, sLogMessage, ex);
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把debug資訊印在logcat。
	 * 
	 * @param cnt
	 * @param iStringResourceId  利用reource資訊列印出來
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */

	public static void writeLogI(Context cnt, int iStringResourceId,
			boolean debug) {
		if (debug) {
			Log.i("Utility", cnt.getResources().getString(iStringResourceId));
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把debug資訊印在logcat。
	 * 
	 * @param cnt
	 * @param iStringResourceId   利用reource資訊列印出來
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */
	public static void writeLog(Context cnt, int iStringResourceId,
			boolean debug) {
		if (debug) {
			Log.d("Utility", cnt.getResources().getString(iStringResourceId));
		}
	}
	
	/**
	 * 若debug 狀態打開，則會把debug資訊印在logcat。
	 * 
	 * @param cnt
	 * @param iStringResourceId    利用reource資訊列印出來
	 * @param sJavaSourceName   java類別名稱，紀錄logcat用
	 * @param iLine   行數 
	 * @param debug   為true的狀態，才能使用執行結果訊息列印在logcat;false就不需列印錯誤訊息。
	 */
	public static void writeLog(Context cnt, int iStringResourceId,
			String sJavaSourceName, int iLine, boolean debug) {
		if (debug) {
 			Log.e("Utility",
					sJavaSourceName + ": line:" + iLine
							+ cnt.getResources().getString(iStringResourceId));
		}
	}

	public static void showToast(Context cnt, int iStringResourceId)
	{
		// Shows no toast: the resource string is only logged at debug level, and only when
		// debugBool is set.
		writeLog(cnt, iStringResourceId);
		
		
	}
	
	public static void showToast(Context cnt, int iStringResourceId, boolean debug) {
		
		// A true debug flag logs instead of toasting, and that log is still gated by debugBool, so
		// with debugBool off nothing appears; false shows a long TokenToast.
		if(debug)
		{
			writeLog(cnt, iStringResourceId);			
		}
		else
		{
			TokenToast.makeText(cnt, iStringResourceId, Toast.LENGTH_LONG).show();
		}
		
		
	}
	
	public static void showToast(Context cnt, String sStringResourceId, boolean debug) {
		
		if(debug)
		{
			// Resolves to writeLog(Context, String), which logs through logError and so also
			// depends on debugBool.
			writeLog(cnt,sStringResourceId);			
		}
		else
		{
			// The false branch both logs and shows the toast, whereas the int overload above only
			// shows the toast.
			writeLog(cnt,sStringResourceId);
			TokenToast.makeText(cnt, sStringResourceId, Toast.LENGTH_LONG).show();
		}
		
		
	}

	/**
	 * @return 設置bitmap的inJustDecodeBounds、inPurgeable、inInputShareable、
	 * inPreferredConfig、inSampleSize設置為false、true、true、RGB_565、1。
	 */
	public static BitmapFactory.Options setOptions(BitmapFactory.Options opts) {
		// Mutates and returns the same Options object, so it can be passed straight into a
		// BitmapFactory decode call; inSampleSize 1 means no downscaling, and RGB_565 uses two
		// bytes per pixel.
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize = 1;

		return opts;
	}

	/**
	 * 顯示空白的彈跳視窗；標題、內容與監聽器皆未使用。
	 * 
	 * @return  AlertDialog

	 */
	public static AlertDialog showMessageDialog(Context cnt, String strTitle,
			String Message, DialogInterface.OnClickListener onClickListenerOK,
			DialogInterface.OnCancelListener onCancelListener) {
		AlertDialog.Builder alertDialogLogout = new AlertDialog.Builder(cnt);

		return alertDialogLogout.show();
	}
	
	public static AlertDialog showMessageDialog(Context cnt, String strTitle,
			String Message, DialogInterface.OnClickListener onLeftClickListenerOK,
			DialogInterface.OnClickListener onRightClickListenerOK,
			DialogInterface.OnCancelListener onCancelListener) {
		AlertDialog.Builder alertDialogLogout = new AlertDialog.Builder(cnt);

		// An empty title is skipped so the dialog has no title area, while an empty but non-null
		// message is still set.
		if (strTitle != null && strTitle.length() > 0) {
			alertDialogLogout.setTitle(strTitle);
		}

		if (Message != null) {
			alertDialogLogout.setMessage(Message);
		}

		// The left listener goes to the positive OK button and the right one to the negative
		// Cancel button.
		alertDialogLogout.setPositiveButton(cnt.getResources().getString(R.string.BUTTON_OK),
				onLeftClickListenerOK); // set 確定
		alertDialogLogout.setNegativeButton(cnt.getResources().getString(R.string.BUTTON_CANCEL),
				onRightClickListenerOK); // set 取消
		
		// Back-key cancellation is allowed, and it triggers onCancelListener when one was given.
		alertDialogLogout.setCancelable(true);
		
		if(onCancelListener != null){
			alertDialogLogout.setOnCancelListener(onCancelListener);
		}

		return alertDialogLogout.show();
	}
	
	public static void showMessageDialog(Context cnt,int strTitle,int Message,
			DialogInterface.OnClickListener onClickListenerOK,
			DialogInterface.OnCancelListener onCancelListener)
	{
		// Both resource ids are resolved before delegating, so an invalid id throws
		// Resources.NotFoundException before any dialog is built; the dialog returned by the
		// String overload is dropped.
		showMessageDialog(cnt, cnt.getResources().getString(strTitle), cnt.getResources().getString(Message),
				onClickListenerOK,onCancelListener);
		
	}
	
	public static void showMessageDialog(Context cnt,int strTitle,int Message,
			DialogInterface.OnClickListener onLeftClickListenerOK,DialogInterface.OnClickListener onRightClickListenerOK,
			DialogInterface.OnCancelListener onCancelListener)
	{
		// Resolves both ids and delegates to the two-button String overload, discarding the
		// returned dialog, so the caller has no reference to dismiss it later.
		showMessageDialog(cnt, cnt.getResources().getString(strTitle), cnt.getResources().getString(Message),
				onLeftClickListenerOK,onRightClickListenerOK,onCancelListener);
		
	}

	public static final void sendMessage(Handler mHandler, int what,
			Object obj, int arg1, int arg2) {
		// obtainMessage takes a Message from the global pool already targeted at mHandler, so
		// sendMessage only needs to enqueue it.
		Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
		mHandler.sendMessage(msg);
	}

	public static final void sendMessage(Handler mHandler, int what, Object obj) {
		Message msg = mHandler.obtainMessage(what, obj);
		mHandler.sendMessage(msg);
	}

	public static final void sendMessage(Handler mHandler, int what,
			Object obj, int arg1) {
		// arg1 is copied into both arguments: sendMessage(h, 5, obj, 7) delivers what 5 with arg1
		// 7 and arg2 7.
		Message msg = mHandler.obtainMessage(what, arg1, arg1, obj);
		mHandler.sendMessage(msg);
	}

	public static final void sendMessage(Handler mHandler, int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessage(msg);
	}

	public static final void sendMessage(Handler mHandler, int what, int arg1,
			int arg2) {
		Message msg = mHandler.obtainMessage(what, arg1, arg2);
		mHandler.sendMessage(msg);
	}

	public static final void sendMessage(Handler mHandler, int what, int arg1) {
		// Here arg2 is fixed at 0, so a receiver of sendMessage(h, 5, 7) sees arg1 7 and arg2 0.
		Message msg = mHandler.obtainMessage(what, arg1, 0);
		mHandler.sendMessage(msg);
	}

	public static final void sendMessageDelayed(Handler mHandler, int what,
			long delyMills) {
		// delyMills is relative to now; the message is handled after at least that many
		// milliseconds.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delyMills);
	}

	public static final void sendMessageDelayed(Handler mHandler, int what,
			Object obj, long delyMills) {
		// Both int arguments are 0; only what and obj carry data.
		Message msg = mHandler.obtainMessage(what, 0, 0, obj);
		mHandler.sendMessageDelayed(msg, delyMills);
	}

	public static final void sendMessageDelayed(Handler mHandler, int what,
			int val1, int val2, long delyMills) {
		Message msg = mHandler.obtainMessage(what, val1, val2);
		mHandler.sendMessageDelayed(msg, delyMills);
	}
	
	
	/**
	 * 透過反射設定對話框的mShowing欄位。
	 * 
	 * @param dialog
	 * @param bool
	 */
	public static void setDialogShow(DialogInterface dialog, boolean bool){
		try {
			//getSuperclass找到的字段，重新設置mShowing值
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					
			// mShowing is not public, so access checks are turned off before the write.
			field.setAccessible(true);
			field.set(dialog, bool);//true:可关闭；false：不可关闭
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	
	/**
	 *	打開網路設定
	 * 
	 */
	public static void startSetting(Activity mActivity)
	{

		// API levels above 10 open the Wi-Fi settings screen, older ones the general wireless
		// settings; both use request code 11, which lets the activity's onActivityResult tell this
		// return apart from the date screen's code 10.
		if(Build.VERSION.SDK_INT>10)
		{
			mActivity.startActivityForResult(new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS),
					11);
		}
		else
		{
			mActivity.startActivityForResult(new Intent(
					android.provider.Settings.ACTION_WIRELESS_SETTINGS),
					11);
		}
	}
	
	
	/**
	 *	打開時間設定
	 * 
	 */
	public static void startTimeSetting(Activity mActivity)
	{
		// Request code 10 is passed back to the activity's onActivityResult when the date settings
		// screen closes.
		mActivity.startActivityForResult(new Intent(
				android.provider.Settings.ACTION_DATE_SETTINGS),
				10);
	}

	
	public static void logError(String sMessage, String sMultipleErrorLog,
			Exception e) {
		
		// Same debugBool gate as the two-argument logError, with the exception's stack trace added
		// to the log entry.
		if (debugBool) {
			Log.e(sMultipleErrorLog, sMessage, e);
		}
}
	
	/**
	 *	判斷網路
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean coninternet(Context mContext){
		ConnectivityManager cwjManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		// getActiveNetworkInfo returns null when no network is active, which is treated the same
		// as an unavailable network.
		NetworkInfo info = cwjManager.getActiveNetworkInfo();  
		if (info != null && info.isAvailable()) {  
			return true;
		}else{
			// On failure the shared RemindDialog instance shows the alert title and the
			// coninternet text; coninternetSilently below makes the same check without any dialog.
			RemindDialog reminddialog =  RemindDialog.getInstance();
			reminddialog.showRemindDialog(mContext, R.string.TITLE_ALERT, R.string.coninternet); 
			return false;
		}
	}
	
	public static boolean coninternetSilently(Context mContext){
		ConnectivityManager cwjManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = cwjManager.getActiveNetworkInfo();  
		if (info != null && info.isAvailable()) {  
			return true;
		}
		
		return false;
	}
	
	
	
	public static String to24String(String sign1,String sign2) throws Exception{
		 
		Transaction transaction = new Transaction();
		// Joins the two inputs into one string of the form sign1=A|sign2=B, lets Transaction build
		// an object from it, and returns that object's to24String result; any exception propagates
		// to the caller.
		Transaction transactionObj = transaction.toTransaction("sign1="+sign1+"|sign2="+sign2);
		return transactionObj.to24String();
        
	 }   
	
	public static void writeLog(Context mContext,Message msg, int  resourceId) {
		
		if(msg!=null){
				// resourceId is not used; a null message or an obj that is not an ErrorInfo writes
				// nothing.
				if(msg.obj instanceof ErrorInfo)
					writelog(mContext, ((ErrorInfo) msg.obj).toString());
		}
	
	  	
	}
	
	
	
	public static void writeLog(Context mContext,Message msg, int  resourceId,boolean showToast) {
		
			// The toast depends only on showToast, so it appears even when obj is not an
			// ErrorInfo.
			if(msg.obj instanceof ErrorInfo)
				writelog(mContext, ((ErrorInfo) msg.obj).toString());
		
			if(showToast)
				TokenToast.makeText(mContext, resourceId, Toast.LENGTH_LONG).show();
		
	  	
	}
	
	public static void writeLog(Context mContext,Message msg, String  sErrorInfo) {
		
			if(msg.obj instanceof ErrorInfo)
				writelog(mContext, ((ErrorInfo) msg.obj).toString());
		
			// The toast with sErrorInfo is shown on every call, whether or not anything was
			// written to the file.
			TokenToast.makeText(mContext, sErrorInfo, Toast.LENGTH_LONG).show();

	}
	
	public static void writelog(Context mContext, String m){
		try
		{
			// The true flag appends rather than overwriting; the Log directory is not created
			// here, so when it is missing FileWriter throws an IOException that the catch handles.
			// This write does not check debugBool.
			FileWriter fw = new FileWriter(mContext.getFilesDir().getAbsolutePath() + "/Log" + "/" + "log.txt", true);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(m);
			bw.newLine();
			bw.flush();
			bw.close();
			fw.close();
		}
		catch(IOException e)
		{
			// The exception message is passed as the tag and "Transaction" as the text.
			Log.e(e.getMessage(), "Transaction");
		}
	}
	
	/**
	 * @param res
	 * @param fileNameValue 輸入要查看的資料名稱
	 * @return fileNameValue是否存在於Assert目錄下
	 */
	public static boolean exitAssertFile(Resources res,String fileNameValue){
    	
    	try {
    		boolean bool = false;
    		// Lists only the top level of the assets folder, so only a bare name such as
    		// config.txt can match, never a nested path.
    		String[] fileString = res.getAssets().list("");
    		if(fileString==null||fileString.length==0)
    			return bool;
    		
			for(String fileName : fileString){

				// The match is exact and case-sensitive; a null fileNameValue throws
				// NullPointerException, which the IOException catch does not handle.
				if(fileNameValue.equals(fileName)){
					
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A failure to list the assets is reported the same as a missing file.
			return false;
		}
    	
    	
    	return false;
    }
	
	/**
	 * @param properties
	 * @return 解析後的屬性值
	 * @throws IOException
	 */
	public static Properties loadProp(String properties) throws IOException
	{

		Properties prop = new Properties();
		String propTrue = null;
		
		// Delimiters are tried in order: & and | together, then &, then |, then *, then a single
		// pair; "a=1&b=2|c=3" becomes the three lines a=1, b=2 and c=3. * separates only when
		// neither & nor | occurs, so in "a=1&b=2*3" b gets the value 2*3.
		if(properties.indexOf("&")>=0 && properties.indexOf("|")>=0)//&|符號
		{			
			propTrue = properties.replace("&", "\n").replace("|", "\n");
		}
		else if(properties.indexOf("&")>=0)//&符號
		{
			propTrue = properties.replace("&", "\n");
		}
		else if(properties.indexOf("|")>=0)//|符號
		{
			propTrue = properties.replace("|", "\n");
		}
		else if(properties.indexOf("*")>=0)//*符號
		{
			propTrue = properties.replace("*", "\n");
		}
		else if(properties.indexOf("=")>0)//=符號
		{
			// A single pair needs = after index 0, so "k=v" yields one entry, while "=v" or "abc"
			// fall through and return the empty Properties.
			propTrue = properties+"\n";
		}
		else{
			 return prop;
		}
		
		// Properties.load applies properties-file syntax to each line, so a line starting with #
		// or ! is skipped as a comment, and a backslash escapes the next character.
		prop.load(new ByteArrayInputStream(propTrue.getBytes("UTF-8")));
				
		return prop;
	}
	
	/**
	 * @param context
	 * @return 取得目前App版號
	 */
	 public static String getAppVersionName(Context context) throws Exception {
		 try
			{
		        String versionName = "";
		        PackageManager pm = context.getPackageManager();
		        PackageInfo pi;

		        pi = pm.getPackageInfo(context.getPackageName(), 0);
		        versionName = pi.versionName;

		        // A null or empty versionName returns "" rather than null.
		        if (versionName == null || versionName.length() <= 0)
		            return "";

		        return versionName;
		 
			}
        catch (Exception e)
        {
            // The failure is logged only when debugBool is set and is then rethrown, so callers
            // must still handle it, e.g. PackageManager.NameNotFoundException.
            logError("VersionInfo", "Exception", e);
            throw e;
        }

    }
	 
}
