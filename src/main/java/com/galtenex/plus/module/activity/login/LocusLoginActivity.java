/*
 * Shows a gesture-pattern unlock screen that checks the drawn pattern against a stored hash, or,
 * when no hash is saved yet, by opening the encrypted Cards database with a key derived from the
 * pattern. PatterListener receives each finished pattern, waits 300 ms, then calls PwdOperate,
 * which relies on getPwdcorState. Any exception from that call counts as a wrong pattern and
 * drives the failure counter kept in the Global application object. After enough failures the view
 * is disabled for 60 seconds: UnLockTask re-enables it, while ShowUnlockTimeTask repaints a
 * countdown every second on the shared handler. The static Constants.RESET_PASS flag switches the
 * whole screen between normal login and confirming the old pattern before a change.
 */
package com.galtenex.plus.module.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.bouncycastle.util.encoders.Base64;

import com.galtenex.SWIFTToken.R;
import com.galtenex.plus.app.Global;
import com.galtenex.plus.app.TokenApplication;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.module.activity.base.BaseActivity;
import com.galtenex.plus.module.activity.base.IsprintActivity;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.sql.SqlcipherDBOp;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.plus.utils.ClearData;
import com.galtenex.plus.widget.LockPatternView;
import com.galtenex.plus.widget.NavigationBar;
import com.galtenex.utils.AndroidUtility;
import com.galtenex.vccard.algorithm.AES256Concrete;
import com.galtenex.vccard.utils.Utility;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Locus password Activity
 */
public class LocusLoginActivity extends BaseActivity {
    TextView forgetTxt;
    TextView lock_timeTxt;
    TextView msgTxt;
    TextView login_text;
    ImageView login_icon;
    private LockPatternView lpv;
    /**
     * Main-thread handler shared by the delayed pattern check and both lockout tasks; onStart and
     * onDestroy remove the tasks from it so no duplicate or stale callbacks run.
     */
    Handler handler = new Handler();
    /**
     * Kept as a field so UnLockTask can dismiss the lockout alert when the lock ends.
     */
    Dialog lockDialog;
    /**
     * One reused instance, so removeCallbacks(unLockTask) cancels whatever copy was posted
     * earlier.
     */
    UnLockTask unLockTask = new UnLockTask();
    /**
     * One reused instance for the same reason; the task reposts itself, so it must be removed by
     * reference to stop.
     */
    ShowUnlockTimeTask showUnlockTimeTask = new ShowUnlockTimeTask();
    /**
     * Only its time zone is set, in ShowUnlockTimeTask; the countdown text itself is built with
     * String.format.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("ss");
    public Context mContext;
    RelativeLayout layout_locuslogin;
    private RelativeLayout forget_layout;

    @Override
    public void onLowMemory() {
        Log.e("LOGTAG_NO_XIAO_MI_CRASH_7698", "==========LocusLoginActivity======onLowMemory==============");
    }

    @Override
    public void onTrimMemory(int level) {
        Log.e("LOGTAG_NO_XIAO_MI_CRASH_7698", "==========LocusLoginActivity======onTrimMemory==============");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the pattern screen out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.is_activity_locus_login);
        this.mContext = this;
        lpv = (LockPatternView) findViewById(R.id.locusView);
        forgetTxt = (TextView) findViewById(R.id.forget);
        lock_timeTxt = (TextView) findViewById(R.id.lock_time);
        msgTxt = (TextView) findViewById(R.id.pwd_message);
        login_icon = (ImageView)findViewById(R.id.login_icon);
        login_text = (TextView) findViewById(R.id.login_text);
        layout_locuslogin = (RelativeLayout) findViewById(R.id.layout_locuslogin);
        forget_layout = (RelativeLayout)findViewById(R.id.forget_layout);
        lpv.setTactileFeedbackEnabled(true);
        lpv.setOnPatternListener(new PatterListener());
        forget_layout.setVisibility(View.VISIBLE);

        /** 读取推送消息  */
        if(getIntent() != null) {
            String message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
            if (message != null) {
                AndroidUtility.savePushMessage(this.mContext, message);
            }
        }

