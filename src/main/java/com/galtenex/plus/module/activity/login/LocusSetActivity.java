/*
 * Lets the user draw a gesture pattern twice to set a gesture password, or to change it when
 * Constants.RESET_PASS is true. The first accepted pattern is shown in indexView and the second
 * draw must match it. The needverify flag tells which of the two draws is being handled, and
 * onOther can send the flow back to the first draw. A matching second draw runs setDB on a worker
 * thread, which writes a hash and an encrypted copy of the pattern to "client_preferences" and, on
 * reset, re-encrypts the Cards rows. Results come back through the handler to the main thread,
 * which then shows the reset dialog or moves on to the user list.
 */
package com.galtenex.plus.module.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import org.bouncycastle.util.encoders.Base64;

import com.galtenex.SWIFTToken.R;
import com.galtenex.library.YESsafeTokenSDK;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.app.TokenApplication;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.model.bean.FileBean;
import com.galtenex.plus.model.bean.SeedInfoBean;
import com.galtenex.plus.model.bean.TokenCardInfoBean;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.plus.utils.ToolUtils;
import com.galtenex.plus.utils.UrlHandleUtils;
import com.galtenex.plus.widget.IndexView;
import com.galtenex.plus.widget.LockPatternView;
import com.galtenex.plus.widget.LockPatternView.Cell;
import com.galtenex.plus.widget.LockPatternView.DisplayMode;
import com.galtenex.plus.widget.LockPatternView.OnPatternListener;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.plus.widget.NavigationBar.NavigationBarListener;
import com.galtenex.utils.AndroidUtility;
import com.galtenex.vccard.algorithm.AES256Concrete;

