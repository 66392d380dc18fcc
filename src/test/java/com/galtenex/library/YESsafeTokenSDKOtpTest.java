package com.galtenex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.galtenex.vccard.algorithm.AES256Concrete;
import com.galtenex.vccard.algorithm.Base32;
import com.galtenex.vccard.algorithm.Base64;
import com.galtenex.vccard.algorithm.KeyDerivation;
import com.galtenex.vccard.algorithm.OCRA;
import com.galtenex.vccard.algorithm.OcraKeyUtil;

import javax.crypto.BadPaddingException;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The OTP jobs of the token list and the login screens, called as they call YESsafeTokenSDK.
 */
public class YESsafeTokenSDKOtpTest {

	/** The Android id as AndroidUtility.getAndroidId gives it. */
	private static final String DEVICE_ID = "0123456789abcdef";
	private static final int KEY_ITER = 10000;
	/** Three quarters of the seconds since 1970: now is time step 1, the step of RFC 6238's time 59. */
	private static final String STEP_ONE = String.valueOf(System.currentTimeMillis() / 1000 * 3 / 4);
	private static final String SHA1_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
	private static final String SHA256_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZA====";

	@Test
	public void totpFromEncryptedSeed() throws Exception {
		byte[] key = key("pass1234");
		String attr = encrpAttr("pass1234");
		assertEquals("94287082", otp(column4(key, seed(SHA1_SECRET), STEP_ONE, "8"), attr, 0));
		assertEquals("46119246", otp(column4(key, seed(SHA256_SECRET), STEP_ONE, "8"), attr, 4));
		// SM3 and SM4 take GM/T 0021 with T alone: KeyDerivation's code at T = 1
		byte[] sm = Hex.decodeHex("1234567890abcdef1234567890abcdef");
		String smSeed = seed("CI2FM6EQVPG66ERUKZ4JBK6N54======");
		assertEquals(KeyDerivation.hashPassword(sm, 1L, null, null, 6), otp(column4(key, smSeed, STEP_ONE, "6"), attr, 2));
		assertEquals(KeyDerivation.encryptPassword(sm, 1L, null, null, 6), otp(column4(key, smSeed, STEP_ONE, "6"), attr, 3));

		// the rest of RFC 6238 appendix B, at the appendix's times
		long[] times = { 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L };
		String[] sha1 = { "07081804", "14050471", "89005924", "69279037", "65353130" };
		String[] sha256 = { "68084774", "67062674", "91819424", "90698825", "77737706" };
		for (int i = 0; i < times.length; i++) {
			assertEquals(sha1[i], OcraKeyUtil.generateTotp(seed(SHA1_SECRET), times[i] * 1000, 30, 8, 0));
			assertEquals(sha256[i], OcraKeyUtil.generateTotp(seed(SHA256_SECRET), times[i] * 1000, 30, 8, 4));
		}
	}

	@Test
	public void seedUnderAnotherPasswordDoesNotDecrypt() throws Exception {
		String col4 = column4(key("pass1234"), seed(SHA1_SECRET), "30", "6");
		assertEquals(6, otp(col4, encrpAttr("pass1234"), 0).length());
		try {
			otp(col4, encrpAttr("other999"), 0);
			fail();
		} catch (BadPaddingException expected) {
		}
	}

	@Test
	public void passwordChangeKeepsTheOtp() throws Exception {
		String col4 = column4(key("pass1234"), seed(SHA1_SECRET), STEP_ONE, "6");
		String otp = otp(col4, encrpAttr("pass1234"), 0);
		String newCol4 = YESsafeTokenSDK.getNewEncryptedSeed(key("pass1234"), key("new56789"), col4, 0, false);
		assertNotEquals(col4, newCol4);
		assertEquals(otp, otp(newCol4, encrpAttr("new56789"), 0));
	}

	@Test
	public void passwordChangeWithAKeyThatDoesNotOpenTheSeedThrows() throws Exception {
		String col4 = column4(key("pass1234"), seed(SHA1_SECRET), "30", "6");
		try {
			YESsafeTokenSDK.getNewEncryptedSeed(key("other999"), key("new56789"), col4, 0, false);
			fail();
		} catch (BadPaddingException expected) {
		}
	}

	@Test
	public void ocraChallengeResponse() throws Exception {
		// RFC 6287 appendix C, one-way challenge-response
		String seed20 = "3132333435363738393031323334353637383930";
		String seed32 = seed20 + "313233343536373839303132";
		assertEquals("243178", YESsafeTokenSDK.generateOTPByChallenge(ocra(seed20, "OCRA-1:HOTP-SHA1-6:QN08"), "11111111", 0, false));
		assertEquals("28247970", YESsafeTokenSDK.generateOTPByChallenge(ocra(seed32, "OCRA-1:HOTP-SHA256-8:QA08"), "CLI22220SRV11110", 0, false));
		// a hex challenge goes in as it is; the code is RFC 6287's HMAC over the suite and Q = 0A1B2C3D
		assertEquals("510417", YESsafeTokenSDK.generateOTPByChallenge(ocra(seed20, "OCRA-1:HOTP-SHA1-6:QH08"), "0A1B2C3D", 0, false));
	}

