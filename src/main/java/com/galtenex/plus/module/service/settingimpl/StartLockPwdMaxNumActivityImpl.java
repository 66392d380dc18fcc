package com.galtenex.plus.module.service.settingimpl;

/**
 * Reads and stores the attempt counts of the start-lock screen.
 */
public interface StartLockPwdMaxNumActivityImpl {
	public void setStartLockPwdMaxNum(int num);
	public int getStartLockPwdMaxNum();
	public int getLockPwdMaxNum();
}
