/*
 * Base support fragment that mirrors BaseActivity's re-login tracking. A HomeWatcher built on the
 * static mContext sets BaseActivity.isStartLogin and clears UserListActivity.isLoginSuccess on
 * Home, a long Home press or screen-off. onResume starts login when that flag is set and
 * "vcard.db" exists. newInstance must run before onCreate, because the watcher and onResume both
 * use mContext. Unlike BaseActivity, it leaves homeStartFlag and isDownExpireToken untouched.
 */
package com.galtenex.plus.module.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenex.plus.app.HomeWatcher;
import com.galtenex.plus.config.Constants;
import com.galtenex.plus.module.activity.main.UserListActivity;
import com.galtenex.plus.utils.ActivityUtils;
import com.galtenex.utils.AndroidUtility;

public class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    /**
     * Static and shared by every fragment instance, so the most recent newInstance call decides
     * the context for all of them.
     */
    public static Context mContext;
    public FragmentManager mFragmentManager;
    protected HomeWatcher mHomeWatcher = null;


    /**
     * Despite its name, this creates no fragment. It only stores the context that later watchers
     * and login starts will use.
     */
    public static void newInstance(Context pContext) {
        mContext = pContext;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach------");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment manager is captured before super.onCreate runs.
        mFragmentManager = getFragmentManager();
        super.onCreate(savedInstanceState);
        if (mHomeWatcher == null) {
            // The watcher is built on the static mContext, not on the attached activity.
            mHomeWatcher = new HomeWatcher(mContext);
            mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    AndroidUtility.writeLog("UserList", "[onHomePressed]");
                    BaseActivity.isStartLogin = true;
                    UserListActivity.isLoginSuccess = false;
                }

                @Override
                public void onHomeLongPressed() {
                    AndroidUtility.writeLog("UserList", "[onHomeLongPressed]");
                    BaseActivity.isStartLogin = true;
                    UserListActivity.isLoginSuccess = false;
                }

                @Override
                public void onScreenOff() {
                    AndroidUtility.writeLog("UserList", "[onScreenOff]");
                    BaseActivity.isStartLogin = true;
                    UserListActivity.isLoginSuccess = false;
                }
            });
            mHomeWatcher.startWatch();
        }
        Log.d(TAG, "onCreate------");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView-------");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated------");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart------");
        // onDestroy stops the watcher but keeps the reference, so this rebuild only runs if the
        // field is null.
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher(mContext);
            mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    AndroidUtility.writeLog("UserList", "[onHomePressed]");
                    BaseActivity.isStartLogin = true;
                    UserListActivity.isLoginSuccess = false;
                }

                @Override
                public void onHomeLongPressed() {
                    AndroidUtility.writeLog("UserList", "[onHomeLongPressed]");
                    BaseActivity.isStartLogin = true;
                    UserListActivity.isLoginSuccess = false;
                }

                @Override
                public void onScreenOff() {
                    AndroidUtility.writeLog("UserList", "[onScreenOff]");
                    BaseActivity.isStartLogin = true;
                    UserListActivity.isLoginSuccess = false;
                }
            });
            mHomeWatcher.startWatch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume------");
        // The flag is shared with BaseActivity, and whichever resume sees it first starts login
        // and clears it, so login starts only once. Unlike BaseActivity, this always clears both
        // reset flags, whatever homeStartFlag says.
        if (BaseActivity.isStartLogin
                && mContext.getDatabasePath("vcard.db").exists()) {
            ActivityUtils.startLogin(mContext);
            Constants.RESET_PASS = false;
            Constants.RESET_GESTUREPASSWORD = false;
            BaseActivity.isStartLogin = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause------");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy------");
        // The watcher is stopped but not set to null.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach------");
    }

    /**
     * A no-op hook for subclasses. Fragment has no back-press callback of its own, so the host
     * must call it.
     */
    public void onBackPressed() {
    }
}
