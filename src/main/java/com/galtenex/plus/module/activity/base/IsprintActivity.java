/*
 * Activity base that, when destroyed, removes itself from the app manager if isFinish is still
 * true, and then stops and drops its home watcher.
 */
package com.galtenex.plus.module.activity.base;

import com.galtenex.plus.app.TokenApplication;
import com.galtenex.utils.AndroidUtility;

public class IsprintActivity extends BaseActivity {
    public static String TAG = "IsprintActivity";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.isFinish) {
            TokenApplication.getAppManager().finishActivity(this);
        }
        AndroidUtility.writeLog(TAG, "onDestroy");

        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
            mHomeWatcher = null;
        }
    }

    /**
     * Its case differs from onRestart, so the lifecycle never calls this empty method.
     */
    protected void onReStart() {
    }
}
