/*
 * Tests the token library's calls directly, without screens. Each test builds its input with the
 * same primitives the library decrypts with (AES256Concrete, SM4Utils, Base64, RSA and SM2 keys)
 * and checks that the library gives back the plaintext, the parsed fields or the expected code.
 * The static helpers aes and activateTotpSeed, and the constants IMEI, CODE, ITER and TOKEN_XML,
 * are shared with YESsafeTokenSDKAndroidTest.
 */
package com.galtenex.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.selmetix.smjce.jcajce.provider.asymmetric.util.SM2Util;

import com.galtenex.vccard.algorithm.AES256Concrete;
import com.galtenex.vccard.algorithm.Base64;
import com.galtenex.vccard.algorithm.RSAUtils;
import com.galtenex.vccard.algorithm.SM4Utils;
import com.galtenex.vccard.bean.YESSafe;
import com.galtenex.vccard.utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The library calls no screen makes: activation, symmetric, RSA and SM2 calls, SM3/SM4 passwords, text streams.
 */
public class YESsafeTokenSDKCallsTest {

	/**
	 * Serves as the password of the activation file's key, with CODE as the salt (aes(..., IMEI,
	 * CODE) and SM4Utils.getCipherKey(IMEI, CODE)).
	 */
	static final String IMEI = "0123456789abcdef";
	static final String CODE = "20240601";
	/**
	 * The iteration count for every key derivation; the test and the library must use the same
	 * count, or the keys differ.
	 */
	static final int ITER = 1000;
	/**
	 * A complete activation file with all thirteen columns: column3 is the SN, column4 the seed
	 * hex and column1 the JSON that must come back as custom attributes.
	 */
	static final String TOKEN_XML = "<YESsafe><app_version>1.0</app_version><column1>{\"bank\":\"B1\"}</column1>"
			+ "<column2>{}</column2><column3>SN0001</column3><column4>3132333435363738393031323334353637383930</column4>"
			+ "<column5>TOTP</column5><column6>6</column6><column7>0</column7><column8>0</column8><column9>0</column9>"
			+ "<column10>30</column10><column11></column11><column12></column12><column13></column13></YESsafe>";

	/**
	 * Gives each test a fresh directory that is removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void platformProviders() {
		// RSAUtils asks for "RSA/None/PKCS1Padding", which the device's own providers serve.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Checks the whole path: unzip the package, then activate under AES (encryptType 0) and under
	 * SM4 (1), as a bean, as raw XML and into a YESSafe.
	 */
	@Test
	public void activationOpensTheTokenFile() throws Exception {
		// a token package: a zip holding the token file, encrypted under the activation code
		File zip = folder.newFile("token.zip");
		// The stream must be closed before unPackageToken runs so that the zip's central directory
		// is written.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("token.dat"));
		out.write(aes(TOKEN_XML.getBytes("UTF-8"), IMEI, CODE));
		out.close();
		// The trailing slash is needed because the extracted file is read back as dir + entry
		// name.
		String dir = folder.getRoot() + "/out/";
		YESsafeTokenSDK.unPackageToken(zip.getPath(), dir);
		byte[] file = Files.readAllBytes(new File(dir + "token.dat").toPath());

		FileBean bean = YESsafeTokenSDK.activateToken(file, CODE, IMEI, 0, false, ITER);
		TokenBean token = YESsafeTokenSDK.parseTokenFromJSON(bean.getTokenJSONString());
		assertEquals("SN0001", token.getTokenSN());
		assertEquals("3132333435363738393031323334353637383930", token.getTOTPTokenSeed());
		assertEquals("B1", bean.getCustomAttributes().get("bank"));
		// SM4 in ECB mode without padding under the key from IMEI and CODE; activation with
		// encryptType 1 must yield the same JSON as the AES path.
		byte[] sm4 = SM4Utils.encryptSm4EcbNoPadding(SM4Utils.getCipherKey(IMEI, CODE), TOKEN_XML.getBytes("UTF-8"));
		assertEquals(bean.getTokenJSONString(), YESsafeTokenSDK.activateToken(sm4, CODE, IMEI, 1, false, ITER).getTokenJSONString());
		// activateTokenString returns the decrypted XML unchanged, for both encryptions.
		assertEquals(TOKEN_XML, YESsafeTokenSDK.activateTokenString(file, CODE, IMEI, 0, false, ITER));
		assertEquals(TOKEN_XML, YESsafeTokenSDK.activateTokenString(sm4, CODE, IMEI, 1, false, ITER));
		// Only the four named tags are asked for, and column3 is among them, so the bean's column3
		// carries the SN.
		YESSafe tags = (YESSafe) YESsafeTokenSDK.activateToken(file, CODE, IMEI, YESsafeTokenSDK.AES256, 0, false,
				new String[] { "app_version", "column1", "column2", "column3" }, new YESSafe(), ITER);
		assertEquals("SN0001", tags.getColumn3());

		// a QR code: Base64 of the data under the activation code, salted with the token's column1
		String qr = new String(Base64.encode(aes("otpauth-data".getBytes("UTF-8"), CODE, "SN0001")));
		// The salt comes from the token JSON's column1 value, SN0001, matching aes(..., CODE,
		// "SN0001").
		assertEquals("otpauth-data", YESsafeTokenSDK.decryptQRCode(qr, "{\"column1\":\"SN0001\"}", CODE, null, ITER,
				YESsafeTokenSDK.AES256, 0, false));
		// encryptType 1: the data under SM4, as encryptBySymmetric gives it
		String sm4Qr = new String(Base64.encode(YESsafeTokenSDK.encryptBySymmetric("otpauth-data".getBytes("UTF-8"),
				"{\"column1\":\"SN0001\"}", CODE, ITER, YESsafeTokenSDK.AES256, 1, false)));
		// With encryptType 1, decryptQRCode must reverse encryptBySymmetric's SM4 output.
		assertEquals("otpauth-data", YESsafeTokenSDK.decryptQRCode(sm4Qr, "{\"column1\":\"SN0001\"}", CODE, null, ITER,
				YESsafeTokenSDK.AES256, 1, false));
	}

