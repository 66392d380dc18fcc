/*
 * Produces zero-padded decimal one-time codes. The counter becomes 8 big-endian bytes, and an
 * HmacEngine over a DigestEngine, keyed through KeyHolder, runs init, updateBlock and doFinal.
 * Four MAC bytes then form a 31-bit number, which is reduced modulo a power of ten. Each call
 * builds its own MAC, so calls share no state; encode returns the raw MAC for any message.
 */
package com.galtenex.vccard.algorithm;

/**
 * RFC 4226 HOTP: A HMAC-Based One-Time Password Algorithm.
 * 
 * 此算法用于一种或多种指定长度的密码生成
 */
public final class Hotp {

	private static final boolean DEBUG_ENABLED = false;

	/**
	 * Default byte position (16) of the 4-byte window; it is replaced by the dynamic offset
	 * whenever the MAC is 20 bytes or shorter.
	 */
	private static final int MAC_OFFSET_MASK = 0x10;
	/**
	 * Luhn doubling table: entry d is the digit sum of 2d, e.g. 7 doubles to 14, stored as 5.
	 */
	private static final int[] LUHN_DOUBLE_INDEX = { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 };
	/**
	 * Indexed by the code length, so digits must lie in 0..9 or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] POWERS_OF_TEN = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000 };

	/**
	 * 计算msg的Luhn模10校验和
	 * @param msg 需要计算的数字
	 * @param digits 数字位数
	 * @return luhn模10校验和，值为0到9
	 */
	private static int luhnCheckDigit(long msg, int digits) {
		int sum = 0;
		boolean doubled = true;
		// Walks digits from the least significant end, doubling every other one starting with the
		// first; e.g. 12 with 2 digits sums 4 + 1 = 5, giving check digit 5. msg must be
		// non-negative.
		while (digits-- > 0) {
			int digit = (int) (msg % 10);
			msg /= 10;
			if (doubled) {
				digit = LUHN_DOUBLE_INDEX[digit];
			}
			sum += digit;
			doubled = !doubled;
		}

		int checksum = sum % 10;
		return checksum > 0 ? 10 - checksum : checksum;
	}

	/**
	 * 运行HOTP算法
	 *
	 * formulae: HOTP(K,C) = Truncate(HMAC(K,C))
	 * 
	 * @param key
	 *            K HMAC算法使用的秘钥
	 * @param counter
	 *            C 8字节计数器值，高位字节在前（网络字节序）
	 * @param digits
	 *            otp的长度
	 * @param withChecksum
	 *            未使用
	 * @param truncationOffset
	 *            未使用
	 * @return 生成的otp
	 */
	private static String hotp(byte[] key, long counter, int digits,
							   boolean withChecksum, int truncationOffset) {

		int otp = MAC_OFFSET_MASK;
		int codeDigits = digits;

		// STEP-0, 将常量转换为高字节在前的字节数组
		byte[] msg = new byte[8];
		for (int i = msg.length - 1; i >= 0; i--) {
			msg[i] = (byte) (0xff & counter);
			counter >>= 8;
		}

		// STEP-1, 执行HMAC(K,C)
		Mac2 mac = new HmacEngine(new DigestEngine());
		mac.init(new KeyHolder(key));
		mac.updateBlock(msg, msg.length);
		byte[] rawHmac = new byte[mac.getMacSize()];
		mac.doFinal(rawHmac, 0);

		// STEP-2, 使用动态生成的值来决定截取位置
		int dynamicOffset = rawHmac[rawHmac.length - 1] & 0xF;

		// For a 20-byte MAC the low nibble of the last byte picks offsets 0..15, e.g. last byte
		// 0x5A gives offset 10; longer MACs keep offset 16.
		if (MAC_OFFSET_MASK >= rawHmac.length - 4) {
			otp = dynamicOffset;
		}

		// STEP-3, 从otp位置处获取4字节值，结果值取低31位
		int binary = ((rawHmac[otp] & 0x7f) << 24)| ((rawHmac[otp + 1] & 0xff) << 16)| ((rawHmac[otp + 2] & 0xff) << 8)| ((rawHmac[otp + 3] & 0xff));
		int truncatedHash = binary;

		// step-4
		truncatedHash = truncatedHash % POWERS_OF_TEN[codeDigits];

		// step-5 返回到String, 并保持前导0
		String truncatedHashString = Integer.toString(truncatedHash);
		// The masked top bit keeps the value non-negative, so only leading zeros need adding, e.g.
		// 42 with 6 digits becomes 000042.
		while (truncatedHashString.length() < codeDigits) {
			truncatedHashString = "0" + truncatedHashString;
		}

		return truncatedHashString;
	}

	/**
	 * HOTP计算，不带校验和与截取位置参数
	 */
	private static String truncatedHotp(byte[] key, long counter, int digits) {

		int otp = MAC_OFFSET_MASK;
		int codeDigits = digits;
		// 将常量转换为高字节在前的字节数组
		byte[] msg = new byte[8];
		for (int i = msg.length - 1; i >= 0; i--) {
			msg[i] = (byte) (0xff & counter);
			counter >>= 8;
		}

		// STEP-1, 执行HMAC(K,C)
		Mac2 mac = new HmacEngine(new DigestEngine());
		mac.init(new KeyHolder(key));
		mac.updateBlock(msg, msg.length);
		byte[] rawHmac = new byte[mac.getMacSize()];
		mac.doFinal(rawHmac, 0);

		// STEP-2, 使用动态生成的值来决定截取位置
		int dynamicOffset = rawHmac[rawHmac.length - 1] & 0xF;
		if (MAC_OFFSET_MASK >= rawHmac.length - 4) {
			otp = dynamicOffset;
		}

		// STEP-3, 从otp位置处获取4字节值，结果值取低31位
		int binary = ((rawHmac[otp] & 0x7f) << 24)| ((rawHmac[otp + 1] & 0xff) << 16)| ((rawHmac[otp + 2] & 0xff) << 8)| ((rawHmac[otp + 3] & 0xff));
		int truncatedHash = binary;

		// step-4
		truncatedHash = truncatedHash % POWERS_OF_TEN[codeDigits];

		// step-5 返回到String, 并保持前导0
		String truncatedHashString = Integer.toString(truncatedHash);
		while (truncatedHashString.length() < codeDigits) {
			truncatedHashString = "0" + truncatedHashString;
		}

		return truncatedHashString;
	}

	private static byte[] encode(byte[] msg, byte[] key) {
		Mac2 mac = new HmacEngine(new DigestEngine());
		mac.init(new KeyHolder(key));
		mac.updateBlock(msg, msg.length);
		byte[] rawHmac = new byte[mac.getMacSize()];
		mac.doFinal(rawHmac, 0);
		return rawHmac;
	}
}
