/*
 * Converts between text and the upper-case hex of its UTF-8 bytes; hexStr2Str reverses str2HexStr
 * by way of hexStr2Bytes.
 */
package com.galtenex.vccard.bean;

import java.nio.charset.Charset;

import org.bouncycastle.util.encoders.Hex;

/**
 * Text and the hex of its UTF-8 bytes.
 */
public class StringUtility {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String str2HexStr(String str) {
		return Hex.toHexString(str.getBytes(UTF8)).toUpperCase();
	}

	public static String hexStr2Str(String hexStr) {
		return new String(hexStr2Bytes(hexStr), UTF8);
	}

	public static byte[] hexStr2Bytes(String hexStr) {
		return Hex.decode(hexStr);
	}
}
