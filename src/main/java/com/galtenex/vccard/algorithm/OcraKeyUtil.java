package com.galtenex.vccard.algorithm;

import com.galtenex.vccard.bean.StringUtility;

/**
 * Token seeds and time-based one-time passwords.
 */
public class OcraKeyUtil {

	private static final int[] POWERS_OF_TEN = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

	public static byte[] decodeSeed(String hex) {
		return StringUtility.hexStr2Bytes(hex);
	}

	/**
	 * The password of the hex seed for time step T = seconds / stepSeconds. algType 0 is HMAC-SHA1
	 * and 4 HMAC-SHA256 (RFC 6238), 1 HMAC-SM3 with the same truncation, 2 SM3 and 3 SM4 (GM/T 0021,
	 * T alone).
	 */
	public static String generateTotp(String seedHex, long nowMillis, Integer stepSeconds,
			Integer digits, int algType) {
		byte[] key = decodeSeed(seedHex);
		long t = nowMillis / 1000 / stepSeconds;
		if (algType == 2) {
			return KeyDerivation.hashPassword(key, t, null, null, digits);
		} else if (algType == 3) {
			return KeyDerivation.encryptPassword(key, t, null, null, digits);
		}
		byte[] counter = new byte[8];
		FMProtocolUtils.writeNumber(counter, t, 8);
		byte[] hash = algType == 1 ? OCRA.hmacSm3(key, counter)
				: OCRA.hmacDigest(algType == 4 ? "HmacSHA256" : "HmacSHA1", key, counter);
		int offset = hash[hash.length - 1] & 0xF;
		int binary = (hash[offset] & 0x7F) << 24 | (hash[offset + 1] & 0xFF) << 16
				| (hash[offset + 2] & 0xFF) << 8 | (hash[offset + 3] & 0xFF);
		String otp = Integer.toString(binary % POWERS_OF_TEN[digits]);
		while (otp.length() < digits) {
			otp = "0" + otp;
		}
		return otp;
	}
}
