/*
 * Holds a String[][] of sample rows, read by column through private accessors: key text as its raw
 * string bytes, time, counter, challenge and expected code. The no-argument constructor leaves
 * rows null.
 */
package com.galtenex.vccard.algorithm;

/**
 * 测试向量表，每行依次为：key, 时间, 计数, 问题, 期望值
 */
public final class SeedTable {

    public SeedTable() {
    }

    private String[][] rows;

    public SeedTable(String[][] rows) {
        this.rows = rows;
    }

    /**
     * Copies the first numBytes bytes; returns null when numBytes is below 1, array is null or
     * empty, or array is shorter than numBytes.
     */
    public static byte[] copyPrefix(byte array[], int originalLength, int numBytes) {
        byte result[] = null;
        if(numBytes < 1 || null == array  || null == array || array.length < 0 ||
                array.length == 0 || array.length < numBytes)
        {
            return result;
        }
        result = new byte[numBytes];
        for (int i = 0; i < numBytes; i++) {
            result[i] = array[i];
        }
        return result;
    }

    private byte[] getKeyBytes(int index) {
        return rows[index][0].getBytes();
    }

    private long getTimestamp(int index) {
        return Long.parseLong(rows[index][1]);
    }

    private int getOffset(int index) {
        return Integer.parseInt(rows[index][2]);
    }

    private String getTag(int index) {
        return rows[index][3];
    }

    private String getCode(int index) {
        return rows[index][4];
    }

    private int size() {
        return rows.length;
    }
}
