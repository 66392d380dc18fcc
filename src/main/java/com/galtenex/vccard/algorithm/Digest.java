package com.galtenex.vccard.algorithm;

/**
 * Digest.java , 定义 MD 类 (如: SHA-1, MD5)的通用算法接口
 */
public interface Digest {

	/**
	 * 返回该算法的名称。(ex "SHA1" 或 "MD5")
	 */
	public String getAlgorithmName();

	/**
	 * 返回方法的输出信息长度, 字节.
	 */
	public int getDigestSize();

	/**
	 * 将一个Byte添加到信息中
	 */
	public void update(byte in);

	/**
	 * 将一个数组的Byte添加到信息中
	 */
	public void update(byte[] in, int inOff, int len);

	/**
	 * 使用算法最后一次计算
	 */
	public int doFinal(byte[] out, int outOff);

	/**
	 * 重置引擎到“初始状态“
	 */
	public void reset();
};
