/*
 * Thin pass-throughs to BouncyCastle's Base64 encoder; decode accepts either the text or its
 * bytes.
 */
package com.galtenex.vccard.algorithm;

/**
 * Base64 as BouncyCastle encodes it.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.encode(data);
	}

	public static byte[] decode(String data) {
		return org.bouncycastle.util.encoders.Base64.decode(data);
	}

	public static byte[] decode(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.decode(data);
	}
}