        // In reset mode the screen asks for the old pattern: the forget link, icon and login text
        // are hidden and the settings background is used.
        if(Constants.RESET_PASS) {
            lock_timeTxt.setText(getString(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD));
            lock_timeTxt.setTextColor(Color.BLACK);
            lock_timeTxt.setVisibility(View.VISIBLE);
            forgetTxt.setVisibility(View.GONE);
            msgTxt.setVisibility(View.GONE);
            login_text.setVisibility(View.GONE);
            login_icon.setVisibility(View.GONE);
            forget_layout.setVisibility(View.GONE);

            layout_locuslogin.setBackgroundResource(R.drawable.ic_login_setting_blackground);

        }else{
            login_text.setVisibility(View.VISIBLE);
            forgetTxt.setVisibility(View.VISIBLE);
            layout_locuslogin.setBackgroundResource(R.drawable.ic_login_blackground);
        }

        setHead();

    }

    private NavigationBar mNavigationBar;

    /**
     * The navigation bar is shown only in reset mode; its left button (index 0) just finishes this
     * activity.
     */
    void setHead() {
        mNavigationBar = (NavigationBar) this.findViewById(R.id.navigation_layout);
        mNavigationBar.getRightLayout().setVisibility(View.GONE);
        mNavigationBar.setImageLeftLayout(R.drawable.ic_left_red_arrow);
        String title = getString(R.string.TITLE_CHANGE_PWD);
        mNavigationBar.setBarTitle(title);
        NavigationBar.NavigationBarListener nbl=new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                // 0 is the left (back) button
                if (which == 0) {
                    LocusLoginActivity.this.finish();
                }
            }
        };
        mNavigationBar.setNavigationBarListener(nbl);

        if (Constants.RESET_PASS) {//解锁后不显示
            mNavigationBar.setVisibility(View.VISIBLE);
        }else {
            mNavigationBar.setVisibility(View.GONE);
        }
    }

    /**
     * A lock lasts 60 seconds from getLastLockLoginTime. Example: locked at T and restarted at
     * T+45 s gives leftTime 15000, so unLockTask runs in 15 s and the countdown starts at once. A
     * stored time of 0, as UnLockTask sets, always counts as expired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Removing both tasks first keeps a second countdown loop from starting each time the
        // screen returns to the foreground.
        handler.removeCallbacks(unLockTask);
        handler.removeCallbacks(showUnlockTimeTask);

        long curTime = System.currentTimeMillis();
        long localTime = ((Global) getApplication()).getLastLockLoginTime();
        if (curTime > (localTime + 60 * 1000)) {
            // In reset mode an expired lock leaves the view's enabled state and message visibility
            // unchanged here.
            if (!Constants.RESET_PASS) {
                lpv.setEnabled(true);
                lock_timeTxt.setVisibility(TextView.INVISIBLE);
                msgTxt.setVisibility(TextView.INVISIBLE);
            }
        } else {
            lpv.setEnabled(false);
            long leftTime = 60 * 1000 - (curTime - localTime);
            this.handler.postDelayed(unLockTask, leftTime);
            this.handler.post(showUnlockTimeTask);
        }
        if (Constants.RESET_PASS) {
            msgTxt.setVisibility(TextView.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        this.handler.removeCallbacks(unLockTask);
        this.handler.removeCallbacks(showUnlockTimeTask);
        lpv.removeAllView();
        super.onDestroy();
    }


    /**
     * When the running activity is brought back, messages are redrawn for the current mode. A
     * remaining-attempts warning appears only after at least one failure. Example: maximum 5 and 2
     * wrong gives leftnum 3, so the message is formatted with 3.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (Constants.RESET_PASS) {
            forgetTxt.setVisibility(TextView.GONE);
            msgTxt.setText(getString(R.string.MESSAGE_LOGIN_INPUT_OLD_PWD));
            msgTxt.setTextColor(Color.WHITE);
            msgTxt.setVisibility(TextView.VISIBLE);
        } else {
            forgetTxt.setVisibility(TextView.VISIBLE);
            msgTxt.setVisibility(TextView.GONE);
        }

        int wrongnum = ((Global) (getApplication())).getWrongInputnum();
        int maxPwdCount = ((Global) (getApplication())).getPwdmaximum();
        int leftnum = maxPwdCount - wrongnum;
        if (leftnum != maxPwdCount && !Constants.RESET_PASS) {
            String messageFormat = getString(R.string.MESSAGE_FAILED_PASSWORD);

            String strInput = String.format(messageFormat, leftnum);
            msgTxt.setText(strInput);
            msgTxt.setTextColor(Color.RED);
            // The warning is made visible only while the lock countdown is showing; otherwise only
            // its text and colour are updated.
            if (lock_timeTxt.getVisibility() == TextView.VISIBLE) {
                msgTxt.setVisibility(TextView.VISIBLE);
            }
        }
    }

    /**
     * Ends a lockout by stopping the countdown, dismissing the alert and resetting the stored lock
     * time to 0, so a later onStart treats the lock as over.
     */
    class UnLockTask implements Runnable {
        @Override
        public void run() {
            lpv.setEnabled(true);
            handler.removeCallbacks(showUnlockTimeTask);
            lock_timeTxt.setVisibility(TextView.INVISIBLE);
            if (lockDialog != null && lockDialog.isShowing()) {
                lockDialog.dismiss();
            }
            ((Global) getApplication()).setLastLockLoginTime(0);
        }
    }

    class ShowUnlockTimeTask implements Runnable {
        @Override
        public void run() {
            // The remaining time is counted from 61 s and cut to whole seconds. At 0 ms elapsed it
            // shows 61; at 59500 ms elapsed, 1500 / 1000 gives 01.
            long leftTime = 61 * 1000 - (System.currentTimeMillis() - ((Global) getApplication())
                    .getLastLockLoginTime());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            lock_timeTxt.setVisibility(View.VISIBLE);
            String showTime = String.format("%02d", leftTime / 1000);
            showTime = showTime + mContext.getResources().getString(R.string.second);
            String title = getResources().getString(R.string.LABEL_LEFT_SECOND);
            lock_timeTxt.setText(title + showTime);
            // The task reposts itself every second; only removeCallbacks in UnLockTask, onStart or
            // onDestroy stops the loop.
            handler.postDelayed(this, 1 * 1000);
        }
    }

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

        /**
         * The pattern string is read and the view disabled right away, so the user cannot draw
         * again during the 300 ms before the check runs on the handler.
         */
        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            final String password = lpv.getPassword();
            IsprintActivity.isStartLogin = false;
            lpv.setEnabled(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reaching the next line means the pattern was accepted, because a failure
                        // in PwdOperate always throws.
                        PwdOperate(password);
                        ((Global) getApplication()).setTime(System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // In reset mode the count is forced to 0, so failed old-pattern
                        // confirmations never add toward lockout or the data wipe.
                        int wrongnum = 0;
                        if (!Constants.RESET_PASS) {
                            wrongnum = ((Global) (getApplication())).getWrongInputnum() + 1;
                        }

                        ((Global) (getApplication())).setWrongInputnum(wrongnum);
                        int maxPwdCount = ((Global) (getApplication())).getPwdmaximum();
                        int leftnum = maxPwdCount - wrongnum;
                        int startlockpwdnum = ((Global) (getApplication())).getStartLockpwdmaxnum();

                        // Example with a lockout start of 3 and a maximum of 5: the third miss
                        // gives wrongnum 3 and leftnum 2, which locks the view for 60 s. The fifth
                        // miss gives leftnum 0, so there is no lock, but the wipe prompt below
                        // fires. A lockout start of 0 turns lockout off.
                        if (wrongnum >= startlockpwdnum && leftnum > 0 && startlockpwdnum != 0) {
                            if (Constants.RESET_PASS) {
                                lpv.setEnabled(true);
                            } else {
                                lpv.setEnabled(false);
                                ((Global) getApplication())
                                        .setLastLockLoginTime(System.currentTimeMillis());
                                String title = getResources()
                                        .getString(R.string.LABEL_PWD_LOCK);
                                String confirm = getResources().getString(R.string.BUTTON_OK);
                                lockDialog = new AlertDialog.Builder(LocusLoginActivity.this)
                                        .setTitle(R.string.TITLE_ALERT)
                                        .setMessage(title)
                                        .setPositiveButton(confirm, null)
                                        .create();
                                lockDialog.show();

                                // Matches the 60-second window that onStart checks, so the lock
                                // ends the same way whether or not the screen was left.
                                handler.postDelayed(unLockTask, 1000 * 60);
                                handler.post(showUnlockTimeTask);
                            }

                        } else {
                            lpv.setEnabled(true);
                        }

                        if (!Constants.RESET_PASS) {
                            String messageFormat = getResources().getString(
                                    R.string.MESSAGE_FAILED_PASSWORD);
                            String strInput = String.format(messageFormat, leftnum);
                            lpv.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            msgTxt.setText(strInput);
                            msgTxt.setVisibility(TextView.VISIBLE);
                            msgTxt.setTextColor(Color.RED);
                            msgTxt.startAnimation(AnimationUtils.loadAnimation(LocusLoginActivity.this,
                                    R.anim.shake));
                            // Once failures reach the maximum, the user must accept erasing the
                            // stored data; the warning is then hidden.
                            if (wrongnum >= ((Global) (getApplication())).getPwdmaximum()
                                    && !Constants.RESET_PASS)
                            {
                                promptClearData();
                                witchSetCurrentTab = 0;
                                msgTxt.setVisibility(TextView.INVISIBLE);
                            }
                        } else {
                            // In reset mode the failure is reported in lock_timeTxt instead of
                            // msgTxt, and no remaining-attempts count is shown.
                            String strInput = getString(R.string.MESSAGE_OLD_PASSWORD_FAILD);
                            lpv.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            lock_timeTxt.setText(strInput);
                            lock_timeTxt.setVisibility(TextView.VISIBLE);
                            lock_timeTxt.setTextColor(Color.RED);
                            lock_timeTxt.startAnimation(AnimationUtils.loadAnimation(LocusLoginActivity.this,
                                    R.anim.shake));
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * 验证
     * @throws Exception
     */
    private void PwdOperate(String password) throws Exception {
        // A false result is turned into an exception, so PatterListener handles a wrong pattern
        // and a failed database open by the same path.
        try {
            if (!getPwdcorState(password)) {
                throw new RuntimeException("password is wrong");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            throw e1;
        }

        lpv.setEnabled(true);
        if (!Constants.RESET_PASS) {
            // Appends a success line with a timestamp through writelog before leaving the screen.
            writelog("Login|LoginSuccess|" + Utility.TIME_SECODE.format(new Date()));
            ((Global) LocusLoginActivity.this.getApplication()).setLoginType("locus");
            lpv.clearPattern();
            UserListActivity.isLoginSuccess = true;
            // homeStartFlag is cleared once it has been read; in both branches the user list is
            // opened.
            if(homeStartFlag){
                homeStartFlag = false;
                ActivityUtils.startUserListActivity(this);
            }else{
                ActivityUtils.startUserListActivity(this);
            }
            ((Global) (getApplication())).setWrongInputnum(0);

            msgTxt.setText("");
            msgTxt.setVisibility(TextView.INVISIBLE);
        } else {
            // After the old pattern is confirmed in reset mode, RESET_GESTUREPASSWORD chooses
            // between setting a new gesture and the text login screen, and this screen closes.
            if(Constants.RESET_GESTUREPASSWORD){
                ActivityUtils.startLocusSet(this);
            }else{
                ActivityUtils.startTextLoginActivity(this);
            }
            finish();
        }
    }
    /**
     * The dialog cannot be cancelled, so the only way out is OK. That wipes the databases, clears
     * the reset flags, lock time and login type, restores the default session and attempt
     * settings, closes every activity and opens the login chooser.
     */
    private void promptClearData() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.MESSAGE_REMOVE_DATA))
                .setTitle(getString(R.string.TITLE_ALERT))
                .setPositiveButton(getString(R.string.BUTTON_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Constants.RESET_PASS = false;
                                Constants.RESET_GESTUREPASSWORD = false;
                                ClearData.cleanDatabases(LocusLoginActivity.this.getApplicationContext());
                                ((Global) LocusLoginActivity.this.getApplication())
                                        .setLastLockLoginTime(0l);
                                ((Global) LocusLoginActivity.this.getApplication()).setLoginType("");
                                ((Global) LocusLoginActivity.this.getApplication())
                                        .setDefalutSessionAndPassTry();
                                witchSetCurrentTab = 0;
                                TokenApplication.getAppManager().finishAllActivity();
                                ActivityUtils.startChooseLogin(LocusLoginActivity.this);
                            }
                        }).setCancelable(false).create().show();
    }
    /**
     * Checks the pattern in one of two ways, depending on whether a hash has been saved. Both
     * paths derive the database secret with TextLoginActivity.XORStrings(pwd, db.mSecretID) and
     * publish it in TextLoginActivity.mSysPwd on success.
     */
    private boolean getPwdcorState(String pwd) throws Exception {
        SqlcipherDBOp db = null;
        boolean result = false;
        Cursor cursor = null;
        SharedPreferences sharedPrefs = getSharedPreferences("client_preferences",
                MODE_PRIVATE);
        String hash = sharedPrefs.getString("password_hash", "");
        // The "" default means no hash is saved yet, which sends the check down the database path
        // below.
        if (!"".equals(hash)) {
            // The stored hash is the Base64 of the SHA-1 digest of the pattern string's bytes; a
            // mismatch throws, so this branch either returns true or throws.
            MessageDigest md = MessageDigest.getInstance("sha-1");
            if (md == null) {
                throw new RuntimeException("password is wrong");
            }
            md.update(pwd.getBytes());
            String pwd_hash = new String(Base64.encode(md.digest()));
            if (!(hash.equals(pwd_hash))) {
                throw new RuntimeException("password is wrong");
            }
            db = SqlcipherDBOp.getInstance(getApplicationContext());
            db.mSecret = TextLoginActivity.XORStrings(pwd, db.mSecretID);
            TextLoginActivity.mSysPwd = db.mSecret;
            result = true;
            return result;
        } else {
            // Without a hash, the pattern counts as correct only if a query on Cards with the
            // derived secret returns a cursor. Exceptions are rethrown, but the finally block
            // still runs first.
            try {
                db = SqlcipherDBOp.getInstance(getApplicationContext());
                db.mSecret = TextLoginActivity.XORStrings(pwd, db.mSecretID);
                if (db.mSecret != null) {
                    cursor = db.query("select * from Cards", null, db.mSecret);
                }

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (cursor != null) {
                    result = true;
                } else {
                    result = false;
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
                // After the first successful database check, the hash and an AES-encrypted copy of
                // the pattern are saved. The encryption key is the bytes of the Android ID, and
                // later logins take the faster hash path.
                if (result) {
                    TextLoginActivity.mSysPwd = db.mSecret;
                    db.rekey(db.mSecret, "");
                    MessageDigest md = MessageDigest.getInstance("sha-1");
                    AES256Concrete secretKey = new AES256Concrete();
                    md.update(pwd.getBytes());
                    String pwd_hash = new String(Base64.encode(md.digest()));
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(
                            "password_encrpyt",
                            new String(Base64.encode(secretKey.encode(pwd.getBytes(), AndroidUtility.getAndroidId(mContext).getBytes()))));
                    editor.putString("password_hash", pwd_hash);
                    editor.commit();
                }
            }
            return result;
        }
    }

    /**
     * Opens the forgotten-password screen with a slide-in from the left.
     */
    public void onForget(View v) {
        ActivityUtils.startForgetPass(this);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Appends one line to Log/log.txt under the app's files directory. An IOException, for example
     * when that directory is missing, is dropped so login still completes.
     */
    public void writelog(String str) {
        try {

            FileWriter fw = new FileWriter(getApplicationContext().getFilesDir()
                    .getAbsolutePath() + "/Log/log.txt", true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(str);
            bw.newLine();
            bw.flush();
            bw.close();
            fw.close();
        } catch (IOException e) {
        }
    }

    /**
     * In reset mode Back clears both reset flags and returns normally. At the login screen it
     * closes every activity instead of revealing the screen underneath, and also clears the flags.
     */
    @Override
    public void onBackPressed() {
        if (Constants.RESET_PASS) {
            Constants.RESET_PASS = false;
            Constants.RESET_GESTUREPASSWORD = false;
            super.onBackPressed();
        } else {
            TokenApplication.getAppManager().finishAllActivity();
            Constants.RESET_PASS = false;
            Constants.RESET_GESTUREPASSWORD = false;
        }
    }
}
