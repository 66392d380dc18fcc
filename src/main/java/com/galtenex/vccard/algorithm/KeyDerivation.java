/*
 * Turns a key k, an optional time T, counter C and challenge string Q into a decimal code in two
 * ways: hashPassword hashes their concatenation with SM3, and encryptPassword passes them through
 * chained SM4 ECB rounds via SM4Utils. Both outputs are folded by truncate into one 32-bit word,
 * the wrapping sum of its big-endian words, which Word32.toDecimalString cuts or zero-pads to
 * codeDigits. FMProtocolUtils supplies the fixed-width encoding of T and C.
 */
package com.galtenex.vccard.algorithm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 基于SM3/SM4的一次性口令计算.
 */
public final class KeyDerivation {

	private static String TAG;

	/**
	 * Constant false, so every debug print guarded by it is skipped.
	 */
	private static boolean isEnabled() {
		return false;
	}

	private static int MODE_ONE = 1;
	private static int MODE_TWO = 2;
	private static int MODE_THREE = 3;
	private static int MODE_FOUR = 4;

	private static int lengthLimit;

	private static SeedTable keyTableA;

	private static SeedTable keyTableB;

	static {
		// 列：k, T（秒）, C, Q, 期望值
		new SeedTable(
				new String[][] {
						{ "1234567890abcdef1234567890abcdef", "1313998979", "1234",
								"5678", "814095" },
						{ "1234567890abcdefabcdef1234567890", "1313998995", "5621",
								"3698", "959691" },
						{ "1234567890abcdef0987654321abcdef", "1313999014", "5621",
								"3698", "063014" },
						{ "1234567890abcdefabcdef0987654321", "1313999047", "2053",
								"6984", "302593" },
						{ "87524138025adcfe2584376195abfedc", "1313999067", "2058",
								"3024", "657337" },
						{ "87524138025adcfeabfedc2584376195", "1313999098", "2056",
								"2018", "345821" },
						{ "adcfe87524138025abfedc2584376195", "1313999131", "2358",
								"1036", "629660" },
						{ "58ade3698fe280cb6925010dd236caef", "1313999155", "2547",
								"2058", "479821" },
						{ "58ade365201d80cbdd236caef6925010", "1313999174", "6031",
								"2058", "893826" },
						{ "65201d80cb58ade3dd236caef6925010", "1313999189", "6580",
								"1047", "607614" } });

		new SeedTable(
				new String[][] {
						{ "1234567890abcdef1234567890abcdef", "1340783053", "1234",
								"5678", "446720" },
						{ "1234567890abcdefabcdef1234567890", "1340783416", "5621",
								"3698", "049845" },
						{ "1234567890abcdef0987654321abcdef", "1340783476", "2584",
								"2105", "717777" },
						{ "87524138025adcfeabfedc2584376195", "1340783509", "2053",
								"6984", "037000" },
						{ "87524138025adcfe2584376195abfedc", "1340783588", "2058",
								"3024", "502206" },
						{ "1234567890abcdefabcdef0987654321", "1340783624", "2056",
								"2018", "692843" },
						{ "adcfe87524138025abfedc2584376195", "1340783652", "2358",
								"1036", "902690" },
						{ "58ade3698fe280cb6925010dd236caef", "1340783729", "2547",
								"2058", "499811" },
						{ "58ade365201d80cbdd236caef6925010", "1340783771", "6031",
								"2058", "565180" },
						{ "65201d80cb58ade3dd236caef6925010", "1340783815", "6580",
								"1047", "724654" } });
	}

	/**
	 * Reverses the order of the 8 bytes longToBytes writes and reads them back with
	 * FMProtocolUtils.readNumber.
	 */
	private static long checksumReversed(long checknum) {
		final byte[] src = longToBytes(checknum);
		byte[] dest = new byte[src.length];
		for (int i = 0; i < src.length; i++) {
			dest[i] = src[(src.length - i - 1)];
		}
		return FMProtocolUtils.readNumber(dest, 0, dest.length);
	}

