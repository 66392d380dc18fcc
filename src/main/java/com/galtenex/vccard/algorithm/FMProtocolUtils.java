/*
 * Static helpers that read and write unsigned big-endian integers of a given byte width, either
 * inside a byte array or, for two-byte values, onto an OutputStream. The readers all delegate to
 * readNumber. The stream writers fill a two-byte buffer through writeNumber and then write it.
 */
package com.galtenex.vccard.algorithm;

import java.io.IOException;
import java.io.OutputStream;

public final class FMProtocolUtils {
    static String TAG = "FMProtocol";

    public static int readUInt16(byte[] content, int offset) {
        return (int) readNumber(content, offset, 2);
    }

    private static int readUInt16(byte[] content, int offset, short remaining) {
        return (int) readNumber(content, offset, 2);
    }

    private static void writeUInt16(OutputStream outputStream, int data) throws IOException {
        byte[] ba = new byte[2];
        writeNumber(ba, data, 2);
        outputStream.write( ba);
    }

    private static void writeUInt16(OutputStream outputStream, int data, short reserve) throws IOException {
        byte[] ba = new byte[2];
        writeNumber(ba, data, 2);
        outputStream.write(ba);
    }

    public static void writeNumber(byte[] destination, int data, int data_length) {
        writeNumber(destination, (long) data, data_length);
    }

    /**
     * 按大端序写入，长度超出目标数组时截断到数组长度
     */
    public static void writeNumber(byte[] destination, long data, int data_length) {
        // Writes the low data_length bytes of data, most significant first; e.g. data 0x1234 with
        // length 2 gives destination[0]=0x12 and destination[1]=0x34. A length larger than the
        // array writes only the low destination.length bytes.
        int max_loop = data_length - 1;
        if (data_length > destination.length) {
            max_loop = destination.length - 1;
        }
        for (int i = 0; i <= max_loop; i++) {
            //0,8,16.24
            destination[max_loop - i] = (byte) ((data) >> (i << 3));
        }
    }

    private static int readInt(byte[] content, int offset, int data_length) {
        return (int) readNumber(content, offset, data_length);
    }

    private static long readLong(byte[] content, int offset, short data_length) {
        return readNumber(content, offset, data_length);
    }

    public static long readNumber(byte[] content, int offset, int data_length) {
        long data = 0;
        // cal_offset is the field's last byte, and the loop walks back toward offset, shifting
        // each byte 8 bits further; e.g. {0x12,0x34} read from 0 with length 2 gives 0x1234. If
        // cal_offset is past the array end, the loop stops at once and the result is 0.
        int cal_offset = offset + data_length - 1;
        // 按大端序读取，越界的字节跳过
        for (int i = cal_offset; i >= offset && i < content.length; i--) {
            data += (long) ((content[i] & 0xFF) << ((cal_offset - i) * 8));
        }
        return data;
    }

}
