/*
 * Static helpers for card work: turning the clock into an OCRA time counter, building OTPs by
 * passing suite, seed, question and that counter (as upper-case hex) to OCRA.generateOCRA,
 * decrypting data through the AES and RSA helper classes, reading values from maps and streams,
 * filling CardInfo and CardInfoTC, and checking once for an su binary. The cached root result and
 * the public SECRET_ID are the shared mutable state.
 */
package com.galtenex.vccard.utils;

import com.galtenex.vccard.algorithm.AES256Concrete;
import com.galtenex.vccard.algorithm.Base64;
import com.galtenex.vccard.algorithm.OCRA;
import com.galtenex.vccard.algorithm.RSAUtils;
import com.galtenex.vccard.bean.CardInfo;
import com.galtenex.vccard.bean.CardInfoTC;
import com.galtenex.vccard.bean.StringUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Utility {

	public static final String CHARSET_STR = "UTF-8";

	public static final SimpleDateFormat TIME_SECODE = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat TIME_DAY = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static final int kSystemRootStateUnknow = -1;
	private static final int kSystemRootStateDisable = 0;
	private static final int kSystemRootStateEnable = 1;
	/**
	 * Cached result of getRootAuth; it starts unknown, so only the first call probes the file
	 * system.
	 */
	private static int systemRootState = kSystemRootStateUnknow;

	public static String SECRET_ID = "";

	/**
	 * Current milliseconds divided by the step in milliseconds. The step is read from the third
	 * colon-separated part of the suite, from index 6 up to its last character, and is scaled by
	 * unit S, M or H; for example QN08-T1M gives 1 * 60 = 60 s, and at 1,200,000 ms that gives
	 * counter 20. With no unit match the step stays 20 s, and fewer than three parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static BigInteger bigInteger(String ocraSuite) {
		Date today = Calendar.getInstance().getTime();
		BigInteger bigInteger = new BigInteger("0");
		bigInteger = new BigInteger("0" + today.getTime());
		int step = 20;
		String[] suiteParts = ocraSuite.split(":");
		if (suiteParts[2].indexOf("S") >= 0) {
			step = Integer.parseInt(suiteParts[2].substring(6, suiteParts[2].length() - 1));
		} else if (suiteParts[2].indexOf("M") >= 0) {
			step = Integer.parseInt(suiteParts[2].substring(6, suiteParts[2].length() - 1)) * 60;
		} else if (suiteParts[2].endsWith("H")) {
			step = Integer.parseInt(suiteParts[2].substring(6, suiteParts[2].length() - 1)) * 3600;
		}
		bigInteger = bigInteger.divide(new BigInteger("" + step * 1000));
		return bigInteger;
	}

	/**
	 * Base64-decodes the cipher text and passes it to decode together with the bytes returned by
	 * getEncryptedPassword for the password, the secret_id bytes and the iteration count; any
	 * GeneralSecurityException propagates.
	 */
	public static byte[] decodeUrlBase64(AES256Concrete aES256Concrete,
			String cipher, String password, String secret_id,
			int ybkeyIterateNumber) throws GeneralSecurityException {
		byte[] cipherBinary = Base64.decode(cipher.getBytes());
		byte[] encrypted_password = aES256Concrete.getEncryptedPassword(
				password, secret_id.getBytes(), ybkeyIterateNumber);
		byte[] decrypted_text_bytes = aES256Concrete.decode(cipherBinary,
				encrypted_password);
		return decrypted_text_bytes;
	}

	/**
	 * Like decodeUrlBase64, but the raw input first goes through RSAUtils.decryptByPublicKey with
	 * cardPublicKey, and only that result reaches decode.
	 */
	public static byte[] decodeUrlRSU(AES256Concrete aES256Concrete,
			byte[] cipherBinary, String password, String secret_id,
			PublicKey cardPublicKey, int ybkeyIterateNumber) throws GeneralSecurityException {
		byte[] encryptedKey = RSAUtils.decryptByPublicKey(cipherBinary,
				cardPublicKey);
		byte[] encrypted_password = aES256Concrete.getEncryptedPassword(
				password, secret_id.getBytes(), ybkeyIterateNumber);
		byte[] decrypted_text_bytes = aES256Concrete.decode(encryptedKey,
				encrypted_password);
		return decrypted_text_bytes;
	}

	/**
	 * QN is checked before QA. Under QN the number is parsed as a decimal long and passed as hex,
	 * so 1234 becomes 4d2, an empty number becomes an empty string, and non-numeric text throws
	 * NumberFormatException; under QA the text is hex-encoded by str2HexStr. A suite with neither
	 * gives an empty OTP. A counter of 20 is passed as 14.
	 */
	public static String generateOtp(CardInfo cardInfo, BigInteger bigInteger,
			String number, int algType) {
		String generateOTP = "";
		if (cardInfo.getOcrasuite().contains("QN")) {
			number = !StringUtils.isEmpty(number) ? Long.toHexString(Long
					.parseLong(number)) : "";
			generateOTP = OCRA.generateOCRA(cardInfo.getOcrasuite(),
					cardInfo.getOcraseed(), "", number, "", "", bigInteger
							.toString(16).toUpperCase(), algType);
		} else if (cardInfo.getOcrasuite().contains("QA")) {
			generateOTP = OCRA.generateOCRA(cardInfo.getOcrasuite(),
					cardInfo.getOcraseed(), "", StringUtility.str2HexStr(number),
					"", "", bigInteger.toString(16).toUpperCase(), algType);
		}
		return generateOTP;
	}

	/**
	 * For QA the question is magTrack, panSeq and iccString joined by |, so A, 01 and B give
	 * A|01|B, and a null part is joined as the text null.
	 */
	public static String generateOtp(CardInfo cardInfo, BigInteger bigInteger,
			String amount, String magTrack, String panSeq, String iccString,
			int algType) {

		String generateOTP = "";
		if (cardInfo.getOcrasuite().contains("QN")) {
			amount = !StringUtils.isEmpty(amount) ? Long.toHexString(Long
					.parseLong(amount)) : "";
			generateOTP = OCRA.generateOCRA(cardInfo.getOcrasuite(),
					cardInfo.getOcraseed(), "", amount, "", "", bigInteger
							.toString(16).toUpperCase(), algType);
		} else if (cardInfo.getOcrasuite().contains("QA")) {
			String qa_question = magTrack + "|" + panSeq + "|" + iccString;
			generateOTP = OCRA.generateOCRA(cardInfo.getOcrasuite(),
					cardInfo.getOcraseed(), "", StringUtility
							.str2HexStr(qa_question), "", "", bigInteger
							.toString(16).toUpperCase(), algType);
		}
		return generateOTP;
	}

	public static String getClassString(Object obj) {
		return obj.getClass().getSimpleName();
	}

	/**
	 * An Integer value is returned as is and any other value is parsed from its toString, so the
	 * string 42 gives 42; a null map or a missing value gives null.
	 */
	public static Integer getInteger(Map map, String key) {
		if (map != null) {
			Object obj = map.get(key);
			if (obj != null) {
				if (obj instanceof Integer) {
					return (Integer) obj;
				} else {
					return Integer.parseInt(obj.toString());
				}
			}
		}
		return null;
	}

	/** 判断手机是否拥有Root权限。 */
	public synchronized static boolean getRootAuth() {
		// The method is synchronized, so only one caller checks and updates the cache at a time; a
		// cached answer lasts for the life of the process, so an su binary added or removed later
		// is not noticed.
		if (systemRootState == kSystemRootStateDisable) {
			return false;
		} else if (systemRootState == kSystemRootStateEnable) {
			return true;
		}

		List<String> paths = new ArrayList<String>();
		paths.add("/system/bin/");
		paths.add("/system/xbin/");
		paths.add("/system/sbin/");
		paths.add("/sbin/");
		paths.add("/vendor/bin/");

		// An exception during the checks, such as a SecurityException from exists, is treated as
		// not rooted, and that answer is cached as well.
		try {
			for (String path : paths) {
				File f = new File(path + "su");
				if (f.exists()) {
					systemRootState = kSystemRootStateEnable;
					return true;
				}
			}
		} catch (Exception e) {
		}

		systemRootState = kSystemRootStateDisable;
		return false;
	}

	public static String getString(Map map, String key) {
		if (map != null) {
			Object obj = map.get(key);
			if (obj != null) {
				return obj.toString();
			}
		}
		return null;
	}

	public static final String inputStream2String(InputStream in)
			throws IOException {
		// The stream is read to its end and left open for the caller to close.
		if (in != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				out.write(b, 0, n);
			}
			// The collected bytes are decoded in one pass, so a UTF-8 character split across two
			// 4096-byte reads still decodes correctly.
			return out.toString(Utility.CHARSET_STR);
		} else {
			return "";
		}

	}

	public static String longStrToHex(String time) {
		// 1234 gives 4d2; a negative value gives its two's-complement hex, and non-numeric text
		// throws NumberFormatException.
		return Long.toHexString(Long.parseLong(time));
	}

	/**
	 * A null argument leaves its field as it is, so callers can update just some fields.
	 */
	public static void setCardInfo(CardInfo cardInfo, CharSequence ocraSuite,
			CharSequence ocraSeed, CharSequence ocraSN, CharSequence totpSN) {

		if (ocraSuite != null)
			cardInfo.setOcrasuite(ocraSuite.toString());
		if (ocraSeed != null)
			cardInfo.setOcraseed(ocraSeed.toString());
		if (ocraSN != null)
			cardInfo.setOcrasn(ocraSN.toString());
		if (totpSN != null)
			cardInfo.setTotpsn(totpSN.toString());

	}

	private static void setCardInfo(CardInfoTC cardInfoTC,
			CharSequence ocraSuite, CharSequence ocraSeed,
			CharSequence ocraSN, CharSequence totpSN, CharSequence traURL,
			CharSequence traInfo, CharSequence tempsessionID,
			CharSequence tra_otp) {
		setCardInfo(cardInfoTC, ocraSuite, ocraSeed, ocraSN, totpSN);
		if (traURL != null)
			cardInfoTC.setTraurl(traURL.toString());
		if (traInfo != null)
			cardInfoTC.setTrainfo(traInfo.toString());
		if (tempsessionID != null)
			cardInfoTC.setTempsessionid(tempsessionID.toString());
		if (tra_otp != null)
			cardInfoTC.setTraotp(tra_otp.toString());
	}

	public static void setCardInfoTC(CardInfoTC cardInfoTC,
			CharSequence traURL, CharSequence traInfo,
			CharSequence tempsessionID, CharSequence tra_otp) {
		// Passing nulls for the suite, seed and serials keeps their current values, so only the
		// four extra fields change.
		setCardInfo(cardInfoTC, null, null, null, null, traURL, traInfo,
				tempsessionID, tra_otp);

	}
}