	/**
	 * Places the unsigned byte at bit position i mod 32; with i of 24, 16, 8 or 0 from truncate,
	 * byte 0xAB at 24 yields 0xAB000000.
	 */
	final private static Word32 byteToWord(byte x, int i) {
		int t = (0xFF & x);
		if (isEnabled()) {
			System.out.println(
					" ML EncodingUtil.hexBinEncodeAsString(new byte[] { x }) " + i + " " + (t << (i % 32)) + " Rev=" + Integer.reverseBytes(t << (i % 32)));
		}
		return new Word32(t << (i % 32));
	}

	/**
	 * a+b+c+d+... mod 2^32
	 */
	final private static Word32 sumWords(final Word32... words) {
		// Int addition wraps, which gives the mod 2^32 sum; an empty argument list yields 0.
		Word32 result = new Word32(0);
		for (Word32 word32 : words) {
			result = new Word32(result.value + word32.value);
		}
		return result;
	}

	public static String hashPassword(byte[] k, Long T, Integer C, String Q,
			int codeDigits) {
		if (isEnabled()) {
			System.out.println("\n" + "k:" + bytesToHex(k)
					+ "\n" + "T:" + bytesToHex(longToBytes(T))
					+ "\n" + "C:"
					+ bytesToHex(intToBytes(C)) + "\n" + "Q:"
					+ Q + "\n");
		}

		// Input layout is k, then 8 bytes of T, 4 bytes of C, then Q in the platform default
		// charset; null T, C or Q are left out, while k must be non-null.
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			buffer.write(k);

			if (T != null) {
				buffer.write(longToBytes(T));
			}

			if (C != null) {
				buffer.write(intToBytes(C));
			}

			if (Q != null) {
				buffer.write(Q.getBytes());
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		byte[] input = buffer.toByteArray();

		// 输入不足32字节时补0至32字节
		if (input.length < 32) {
			// Zero-pads short input to 32 bytes, e.g. a 16-byte key plus 8-byte T becomes 24 bytes
			// and 8 zero bytes; longer input is hashed unchanged.
			byte padded[] = new byte[32];
			System.arraycopy(input, 0, padded, 0, input.length);
			input = padded;
		}
		if (isEnabled()) {
			System.out.println("lgID3 [" + input.length + "] "+ bytesToHex(input));
		}
		byte[] digest = null;
		// Needs a registered JCA provider named "SM" offering SM3; lookup failures are rethrown
		// wrapped in RuntimeException, so this step never yields null.
		try {
			digest = MessageDigest.getInstance("SM3", "SM").digest(input);
		} catch (Throwable t) {
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			throw new RuntimeException(t);
		}
		if (isEnabled()) {
			System.out.println("lg =====================SM3" + " [" + digest.length	+ "] " + bytesToHex(digest));
		}
		// The 32-byte SM3 digest is folded as eight words, then the last codeDigits decimal digits
		// of the unsigned sum are returned, e.g. 3000000123 with 6 digits gives 000123.
		final Word32 pwd = truncate(digest, 32);

		if (isEnabled()) {
			System.out.println("lg+++++++++++++++++++sm3 " + bytesToHex(digest) + ", pwd " + pwd.value + " reverse " + pwd.reversed().value);
		}
		return pwd.toDecimalString(codeDigits);
	}

	private static byte[] intToBytes(Integer cval) {
		byte[] ba = new byte[4];
		FMProtocolUtils.writeNumber(ba, cval.intValue(), 4);
		return ba;
	}

	private static byte[] longToBytes(Long tval) {
		byte[] ba = new byte[8];
		FMProtocolUtils.writeNumber(ba, tval.longValue(), 8);
		return ba;
	}

	private static Word32 toWord32(byte[] data) {
		return truncate(data, 32);
	}

	/**
	 * ORs the words left to right; byteToWord outputs do not overlap, so bytes 01 02 03 04 give
	 * 0x01020304. Returns null for no arguments.
	 */
	final private static Word32 orWords(final Word32... words) {
		Word32 result = null;
		for (Word32 word : words) {
			if (result != null) {
				word = new Word32(result.value | word.value);
			}
			result = word;
		}
		return result;
	}

	public static String encryptPassword(byte[] k, Long T, Integer C, String Q,
			int codeDigits) {
		if (isEnabled()) {
			System.out.println("\n" + "k" + bytesToHex(k) + "\n" + "T"
					+ bytesToHex(longToBytes(T)) + "\n" + "Q"
					+ bytesToHex(Q.getBytes()) + "\n");
		}

		// Unlike hashPassword, only T, C and Q go into the data buffer; the key is handled
		// separately below.
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			if (T != null) {
				buffer.write(longToBytes(T));
			}

			if (C != null) {
				buffer.write(intToBytes(C));
			}

			if (Q != null) {
				buffer.write(Q.getBytes());
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Rounds the key length up to a multiple of 16, e.g. 20 bytes becomes 32 with trailing
		// zeros; an empty key stays 0 and the 16-byte copy below throws.
		int keyLen = k.length;
		if (keyLen % 16 != 0) {
			int padding = 16 - keyLen % 16;
			keyLen += padding;
		}

		byte sm_k[] = new byte[keyLen];
		System.arraycopy(k, 0, sm_k, 0, k.length);
		// Zero-pads the data to whole 16-byte blocks; it must hold at least one byte, otherwise
		// the 16-byte copy into R fails.
		while (buffer.size() % 16 != 0) {
			buffer.write(0);
		}
		byte sm_r[] = buffer.toByteArray();
		int maxkeyloops_k = keyLen / 16;
		int maxkeyloops_r = sm_r.length / 16;
		// Round count is the larger block count, e.g. a 32-byte key and 16-byte data run two
		// rounds.
		int maxkeyloops = maxkeyloops_k >= maxkeyloops_r ? maxkeyloops_k
				: maxkeyloops_r;
		byte R[] = new byte[16];
		byte K[] = new byte[16];
		System.arraycopy(sm_k, 0, K, 0, 16);
		System.arraycopy(sm_r, 0, R, 0, 16);
		byte sm_o[] = null;
		for (int n = 0; n < maxkeyloops; n++) {
			try {
				sm_o = SM4Utils.encryptSm4EcbNoPadding(K, R);
			} catch (Throwable t) {
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				throw new RuntimeException(t);
			}
			if (isEnabled()) {
				System.out.println("sm4 " + bytesToHex(R) + " "
						+ bytesToHex(sm_o));
			}
			if (sm_o == null) {
				return null;
			}

			int sum;
			int m = 0;
			int lastBlock;
			// Picks the key block mixed into the next K: block n+1 while that is below the last
			// block, otherwise the last block; e.g. with two key blocks both rounds use block 1.
			if ((lastBlock = maxkeyloops_k - 1) > n + 1) {
				m = n + 1;
			} else {
				m = lastBlock;
			}

			for (int j = 15; j >= 0; j--) {
				// Operators group as (sm_o[j] & (sm_k[i] + 255)) & 0xff on sign-extended bytes,
				// e.g. output byte 0x3D with key byte 0x02 gives 0x3D & 0x101 & 0xFF = 0x01.
				sum = sm_o[j] & sm_k[16 * m + j] + 255 & 0xff;
				if (isEnabled()) {
					System.out.println("*******sum1   j: " + j + ":" + sum
							+ " sm_o[j] & 0xff: " + (sm_o[j] & 0xff)
							+ "  sm_o[j] " + (int) sm_o[j]
							+ " sm_k[16 * k + j] & 0xff " + (sm_k[16 * m + j] & 0xff)
							+ " sm_k[16 * k + j] " + (int) sm_k[16 * m + j]
							+ " 16 * k + j :" + (16 * m + j) + " ");
				}
				K[j] = (byte) sum;
			}

			// Same block choice for the data, so a single data block means m is 0 every round.
			if ((lastBlock = maxkeyloops_r - 1) > n + 1) {
				m = n + 1;
			} else {
				m = lastBlock;
			}
			for (int i = 15; i >= 0; i--) {
				sum = sm_o[i] & sm_r[16 * m + i] + 255 & 0xff;
				if (isEnabled()) {
					System.out.println("*******sum2  " + i + ":" + sum);
				}
				R[i] = (byte) sum;
			}
		}

		// Folds the final round's 16-byte output as four words before the decimal cut.
		final Word32 pwd = truncate(sm_o, 16);

		if (isEnabled()) {
			System.out.println("truncate  pwd " + pwd.value + " reverse "
					+ pwd.reversed().value);
		}

		return pwd.toDecimalString(codeDigits);
	}

	private static Word32 toWord16(byte[] data) {
		return truncate(data, 16);
	}

	private static void logWords(Word32... w) {
		if (isEnabled()) {
			System.out.println("$>S1 " + w[0].value + " " + w[1].value + " "+ w[2].value + " " + w[3].value + " " + w[4].value);
		}
	}

	/**
	 * Lowercase hex, two digits per byte, e.g. {0x0A} gives 0a; null or empty input returns null.
	 */
	private static String bytesToHex(final byte[] bytes) {
		String hex = null;
		StringBuilder sb = new StringBuilder("");
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				String s = Integer.toHexString(bytes[i] & 0xFF);
				if (s.length() < 2) {
					sb.append(0);
				}
				sb.append(s);
			}
			hex = sb.toString();
		}
		return hex;
	}

