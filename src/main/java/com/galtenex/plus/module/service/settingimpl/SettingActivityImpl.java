/*
 * Declares two int getters for lock-password maximum-number settings.
 */
package com.galtenex.plus.module.service.settingimpl;

public interface SettingActivityImpl {
	public int getStartLockPwdMaxNum();
	public int getLockPwdMaxNum();
}
