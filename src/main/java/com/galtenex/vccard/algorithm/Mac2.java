package com.galtenex.vccard.algorithm;

/**
 * Mac2 interface
 */
public interface Mac2 {

    /**
     * 初始化参数
     * @param params 密钥和参数
     */
    public void init(KeyCarrier params);

    /**
     * 更新数据
     * @param in 输入的字节
     * @param len 输入数组的长度
     */
    public void updateBlock(byte[] in, int len);

    /**
     * 计算输出字节数组
     * @param out 存放结果的字节数组
     * @param outOff 开始存入的位置
     * @return 结果数组的长度
     */
    public int doFinal(byte[] out, int outOff);

    /**
     * 获取算法名称
     * @return 名称
     */
    public String getAlgorithmName();

    /**
     * 返回Mac的结果数组长度
     * @return 数组位数
     */
    public int getMacSize();

    /**
     * 初始化重置缓存数据
     */
    public void reset();

    /**
     * 更新单个字节数据
     * @param byte1 待更新数据
     */
    public void update(byte byte1);
}