	/**
	 * data must hold at least 16 bytes, or 32 when dataLen exceeds 16. The result is the sum of its
	 * big-endian 32-bit words mod 2^32, e.g. words 1, 2, 3 and 4 sum to 10.
	 */
	private static Word32 truncate(final byte[] data, final int dataLen) {
		final Word32 m1 = orWords(byteToWord(data[0], 24),byteToWord(data[1], 16),byteToWord(data[2], 8),byteToWord(data[3], 0));

		Word32[] m = { m1, byteToWord(data[0], 24), byteToWord(data[1], 16),
				byteToWord(data[2], 8), byteToWord(data[3], 0) };
		logWords(m);
		final Word32 m2 = orWords(byteToWord(data[4], 24),byteToWord(data[5], 16),byteToWord(data[6], 8),byteToWord(data[7], 0));
		final Word32 m3 = orWords(byteToWord(data[8], 24),byteToWord(data[9], 16),byteToWord(data[10], 8),byteToWord(data[11], 0));
		final Word32 m4 = orWords(byteToWord(data[12], 24),byteToWord(data[13], 16),byteToWord(data[14], 8),byteToWord(data[15], 0));
		Word32 pwd;
		pwd = sumWords(m1, m2, m3, m4);
		// dataLen only chooses between four and eight words; bytes past index 31 are never read.
		if (dataLen > 16) {
			final Word32 m5 = orWords(byteToWord(data[16], 24),byteToWord(data[17], 16),byteToWord(data[18], 8),byteToWord(data[19], 0));
			final Word32 m6 = orWords(byteToWord(data[20], 24),byteToWord(data[21], 16),byteToWord(data[22], 8),byteToWord(data[23], 0));
			final Word32 m7 = orWords(byteToWord(data[24], 24),byteToWord(data[25], 16),byteToWord(data[26], 8),byteToWord(data[27], 0));
			final Word32 m8 = orWords(byteToWord(data[28], 24),byteToWord(data[29], 16),byteToWord(data[30], 8),byteToWord(data[31], 0));
			pwd = sumWords(pwd, m5, m6, m7, m8);
		}
		return pwd;
	}

	/**
	 * Unsigned view for Word32.toDecimalString, e.g. -1 becomes 4294967295.
	 */
	static long toUnsigned(int value) {
		return 0xFFFFFFFFL & value;
	}

	/**
	 * Used by Word32.reversed; 0x01020304 becomes 0x04030201.
	 */
	static int reverseBytesInt(int value) {
		return Integer.reverseBytes(value);
	}

}