	/**
	 * The package's directory entry comes first; unPackageToken must create tokens/ and write the
	 * nested file's single byte into it.
	 */
	@Test
	public void unpackingAZipWithADirectoryEntry() throws Exception {
		File zip = folder.newFile("token.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("tokens/"));
		out.putNextEntry(new ZipEntry("tokens/token.dat"));
		out.write(1);
		out.close();
		String dir = folder.getRoot() + "/out/";
		YESsafeTokenSDK.unPackageToken(zip.getPath(), dir);
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(new File(dir + "tokens/token.dat").toPath()));
	}

	/**
	 * The tags are separated by newlines and indentation, and columns 4 to 13 are absent;
	 * activation must still find the SN and the custom attributes.
	 */
	@Test
	public void activationReadsAnIndentedTokenFileWithFewerFields() throws Exception {
		String xml = "<YESsafe>\n  <app_version>1.0</app_version>\n  <column1>{\"bank\":\"B1\"}</column1>\n"
				+ "  <column2>{}</column2>\n  <column3>SN0001</column3>\n</YESsafe>\n";
		FileBean bean = YESsafeTokenSDK.activateToken(aes(xml.getBytes("UTF-8"), IMEI, CODE), CODE, IMEI, 0, false, ITER);
		assertEquals("SN0001", YESsafeTokenSDK.parseTokenFromJSON(bean.getTokenJSONString()).getTokenSN());
		assertEquals("B1", bean.getCustomAttributes().get("bank"));
	}

	@Test
	public void activationByEncryptedFileStoresAnOtpSeed() throws Exception {
		// encrpAttr is the Base64 of pass1234 encrypted with the device id's bytes as the key, the
		// same construction the Android test uses under another id.
		String encrpAttr = new String(Base64.encode(new AES256Concrete().encode("pass1234".getBytes(), IMEI.getBytes())));
		// 94287082 is what the TOTP part gives in time step 1, where activateTotpSeed's interval
		// places the current time.
		assertEquals("94287082", YESsafeTokenSDK.generateOTPByEncryptSeed(activateTotpSeed(encrpAttr), encrpAttr, IMEI,
				ITER, 256, "", "TOTP", 0, false));
	}