import flexjson.JSONDeserializer;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocusSetActivity extends BaseActivity {

	/**
	 * True while waiting for the first pattern and false once one is accepted, so the next
	 * detection is taken as the confirmation; onOther sets it back to true.
	 */
	private boolean needverify = true;
	private LockPatternView lpv;
	private IndexView indexView;
	private TextView other;
	private TextView titleTxt;
	public Context mContext;
	private NavigationBar mNavigationBar;
	/**
	 * Created when the activity is constructed, so Runnables posted from the worker thread in
	 * onPatternDetected run on the thread that owns the views.
	 */
	Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TokenApplication.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.is_activity_locus_set);
		titleTxt = (TextView) findViewById(R.id.reset_title);
		lpv = (LockPatternView) findViewById(R.id.locusView);
		indexView = (IndexView) findViewById(R.id.indexView);
		other = (TextView) findViewById(R.id.other);
		mNavigationBar = (NavigationBar) findViewById(R.id.layout_navigationbar);
		// Changing an existing password: the back arrow only finishes this screen, and the "other"
		// link is hidden so the user cannot switch to text login from here.
		if (Constants.RESET_PASS) {
			mNavigationBar
					.setImageLeftLayout(R.drawable.ic_left_red_arrow);
			mNavigationBar.getLeftLayout().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
			mNavigationBar.getRightLayout().setVisibility(View.GONE);
			mNavigationBar.getLeftLayout().setVisibility(View.VISIBLE);
			mNavigationBar.setBarTitle(getString(R.string.TITLE_CHANGE_PWD));
			other.setVisibility(View.GONE);
		} else {

			mNavigationBar.getRightLayout().setVisibility(View.GONE);
			mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
			mNavigationBar.setBarTitle(getString(R.string.TITLE_SET_GES_PWD));
			NavigationBarListener nbl = new NavigationBarListener() {

				@Override
				public void OnNavigationButtonClick(int which) {
					// Index 0 is the back button; when the login type is "login", both reset flags
					// are cleared before leaving, the same as in onBackPressed.
					if (which == 0)// 返回
					{
						if (((Global) LocusSetActivity.this.getApplication())
								.getLoginType().equals("login")) {
							Constants.RESET_PASS = false;
							Constants.RESET_GESTUREPASSWORD = false;
						}
						LocusSetActivity.this.finish();

					}
				}
			};
			mNavigationBar.setNavigationBarListener(nbl);

		}
		lpv.setTactileFeedbackEnabled(true);
		lpv.setOnPatternListener(new PatterListener());
	}

	protected void onRestart() {
		super.onRestart();
	}

	class PatterListener implements OnPatternListener {

		@Override
		public void onPatternStart() {

		}

		@Override
		public void onPatternCleared() {

		}

		@Override
		public void onPatternCellAdded(List<Cell> pattern) {

		}

		@Override
		public void onPatternDetected(List<Cell> pattern) {

			// The length check below runs only on the first draw; a short second draw is handled
			// by the match check instead.
			final String password = lpv.getPassword();

			// 第一次

			if (needverify && password.length() < LockPatternView.MIN_LOCK_PATTERN_SIZE) {
				//至少输入MIN_LOCK_PATTERN_SIZE个点
				titleTxt.setText(String.format(getString(R.string.MESSAGE_LOCUS_SHORT),LockPatternView.MIN_LOCK_PATTERN_SIZE));
				titleTxt.startAnimation(AnimationUtils.loadAnimation(
						LocusSetActivity.this, R.anim.shake));
				lpv.setDisplayMode(DisplayMode.Wrong);
				titleTxt.setTextColor(Color.RED);

			} else {

				// 重设密码判断新旧密码是否相同
				String pass = "";
                try {
                    // The pattern is XORed with mSecretID and compared with the stored
                    // TextLoginActivity.mSysPwd; if the XOR throws, pass stays empty and the
                    // same-as-old test below does not reject.
                    pass = TextLoginActivity.XORStrings(lpv.getPassword(), SqlcipherDBOp.getInstance(LocusSetActivity.this).mSecretID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only on reset and only on the first draw; returning early keeps needverify true,
                // so the user must draw a different first pattern.
                if (Constants.RESET_PASS&&pass.equals(TextLoginActivity.mSysPwd)&&needverify)
				{
					titleTxt.setText(getString(R.string.MESSAGE_OLD_NEW_THE_SAME));
					titleTxt.startAnimation(AnimationUtils.loadAnimation(
							LocusSetActivity.this, R.anim.shake));
					lpv.setDisplayMode(DisplayMode.Wrong);
					titleTxt.setTextColor(Color.RED);
					return;
				}
                if (needverify) {
                    // 判断是否有重复模式
                    if (lpv.verifyPasswordString(password)) {

                        indexView.setPassword(password);
                        titleTxt.setText(getString(R.string.MESSAGE_LOCUS_INPUT_AGAIN));
                        titleTxt.setTextColor(Color.BLACK);
                        // Moves to the confirmation draw; tag 1 is what onOther reads to decide to
                        // restart rather than open text login.
                        needverify = false;
                        lpv.clearPattern();
                        other.setTag(1);
                        other.setVisibility(View.GONE);
                    }

                } else {
                    // Second draw: the pattern is checked against the first one.
                    if (lpv.verifyPasswordStringAgain(password)) {
						String message;
						if (Constants.RESET_PASS) {
							message = getString(R.string.reset_password_wait);
						}else {
							message = getString(R.string.set_password_wait);
						}

						// Shown before the worker starts; it is dismissed through the handler
						// whatever setDB returns.
						final Dialog waitingAlert = ToolUtils.displayAlertWait(LocusSetActivity.this,message);

						new Thread(new Runnable() {

							@Override
							public void run() {
								// setDB does database, digest and key work, so it runs off the
								// main thread; views are touched only inside posted Runnables.
								final boolean flag = setDB();

								handler.post(new Runnable() {

									@Override
									public void run() {
										waitingAlert.dismiss();
									}
								});
								if (flag) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											// Drawing is disabled during the 300 ms delay so a new
											// pattern cannot start the save again; it is
											// re-enabled after navigation at the end of the
											// Runnable.
											lpv.setEnabled(false);
											handler.postDelayed(new Runnable() {

												@Override
												public void run() {
													((Global)LocusSetActivity.this.getApplication()).setLoginType("locus");
													// Reset: clears both flags and waits for the dialog.
													// First-time set: clears the wrong-input counter,
													// closes every tracked activity and opens the user
													// list.
													if (Constants.RESET_PASS) {
														Constants.RESET_PASS = false;
														Constants.RESET_GESTUREPASSWORD =false;
														showResetDialog();
													} else {
														((Global) LocusSetActivity.this.getApplication()).setWrongInputnum(0);
														TokenApplication.getAppManager().finishAllActivity();
														BaseActivity.isStartLogin = false;
														ActivityUtils.startUserListActivity(LocusSetActivity.this);
														overridePendingTransition(
																android.R.anim.slide_in_left,
																android.R.anim.slide_out_right);
													}
													lpv.setEnabled(true);
												}
											}, 300);
										}
									});
								}else {

									handler.post(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(LocusSetActivity.this, getString(R.string.locus_set_failed),Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}).start();
					} else {
						// A mismatch leaves needverify false, so the user redraws only the
						// confirmation pattern.
						titleTxt.setText(getString(R.string.MESSAGE_REDO_ERROR));
						titleTxt.startAnimation(AnimationUtils.loadAnimation(
								LocusSetActivity.this, R.anim.shake));
						lpv.setDisplayMode(DisplayMode.Wrong);
						titleTxt.setTextColor(Color.RED);
					}
				}

			}
		}

	}

	/**
	 * Returns true only when mSysPwd is non-null after the writes and the Cards query gave a
	 * cursor; any exception returns false. The cursor and db are closed in finally.
	 */
	private boolean setDB() {
		Cursor cursor = null;
		SqlcipherDBOp db = SqlcipherDBOp.getInstance(
				getApplicationContext());
		SharedPreferences preferences = getSharedPreferences(
				"client_preferences", Context.MODE_PRIVATE);
		try {

			// The XOR-derived value is stored in db.mSecret before any query on Cards.
			String pass = TextLoginActivity.XORStrings(lpv.getPassword(),
                    db.mSecretID);
			db.mSecret = pass;
			if (Constants.RESET_PASS) {
				// The hash is SHA-1 of the pattern bytes, Base64-encoded. The encrypted copy is
				// AES over the pattern with the Android ID bytes as key, also Base64-encoded.
				MessageDigest messageDigest = MessageDigest.getInstance("sha-1");
				AES256Concrete aes = new AES256Concrete();
				messageDigest.update(lpv.getPassword().toString().getBytes());

				String passwordHash = new String(Base64.encode(messageDigest
						.digest()));


				SharedPreferences.Editor edit = preferences.edit();

				// The previous encrypted copy is read here because the old per-seed keys are
				// derived from it below, while newdata gives the new keys.
				String olddata = preferences.getString("password_encrpyt","");

				edit.putString("password_hash", passwordHash);

				String newdata = new String(Base64.encode(aes.encode(lpv.getPassword().toString().getBytes(), AndroidUtility
						.getAndroidId(mContext).getBytes())));
				edit.putString("password_encrpyt",newdata);

				// Re-encrypt each stored seed with the key derived from the new password; the rows and
				// the new password are written only when every seed has been re-encrypted
				Cursor mcursor = null;
				SqlcipherDBOp mdb = SqlcipherDBOp
						.getInstance(getApplicationContext());
				try {
					mdb = SqlcipherDBOp
							.getInstance(getApplicationContext());
					mdb.mSecret = TextLoginActivity.XORStrings(lpv.getPassword(),
							mdb.mSecretID);
					// A null secret stops the reset before any row is read or preference written.
					if (mdb.mSecret == null)
						return false;
					mcursor = mdb.query("select * from Cards", null);
					FileBean token;
					SeedInfoBean seedInfo = new SeedInfoBean();
					// Keyed by column0 in cursor order; a repeated column0 keeps only its last
					// value. Rows are updated only after the loop, so an exception while reading
					// leaves the table unchanged.
					Map<String, ContentValues> newSeeds = new LinkedHashMap<String, ContentValues>();

					while (mcursor.moveToNext()) {
						String json = mcursor.getString(mcursor
								.getColumnIndexOrThrow("column6"));
						token = new FileBean();
						// Only a JSON value (starting with "{") supplies a key iteration;
						// otherwise the FileBean keeps its default keyIter.
						if (json != null && json.startsWith("{")) {
							TokenCardInfoBean tokenCardInfo = new JSONDeserializer<TokenCardInfoBean>()
									.deserialize(json, TokenCardInfoBean.class);
							seedInfo.setTokenCardInfo(tokenCardInfo);
							token.setKeyIter(tokenCardInfo.getKeyIter());
						}

						token.setColumn1(mcursor.getString(mcursor
								.getColumnIndexOrThrow("column1")));
						token.setColumn4(mcursor.getString(mcursor
								.getColumnIndexOrThrow("column4")));
						token.setColumn5(mcursor.getString(mcursor
								.getColumnIndexOrThrow("column5")));
						byte[] oldkey = null;

						// Global.map caches the old key as Base64 under the column4 value. A hit
						// decodes it; a miss derives it from olddata and stores it for later
						// calls.
						if (Global.map.get(token.getColumn4()) != null) {
							oldkey = Base64.decode(Global.map.get(token.getColumn4()).toString());
						}else {
							oldkey = UrlHandleUtils.getKey(olddata, mContext,token.getKeyIter());
							Global.map.put(token.getColumn4(),new String(Base64.encode(oldkey)));
						}

						byte[] newkey = UrlHandleUtils.getKey(newdata, mContext,token.getKeyIter());
						// Converts the column4 value from the old key to the new key; the result
						// replaces column4 for that row.
						String str = YESsafeTokenSDK.getNewEncryptedSeed(
								oldkey, newkey, token.getColumn4(), 0,false);

						ContentValues values = new ContentValues();
						values.put("column4",str);
						newSeeds.put(mcursor.getString(mcursor.getColumnIndexOrThrow("column0")), values);


					}
					for (Map.Entry<String, ContentValues> seed : newSeeds.entrySet()) {
						mdb.update("Cards", seed.getValue(), "column0=?",new String[]{seed.getKey()});
					}
					// Commits only after every update has run; if an update throws, the catch
					// returns false and the new hash and encrypted copy are not committed here.
					edit.commit();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					if (mcursor != null)
						mcursor.close();
					if (mdb != null)
						mdb.close();
				}

			}

			// Set for both first-time set and reset, so later comparisons in this class use the
			// new value.
			TextLoginActivity.mSysPwd = pass;

			// Runs in both modes; on reset it writes the same hash and encrypted copy again after
			// the reset branch committed them.
			if (TextLoginActivity.mSysPwd != null) {
				cursor = db.query("select * from Cards", null);
				MessageDigest messageDigest = MessageDigest.getInstance("sha-1");
				AES256Concrete aes = new AES256Concrete();
				messageDigest.update(lpv.getPassword().toString().getBytes());

				String passwordHash = new String(Base64.encode(messageDigest
						.digest()));

				SharedPreferences.Editor edit = preferences.edit();

                edit.putString("password_hash", passwordHash);
				byte[] key = AndroidUtility.getAndroidId(mContext).getBytes();

				byte[] aesbyte = aes.encode(lpv.getPassword().toString().getBytes(),key);
				String passwordEncrpty = new String(Base64.encode(aesbyte));


				edit.putString("password_encrpyt",passwordEncrpty);

				edit.commit();
				// The query result is used only as the success test.
				return cursor != null;

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return false;
	}

	/**
	 * Not cancelable, so OK is the only way out; it clears the wrong-input counter, closes every
	 * tracked activity and opens settings.
	 */
	private void showResetDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.MESSAGE_CHANGE_PASSWORD_SUCCESS)
				.setTitle(R.string.TITLE_ALERT)
				.setPositiveButton(getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						((Global) LocusSetActivity.this.getApplication()).setWrongInputnum(0);
						TokenApplication.getAppManager().finishAllActivity();
						ActivityUtils.startSettingActivity(mContext);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}
				}).setCancelable(false).create().show();

	}

	/***
	 * 手势密码输入与输入更换方式
	 */
	public void onOther(View v) {
		// Tag 1 means the confirmation draw is active: the first draw is restored, indexView is
		// cleared, the link shows the change-login text again, and the tag goes to 0.
		if (v.getTag() != null && ((Integer) v.getTag()) == 1) {
			other.setVisibility(View.VISIBLE);
			other.setText(getString(R.string.BUTTON_CHANGE_LOGIN_WAY));
			needverify = true;
			indexView.setPassword("");
			titleTxt.setText(getString(R.string.LABEL_LOCUS_SET));
			v.setTag(0);
		} else {
			// 使用用户名和密码登录
			if (Constants.RESET_PASS) {
				// On reset this activity stays on the stack under text login; otherwise it is
				// finished.
				ActivityUtils.startLogin(this);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			} else {
				ActivityUtils.startLogin(this);
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onBackPressed() {

		// Both reset flags are cleared only when the login type is "login", matching the
		// navigation bar's back button.
		if (((Global) getApplication()).getLoginType().equals("login")) {
			Constants.RESET_PASS = false;
			Constants.RESET_GESTUREPASSWORD = false;
		}
		super.onBackPressed();
	}
}
