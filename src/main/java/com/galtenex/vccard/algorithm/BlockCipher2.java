package com.galtenex.vccard.algorithm;

/**
 * Block cipher engines are expected to conform to this interface.
 */
public interface BlockCipher2 {
    /**
     * 初始化加解密引擎参数
     * @param encrypt 加解密标志 true 加密，false 解密
     * @param cipherParameters 加解密参数
     */
    public void init(boolean encrypt, KeyCarrier cipherParameters);

    /**
     * 返回加密算法名称
     * @return 算法名称
     */
    public String getAlgorithmName();

    /**
     * 返回块数据长度，单位字节
     * @return 字节长度
     */
    public int getBlockSize();

    /**
     * 加解密
     * @param in 输入数据
     * @param inOff 输入数据的起始位置
     * @param out 输出数据
     * @param outOff 输出数据的起始位置
     * @return 输出数据长度
     */
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff);

    /**
     * 重置加解密引擎
     */
    public void reset();
}
