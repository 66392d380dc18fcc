package com.galtenex.plus.module.service.settingimpl;

import android.content.Context;

/**
 * The password screens' login type ("login" or "locus") and their reset step.
 */
public interface ChangePasswordActivityImpl {
	public String getLoginType(Context context);
	public void onResetPass();
}