	@Test
	public void ocraTimeStepInHours() throws Exception {
		String seed = "1234567890abcdef1234567890abcdef";
		String suite = "OCRA-1:HOTP-SHA1-6:QA08-T1H";
		long hours = System.currentTimeMillis() / 3600000;
		// SM3 (fmauth 2): GM/T 0021 at T = the hours since 1970
		assertEquals(KeyDerivation.hashPassword(Hex.decodeHex(seed), hours, 0, "1234", 6),
				YESsafeTokenSDK.generateOTPByChallenge(ocra(seed, suite), "1234", 2, false));
		// HMAC: the suite's time field counts hours
		assertEquals(OCRA.generateOCRA(suite, seed, "", "31323334", "", "", Long.toHexString(hours), 0),
				YESsafeTokenSDK.generateOTPByChallenge(ocra(seed, suite), "1234", 0, false));
	}

	@Test
	public void ocraSessionOf128Bytes() {
		StringBuilder session = new StringBuilder();
		for (int i = 0; i < 128; i++) {
			session.append(String.format("%02X", i));
		}
		// RFC 6287's HMAC over the suite, Q = 11111111 and the 128 session bytes 00 01 .. 7F
		assertEquals("731128", OCRA.generateOCRA("OCRA-1:HOTP-SHA1-6:QN08-S128", "3132333435363738393031323334353637383930", "",
				"A98AC7", "", session.toString(), "", 0));
	}

	@Test
	public void authorizationCodeFollowsTheTransaction() throws Exception {
		String token = ocra("3132333435363738393031323334353637383930", "OCRA-1:HOTP-SHA1-6:QA64");
		Transaction transaction = transaction("100.00");
		String code = YESsafeTokenSDK.getAuthorizationCode(token, transaction, 0, false);
		assertEquals(code, YESsafeTokenSDK.getAuthorizationCode(token, transaction, 0, false));
		assertNotEquals(code, YESsafeTokenSDK.getAuthorizationCode(token, transaction("200.00"), 0, false));
	}

	@Test
	public void transactionTextParsesBack() {
		Transaction transaction = transaction("100.00");
		transaction.addAttribute("ref", "INV-7");
		Transaction parsed = new Transaction().toTransaction(transaction.toString());
		assertEquals("001-234567", parsed.getFormAcc());
		assertEquals("100.00", parsed.getAmount());
		assertEquals(transaction.toString(), parsed.toString());
	}

	/** As the token views call it: keyIter from the token, AES256, the TOTP part of column4. */
	private static String otp(String col4, String encrpAttr, int algType) throws Exception {
		return YESsafeTokenSDK.generateOTPByEncryptSeed(col4, encrpAttr, DEVICE_ID, KEY_ITER, 256, "", "TOTP", algType, false);
	}

	/** password_encrpyt as the login screens store it: the password under the device id. */
	private static String encrpAttr(String password) throws Exception {
		return new String(Base64.encode(new AES256Concrete().encode(password.getBytes(), DEVICE_ID.getBytes())));
	}

	/** UrlHandleUtils.getKey: PBKDF2 of the password, salted with the device id. */
	private static byte[] key(String password) {
		return new AES256Concrete().getEncryptedPassword(password, DEVICE_ID.getBytes(), "PBKDF2WithHmacSHA1", KEY_ITER);
	}

	/** The otpauth secret as decwithGoogleOtpAuth stores it. */
	private static String seed(String base32) {
		return new String(Hex.encodeHex(Base32.decode(base32))).toUpperCase();
	}

	/** column4 as decwithGoogleOtpAuth makes it. */
	private static String column4(byte[] key, String seed, String interval, String length) throws Exception {
		JSONObject totp = new JSONObject();
		totp.put("interval", interval);
		totp.put("length", length);
		totp.put("type", "2");
		totp.put("seed", seed);
		JSONObject jo = new JSONObject();
		jo.put("TOTP", totp);
		return new String(Base64.encode(new AES256Concrete().encode(jo.toString().getBytes(), key)));
	}

	private static String ocra(String seed, String suite) {
		return "{\"OCRATokenSeed\":\"" + seed + "\",\"OCRATokenSuite\":\"" + suite + "\"}";
	}

	private static Transaction transaction(String amount) {
		Transaction transaction = new Transaction();
		transaction.setFormAcc("001-234567");
		transaction.setToAcc("009-876543");
		transaction.setAmount(amount);
		return transaction;
	}
}