	@Test
	public void partAddedByUpdateEncryptSeedGivesItsCode() throws Exception {
		String encrpAttr = new String(Base64.encode(new AES256Concrete().encode("pass1234".getBytes(), IMEI.getBytes())));
		Map<String, String> parts = new HashMap<String, String>();
		parts.put("OCRA", "{\"suite\":\"OCRA-1:HOTP-SHA1-6:QN08\",\"seed\":\"3132333435363738393031323334353637383930\"}");
		// Returns a new column4 holding the added OCRA part beside the TOTP part; both codes are
		// checked below.
		String col4 = YESsafeTokenSDK.updateEncryptSeed(activateTotpSeed(encrpAttr), encrpAttr, IMEI, ITER, parts, false, 256);
		// RFC 6287 appendix C, one-way challenge-response, Q = 77777777; RFC 6238 for the TOTP part kept
		assertEquals("224598", YESsafeTokenSDK.generateOTPByEncryptSeed(col4, encrpAttr, IMEI, ITER, 256, "77777777", "OCRA", 0, false));
		assertEquals("94287082", YESsafeTokenSDK.generateOTPByEncryptSeed(col4, encrpAttr, IMEI, ITER, 256, "", "TOTP", 0, false));
	}

	/** column4 of a token activated from an encrypted file, holding a TOTP part only. */
	static String activateTotpSeed(String encrpAttr) throws Exception {
		// the interval puts now in time step 1, the step of RFC 6238's time 59 (see YESsafeTokenSDKOtpTest)
		String xml = "<YESsafe><column4>{\"TOTP\":{\"interval\":\"" + System.currentTimeMillis() / 1000 * 3 / 4
				+ "\",\"length\":\"8\",\"seed\":\"3132333435363738393031323334353637383930\"}}</column4>"
				+ "<column6>{\"keyIter\":" + ITER + "}</column6></YESsafe>";
		// The XML's interval is now*3/4 in seconds: at now 1000 s it is 750, and 1000/750 gives
		// step 1, which holds until now reaches twice the interval. Its column6 carries keyIter
		// ITER, matching the iteration count passed in.
		Map map = YESsafeTokenSDK.activateTokenByEncryptedFile(aes(xml.getBytes("UTF-8"), IMEI, CODE), CODE, encrpAttr,
				IMEI, YESsafeTokenSDK.AES256, 0, false, ITER);
		return (String) map.get("column4");
	}

	/**
	 * Runs for both key derivation types, 0 and 1: the ciphertext must not contain the plaintext,
	 * and decryption must restore it exactly.
	 */
	@Test
	public void symmetricRoundTrip() throws Exception {
		String token = "{\"column1\":\"SN0001\"}";
		byte[] data = "response 42".getBytes("UTF-8");
		for (int keyDeriveType = 0; keyDeriveType <= 1; keyDeriveType++) {
			byte[] cipher = YESsafeTokenSDK.encryptBySymmetric(data, token, CODE, ITER, YESsafeTokenSDK.AES256, keyDeriveType, false);
			// ISO-8859-1 maps each byte to one char, so contains scans the raw cipher bytes.
			assertFalse(new String(cipher, "ISO-8859-1").contains("response"));
			assertArrayEquals(data, YESsafeTokenSDK.decryptBySymmetric(cipher, token, CODE, ITER, YESsafeTokenSDK.AES256, keyDeriveType, false));
		}
	}

	@Test
	public void aes128CallLeavesTheDefaultKeyLength() throws Exception {
		String token = "{\"column1\":\"SN0001\"}";
		byte[] data = "response 42".getBytes("UTF-8");
		byte[] cipher = YESsafeTokenSDK.encryptBySymmetric(data, token, CODE, ITER, YESsafeTokenSDK.AES128, 0, false);
		// An AES128 call must round-trip without changing the key length that later calls get.
		assertArrayEquals(data, YESsafeTokenSDK.decryptBySymmetric(cipher, token, CODE, ITER, YESsafeTokenSDK.AES128, 0, false));
		// the seeds' keys (getKey, UrlHandleUtils.getKey) stay AES-256
		assertEquals(32, new AES256Concrete().getEncryptedPassword(CODE, IMEI.getBytes(), ITER).length);
	}

	@Test
	public void streamOfUtf8TextReadsWhole() throws Exception {
		// Each é takes two UTF-8 bytes, so the input is 6001 bytes, and a character split between
		// reads must still come back whole.
		StringBuilder text = new StringBuilder("a");
		for (int i = 0; i < 3000; i++) {
			text.append('\u00e9');
		}
		assertEquals(text.toString(), Utility.inputStream2String(new ByteArrayInputStream(text.toString().getBytes("UTF-8"))));
	}

