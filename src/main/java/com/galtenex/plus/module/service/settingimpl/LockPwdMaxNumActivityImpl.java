package com.galtenex.plus.module.service.settingimpl;

/**
 * Reads and stores the attempt counts of the lock-password screen.
 */
public interface LockPwdMaxNumActivityImpl {
	public void setLockPwdMaxNum(int maxNum);
	public int getLockPwdMaxNum();
	public void setStartLockPwdMaxNum(int num);
	public int getStartLockPwdMaxNum();
	public void modifyStartLockPwdMaxNum();
}
