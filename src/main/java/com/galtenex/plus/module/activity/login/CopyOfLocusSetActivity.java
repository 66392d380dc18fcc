/*
 * Gesture-pattern screen that sets a new pattern or, when Constants.RESET_PASS is on, replaces the
 * current one. The pattern is drawn twice through PatterListener: the first entry must meet the
 * minimum length and, in reset mode, differ from the current secret, and the second must match it.
 * A match starts a worker thread running setDB, which derives the new secret and stores a SHA-1
 * hash and an AES-encrypted copy of the pattern in shared preferences. In reset mode it also
 * re-encrypts every seed in the Cards table. Results return to the main thread through handler.
 * The static RESET_PASS and RESET_GESTUREPASSWORD flags are cleared on success, or when leaving
 * while the login type is "login".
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
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.utils.AndroidUtility;
import com.galtenex.vccard.algorithm.AES256Concrete;

import flexjson.JSONDeserializer;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CopyOfLocusSetActivity extends BaseActivity {


	private LockPatternView lpv;
	private IndexView indexView;
	private TextView titleTxt;
	private TextView other;

	/**
	 * True while the next pattern is the first entry and false while it is the confirmation;
	 * onOther sets it back to true.
	 */
	private boolean needverify = true;
	
	/**
	 * Created during construction on the main thread, so work posted here from the worker thread
	 * runs on the UI thread.
	 */
	Handler handler = new Handler();
	public Context mContext;
	private NavigationBar mNavigationBar;

	@Override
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
		// Reset mode: the back arrow only finishes this screen and the "other" link is hidden. Set
		// mode installs a listener that may clear the reset flags instead.
		if (Constants.RESET_PASS) {
			mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
			mNavigationBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CopyOfLocusSetActivity.this.finish();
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
			NavigationBar.NavigationBarListener nbl = new NavigationBar.NavigationBarListener() {

				@Override
				public void OnNavigationButtonClick(int which) {
					// Index 0 is the left button. When the login type is "login", both reset flags
					// are cleared before finishing, so the next visit opens in set mode.
					if (which == 0) {
						if (((Global) getApplication()).getLoginType().equals("login")) {
							Constants.RESET_PASS = false;
							Constants.RESET_GESTUREPASSWORD = false;
						}
						CopyOfLocusSetActivity.this.finish();
					}
				}
			};
			mNavigationBar.setNavigationBarListener(nbl);
		}
		
		lpv.setTactileFeedbackEnabled(true);
		lpv.setOnPatternListener(new PatterListener());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Runs on the worker thread and returns true only if the final Cards query returned a cursor
	 * and nothing threw. An early return false still runs the finally block, which closes db.
	 */
	private boolean setDB() {
		boolean succ = false;
		Cursor cursor = null;
		SqlcipherDBOp db = null;

		db = SqlcipherDBOp.getInstance(getApplicationContext());
		SharedPreferences settings = getSharedPreferences("client_preferences", MODE_PRIVATE);

		try {
			
			// The secret is XORStrings of the drawn pattern and db.mSecretID, and it is stored on
			// the shared instance's mSecret.
			String mSecret = TextLoginActivity.XORStrings(lpv.getPassword(), db.mSecretID);
			db.mSecret = mSecret;
			
			if (Constants.RESET_PASS) {
				MessageDigest digester = MessageDigest.getInstance("sha-1");
				
				AES256Concrete aes = new AES256Concrete();
				
				digester.update(lpv.getPassword().toString().getBytes());
				String hash = new String(Base64.encode(digester.digest()));
				
				SharedPreferences.Editor editor = settings.edit();
				// Read before the editor writes the new value, because the old seed keys at 217
				// are derived from this old encrypted password.
				String olddata = settings.getString("password_encrpyt","");
				editor.putString("password_hash", hash);
				String androidID = AndroidUtility.getAndroidId(mContext);
				// The pattern is AES-encoded with the Android ID bytes as key and then
				// Base64-encoded. This string is the source of every new key at 221.
				String newdata = new String(Base64.encode(aes.encode(lpv.getPassword().toString().getBytes(),androidID.getBytes())));
				editor.putString("password_encrpyt", newdata);
				
				// Re-encrypt every stored seed with the key derived from the new password; the rows and
				// the new password are written only when every seed has been re-encrypted
				SqlcipherDBOp newdb = SqlcipherDBOp.getInstance(getApplicationContext());
				Cursor oldcursor = null;
				try {
					newdb = SqlcipherDBOp.getInstance(getApplicationContext());
					
					newdb.mSecret = TextLoginActivity.XORStrings(lpv.getPassword(), newdb.mSecretID);
					
					// A null secret skips the table entirely and returns false, leaving the editor
					// uncommitted.
					if (newdb.mSecret != null) {
						oldcursor = newdb.query("select * from Cards", null);
						SeedInfoBean seedInfo = new SeedInfoBean();
						Map<String, ContentValues> newSeeds = new LinkedHashMap<String, ContentValues>();
						while (oldcursor.moveToNext()) {
							// Only a column6 value starting with "{" is parsed as card JSON and
							// supplies the key iteration. Otherwise the FileBean keeps its default
							// iteration for both key derivations.
							String str = oldcursor.getString(oldcursor.getColumnIndexOrThrow("column6"));
							FileBean fileBean = new FileBean();
							if (str != null && str.startsWith("{")) {
								TokenCardInfoBean tokenCard = new JSONDeserializer<TokenCardInfoBean>().deserialize(str, TokenCardInfoBean.class);
								seedInfo.setTokenCardInfo(tokenCard);
								fileBean.setKeyIter(tokenCard.getKeyIter());
							}
							
							fileBean.setColumn1(oldcursor.getString(oldcursor.getColumnIndexOrThrow("column1")));
							fileBean.setColumn4(oldcursor.getString(oldcursor.getColumnIndexOrThrow("column4")));
							fileBean.setColumn5(oldcursor.getString(oldcursor.getColumnIndexOrThrow("column5")));
							
							byte[] oldkey;
							byte[] newkey;
							// Old keys are cached in Global.map as Base64, keyed by the encrypted
							// seed in column4. On a miss the key is derived from the old encrypted
							// password and cached, so a later row with the same column4 reuses it.
							if(Global.map.get(fileBean.getColumn4()) !=null){
								oldkey= Base64.decode(Global.map.get(fileBean.getColumn4()).toString());
							}
							else{
								oldkey= UrlHandleUtils.getKey(olddata,mContext,fileBean.getKeyIter());
								Global.map.put(fileBean.getColumn4(), new String(Base64.encode(oldkey)));
								
							}
							newkey= UrlHandleUtils.getKey(newdata,mContext,fileBean.getKeyIter());
							
							
							
							// Converts the column4 seed from the old key to the new one; the
							// result becomes the row's new column4.
							String newSeed = YESsafeTokenSDK.getNewEncryptedSeed(oldkey,newkey,fileBean.getColumn4(),0, false);
							
							ContentValues values = new ContentValues();
							values.put("column4", newSeed);
							// Rows are keyed by column0 in insertion order, and a repeated column0
							// keeps only its last value. The updates run after the cursor loop, so
							// the table is not changed while it is being read.
							newSeeds.put(oldcursor.getString(oldcursor.getColumnIndexOrThrow("column0")), values);
						}
						for (Map.Entry<String, ContentValues> seed : newSeeds.entrySet()) {
							newdb.update("Cards", seed.getValue(), "column0=?", new String[]{seed.getKey()});
						}
						editor.commit();
					} else {
						return false;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					if (oldcursor != null) {
						oldcursor.close();
					}
					if (newdb != null) {
						newdb.close();
					}
				}
			}

			// This public static is what onPatternDetected compares against to reject a new
			// pattern equal to the old one.
			TextLoginActivity.mSysPwd = mSecret;

			if (TextLoginActivity.mSysPwd != null) {
				// The cursor only marks success: finally forces the result to false when it stays
				// null.
				cursor = db.query("select * from Cards", null);
				
				MessageDigest digester = MessageDigest.getInstance("sha-1");
				
				AES256Concrete aes = new AES256Concrete();
				digester.update(lpv.getPassword().toString().getBytes());
				String hash = new String(Base64.encode(digester.digest()));
				
				SharedPreferences.Editor editor = settings.edit();
				// Both modes end by writing the hash and the encrypted pattern. In reset mode this
				// writes the same values a second time.
				editor.putString("password_hash", hash);
				String androidID = AndroidUtility.getAndroidId(mContext);
				byte[] key = androidID.getBytes();
				byte[] encode = aes.encode(lpv.getPassword().toString().getBytes(),key);
				editor.putString("password_encrpyt", new String(Base64.encode(encode)));
				editor.commit();
				
				
			} else {
				return false;
			}
			succ = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The else branch means any path that never reached the query, including exceptions
			// thrown before it, reports failure.
			if (cursor != null) {
				cursor.close();
			} else {
				succ = false;
			}
			if (db != null) {
				db.close();
			}
		}

		return succ;
	}

	/**
	 * Non-cancelable confirmation. OK resets the wrong-input count, finishes every activity
	 * tracked by the manager and opens the settings screen.
	 */
	private void showResetDialog() {
		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.MESSAGE_CHANGE_PASSWORD_SUCCESS).setTitle(R.string.TITLE_ALERT);
		builder.setPositiveButton(getString(R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				((Global) getApplication()).setWrongInputnum(0);
				TokenApplication.getAppManager().finishAllActivity();
				ActivityUtils.startSettingActivity(mContext);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		}).setCancelable(false);
		dialog = builder.create();
		dialog.show();
	}
	
	public void onOther(View v) {
		if(v.getTag() != null){
			int tag = (Integer)v.getTag();
			if(tag == 1){
				other.setVisibility(View.VISIBLE);
				other.setText(getString(R.string.BUTTON_CHANGE_LOGIN_WAY));
				needverify = true;
				indexView.setPassword("");
				titleTxt.setText(getString(R.string.LABEL_LOCUS_SET));
				v.setTag(0);
				return;
			}
		}
		if (Constants.RESET_PASS) {
			ActivityUtils.startLogin(this);
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		} else {
			ActivityUtils.startLogin(this);
			CopyOfLocusSetActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only onPatternDetected reacts; the other callbacks are left empty.
	 */
	class PatterListener implements LockPatternView.OnPatternListener {

		@Override
		public void onPatternStart() {
		}

		@Override
		public void onPatternCleared() {
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			final String password = lpv.getPassword();

			// Checked only on the first entry; for example, a 3-cell pattern against a minimum of
			// 4 shows the formatted message, a shake and the wrong-pattern display.
			if (needverify && (password.length() < LockPatternView.MIN_LOCK_PATTERN_SIZE)) {
				titleTxt.setText(String.format(getString(R.string.MESSAGE_LOCUS_SHORT), LockPatternView.MIN_LOCK_PATTERN_SIZE));
				titleTxt.startAnimation(AnimationUtils.loadAnimation(CopyOfLocusSetActivity.this, R.anim.shake));
				lpv.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				titleTxt.setTextColor(Color.RED);
			} else {
				// If the XOR throws, pass stays an empty string, so the same-as-old test below
				// fails and the entry continues.
				String pass = "";
				try {
					pass = TextLoginActivity.XORStrings(lpv.getPassword(), SqlcipherDBOp.getInstance(CopyOfLocusSetActivity.this).mSecretID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// In reset mode a first entry that yields the current secret is rejected.
				if (Constants.RESET_PASS && pass.equals(TextLoginActivity.mSysPwd) && needverify) {
					titleTxt.setText(getString(R.string.MESSAGE_OLD_NEW_THE_SAME));
					titleTxt.startAnimation(AnimationUtils.loadAnimation(CopyOfLocusSetActivity.this, R.anim.shake));
					lpv.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					titleTxt.setTextColor(Color.RED);
				} else {
					if (needverify) {
						// On success the index view shows the pattern, the listener switches to
						// confirmation mode, and "other" is tagged 1 and hidden.
						if (lpv.verifyPasswordString(password)) {
							indexView.setPassword(password);
							titleTxt.setText(getString(R.string.MESSAGE_LOCUS_INPUT_AGAIN));
							titleTxt.setTextColor(Color.BLACK);
							needverify = false;
							lpv.clearPattern();
							other.setTag(1);
							other.setVisibility(View.GONE);
						} 
					} else {
						// The confirmation must pass verifyPasswordStringAgain before anything is
						// saved; any mismatch falls to the error branch at 452.
						if (lpv.verifyPasswordStringAgain(password)) {
							String message;
							if(Constants.RESET_PASS){
								message = getString(R.string.reset_password_wait);
							} else {
								message = getString(R.string.set_password_wait);
							}
							
							final Dialog waitingAlert = ToolUtils.displayAlertWait(CopyOfLocusSetActivity.this, message);

							// setDB runs off the main thread because of the database and crypto
							// work. The wait dialog is dismissed through the handler in every
							// outcome.
							new Thread(new Runnable() {
								@Override
								public void run() {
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
												// The pattern view stays disabled for the 300 ms
												// delay and is re-enabled at 429 after navigation
												// starts.
												lpv.setEnabled(false);
				                                handler.postDelayed(new Runnable() {

													@Override
													public void run() {
														((Global) getApplication()).setLoginType("locus");

														// Reset mode clears both flags and shows the dialog.
														// Set mode resets the wrong-input count, finishes
														// all activities, clears isStartLogin and opens the
														// user list.
														if (Constants.RESET_PASS) {
															Constants.RESET_PASS = false;
															Constants.RESET_GESTUREPASSWORD = false;
															showResetDialog();
														} else {
															((Global) getApplication()).setWrongInputnum(0);
															TokenApplication.getAppManager().finishAllActivity();
															BaseActivity.isStartLogin = false;
															ActivityUtils.startUserListActivity(CopyOfLocusSetActivity.this);
															overridePendingTransition(android.R.anim.slide_in_left,
																	android.R.anim.slide_out_right);
														}
														lpv.setEnabled(true);
													}
                                				}, 300);
                                				
				                                
											}
										});

									} else {
                                    // Failure leaves needverify false, so the next pattern is
                                    // again checked as a confirmation.
                                    handler.post(new Runnable() {

                                    @Override
public void run() {
                                    		
Toast.makeText(CopyOfLocusSetActivity.this,
        getString(R.string.locus_set_failed), Toast.LENGTH_SHORT)
.show();
}
});
								}
								}
							}).start();
						} else {
							// A mismatched confirmation keeps needverify false, so the user can
							// retry the confirmation directly.
							titleTxt.setText(getString(R.string.MESSAGE_REDO_ERROR));
							titleTxt.startAnimation(AnimationUtils.loadAnimation(CopyOfLocusSetActivity.this, R.anim.shake));
							lpv.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							titleTxt.setTextColor(Color.RED);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Mirrors the navigation bar's left button: the reset flags are cleared only for the
		// "login" login type.
		if (((Global) getApplication()).getLoginType().equals("login")) {
			Constants.RESET_PASS = false;
			Constants.RESET_GESTUREPASSWORD = false;
		}
		super.onBackPressed();
	}
}