	@Test
	public void sm2SignatureOverLongDataVerifies() throws Exception {
		BigInteger d = new BigInteger("128B2FA8BD433C6C068C8D803DFF79792A519A55171B1B650C23661D15897263", 16);
		// The public key is d times the sm2p256v1 generator, in uncompressed encoding, so it
		// matches the private key d.
		byte[] q = GMNamedCurves.getByName("sm2p256v1").getG().multiply(d).getEncoded(false);
		byte[] data = "transaction 7 to account 009-876543, amount 100.00".getBytes("UTF-8");
		byte[] signature = SM2Util.sign(SM2Util.pack2PrivateKey(d), data);
		assertTrue(SM2Util.verify(SM2Util.pack2PublicKey(SM2Util.pack2Point(q)), signature, data));
	}

	@Test
	public void rsaCalls() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit pair; the private key goes to RSAUtils as the Base64 of its encoded form.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String privateKey = new String(Base64.encode(pair.getPrivate().getEncoded()));
		byte[] data = "transaction 7".getBytes("UTF-8");

		byte[] cipher = YESsafeTokenSDK.encryptByAsymmetric(data, pair.getPublic(), 0, false);
		// Whatever encryptByAsymmetric produces under the public key must be undone by RSAUtils
		// with the private key.
		assertArrayEquals(data, RSAUtils.decryptByPrivateKey(cipher, privateKey));
		String signature = RSAUtils.sign(data, privateKey);
		assertTrue(YESsafeTokenSDK.verifyAsymmetric(data, pair.getPublic(), signature, 0, false));
		// The same signature over different data must fail to verify.
		assertFalse(YESsafeTokenSDK.verifyAsymmetric("transaction 8".getBytes("UTF-8"), pair.getPublic(), signature, 0, false));

		// The response is the Base64 of the RSA encryption of the AES ciphertext of "ok", under a
		// key derived from CODE and salted with column1's SN0001; the steps below unwrap it in
		// that order.
		String response = YESsafeTokenSDK.responseEncrypt("ok", "{\"column1\":\"SN0001\"}", CODE, pair.getPublic(), ITER);
		byte[] aes = RSAUtils.decryptByPrivateKey(Base64.decode(response), privateKey);
		byte[] key = new AES256Concrete().getEncryptedPassword(CODE, "SN0001".getBytes("UTF-8"), ITER);
		assertEquals("ok", new String(new AES256Concrete().decode(aes, key), "UTF-8"));
	}

	@Test
	public void sm3AndSm4PasswordsGiveTheGmT0021Values() throws Exception {
		// KeyDerivation's vectors: k, T, C, Q, password
		String[][] sm3 = { { "1234567890abcdef1234567890abcdef", "1313998979", "1234", "5678", "814095" },
				{ "87524138025adcfe2584376195abfedc", "1313999067", "2058", "3024", "657337" },
				{ "65201d80cb58ade3dd236caef6925010", "1313999189", "6580", "1047", "607614" } };
		String[][] sm4 = { { "1234567890abcdef1234567890abcdef", "1340783053", "1234", "5678", "446720" },
				{ "87524138025adcfe2584376195abfedc", "1340783588", "2058", "3024", "502206" },
				{ "65201d80cb58ade3dd236caef6925010", "1340783815", "6580", "1047", "724654" } };
		// Each row's hex seed is passed as key bytes, with T as a long, C as an Integer and Q as a
		// string, for six digits.
		for (int i = 0; i < 3; i++) {
			assertEquals(sm3[i][4], YESsafeTokenSDK.SM3_DPasswd(IMEI, Hex.decodeHex(sm3[i][0]), Long.valueOf(sm3[i][1]),
					Integer.valueOf(sm3[i][2]), sm3[i][3], 6));
			assertEquals(sm4[i][4], YESsafeTokenSDK.SM4_DPasswd(IMEI, Hex.decodeHex(sm4[i][0]), Long.valueOf(sm4[i][1]),
					Integer.valueOf(sm4[i][2]), sm4[i][3], 6));
		}
	}

	/** AES under the PBKDF2 key of password, salted with salt, as the activation calls decrypt. */
	static byte[] aes(byte[] data, String password, String salt) throws Exception {
		// The 256-bit key comes from password and salt with ITER iterations, which is the same
		// derivation the library must repeat to decrypt.
		AES256Concrete aes = new AES256Concrete(256);
		return aes.encode(data, aes.getEncryptedPassword(password, salt.getBytes("UTF-8"), ITER));
	}
}
