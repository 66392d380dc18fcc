/*
 * Provides static token operations: AES or SM4 encryption and decryption of token data, activation
 * of tokens from encrypted XML packages, RSA encryption and signature checks, TOTP and OCRA
 * one-time codes, response encryption and zip unpacking. Symmetric keys come from a password plus
 * a salt, taken from column1 of a JSON string, a token serial or an IMEI, and methods that take
 * keyDeriveType branch between AES256Concrete and SM4Utils on it. The static keyCache maps Base64
 * column4 ciphertexts to Base64 keys; the activation and seed methods fill it, and the OTP and
 * update methods read it before falling back to getKey. Failures are thrown as an Exception whose
 * message is a JSON-serialized ErrorInfo with text, location and numeric code. Many methods return
 * null, or false, at once when their tag or flag argument is true and Utility.getRootAuth()
 * returns true.
 */
package com.galtenex.library;

import android.app.Activity;
import android.location.Location;

import cn.selmetix.smjce.jce.provider.SMProvider;

import com.galtenex.vccard.algorithm.AES256Concrete;
import com.galtenex.vccard.algorithm.Base64;
import com.galtenex.vccard.algorithm.KeyDerivation;
import com.galtenex.vccard.algorithm.OCRA;
import com.galtenex.vccard.algorithm.OcraKeyUtil;
import com.galtenex.vccard.algorithm.RSAUtils;
import com.galtenex.vccard.algorithm.SM4Utils;
import com.galtenex.vccard.bean.ErrorInfo;
import com.galtenex.vccard.bean.StringUtility;
import com.galtenex.vccard.bean.YESSafe;
import com.galtenex.vccard.utils.LocationHelper;
import com.galtenex.vccard.utils.Logger;
import com.galtenex.vccard.utils.ParseXml;
import com.galtenex.vccard.utils.Utility;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;

import org.json.JSONException;

/** @noinspection ALL*/
public class YESsafeTokenSDK {
	/**
	 * Selector values for keyTypeBits, not bit counts: AES128 (0) maps to a 128-bit AES256Concrete
	 * and AES256 (1) to 256 bits. The inline branches in the activate methods turn every value
	 * other than AES128 into 256, while aes_bitCreate hands any value besides 0 and 1 to the
	 * no-argument constructor.
	 */
	public static final int AES128 = 0;
	/**
	 * Also the keyTypeBits that the shorter activateToken and activateTokenString overloads pass
	 * on.
	 */
	public static final int AES256 = 1;
	public static String PKI_ACT_CODE="PKI_ACT_CODE";
	/**
	 * Sentinel activation code compared with equals: both decrypting activateToken methods skip
	 * decryption when handed it, and activateTokenByEncryptedFile also skips it and then copies
	 * privateKey into column4's SIGN object.
	 */
	public static String SOFT_PKI_ACT_CODE="SOFT_PKI_ACT_CODE";
	/**
	 * Second sentinel, checked only by activateTokenByEncryptedFile, which then skips decryption
	 * and writes deviceName into column4's SIGN object; the other activate methods treat it as an
	 * ordinary activation code.
	 */
	public static String HARD_PKI_ACT_CODE="HARD_PKI_ACT_CODE";
	private static Logger log = new Logger(YESsafeTokenSDK.class.getName());

	/**
	 * Passed to every JSONSerializer.exclude call so the class property of ErrorInfo and TokenBean
	 * is dropped from the JSON; parseTokenFromJSON therefore names TokenBean.class explicitly when
	 * reading it back.
	 */
	private static String[] excludeFiled = {"*.class"};

	/**
	 * Charset for the string-to-byte conversions used as key-derivation salts and for result
	 * strings; calls that use getBytes() or new String(bytes) without a charset, as around column4
	 * and IMEI, use the platform default instead.
	 */
	private static String CHARSET_NAME="UTF-8";

	/**
	 * Written into column4's SIGN object as prikey when activateTokenByEncryptedFile is called
	 * with SOFT_PKI_ACT_CODE, so callers must assign it before that call; it starts as an empty
	 * string.
	 */
	public static String privateKey = "";
	/**
	 * Written into SIGN as device for HARD_PKI_ACT_CODE; while it is null, org.json's put removes
	 * the device key instead of storing a value.
	 */
	public static String deviceName = null;
	/**
	 * Last encrpAttr seen by generateOTPByEncryptSeed; a different value there replaces keyCache
	 * with a new empty map, because the cached keys were derived from the previous encrpAttr.
	 */
	private static String originalKey = "";



	/**
	 * Never instantiated; every member is static.
	 */
	private YESsafeTokenSDK() {
	}


	static {
		// Runs once, when the class is first loaded, so the SM provider is installed before any
		// method here runs; Security.addProvider appends it to the end of the provider list and
		// returns -1 without adding it again if a provider of that name is already present.
		Security.addProvider(new SMProvider());
	}

	/**
	 * Reverses encryptBySymmetric. strJson must be a JSON object whose column1 value serves as the
	 * salt: the AES path derives a key from key (the password) and column1's UTF-8 bytes over
	 * keyIterations rounds, and the SM4 path gets its key from SM4Utils.getCipherKey(key,
	 * column1). A null key or missing column1 throws code 100001, key-derivation or provider
	 * failures 100003, and decoding failures 100002. The argument order differs from
	 * activateToken, which passes the serial as the password and the code as the salt.
	 */
	public static byte[] decryptBySymmetric(byte[] cipherData,
											String strJson, String key,int keyIterations,int keyTypeBits,
											int keyDeriveType,boolean tag)
			throws Exception {
		// Guard shared by most public methods: with tag set and Utility.getRootAuth() true the
		// caller gets null rather than an exception, so callers must handle a null result.
		if (tag&& Utility.getRootAuth()){
			return null;
		}

		// keyDeriveType 1 selects the SM4 cipher
		if(keyDeriveType!=1)
		{
			HashMap map = null;
			// The JSON is parsed before key is checked, so malformed strJson fails inside
			// JSONDeserializer with its own exception rather than an ErrorInfo message.
			map = (HashMap) new JSONDeserializer().deserialize(strJson);
			if (null == key) {
				ErrorInfo info = new ErrorInfo("key is null",
						"decryptBySymmetric", 100001);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				throw new Exception(errorJson);
			}
			String token_Sn = null;
			// A null here becomes error 100001 below; since this value is the salt, decrypting
			// needs exactly the column1 that was used when encrypting.
			token_Sn = Utility.getString(map, "column1");

			if (null == token_Sn) {
				ErrorInfo info = new ErrorInfo("column1: is null",
						"decryptBySymmetric", 100001);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}

			// keyTypeBits 0 gives 128-bit and 1 gives 256-bit keys; any other value falls to
			// AES256Concrete's default constructor, so encrypt and decrypt must be called with the
			// same selector.
			AES256Concrete aes = aes_bitCreate(keyTypeBits);

			byte[] plainData = null;

			try {
				// The key depends on key, column1 and keyIterations together; changing any one of
				// them, for example 1000 iterations on encrypt and 2000 on decrypt, yields a
				// different key, and the decode below then fails or returns other bytes.
				byte[] secretKey = aes.getEncryptedPassword(key,
						token_Sn.getBytes(CHARSET_NAME), keyIterations);
				plainData = aes.decode(cipherData, secretKey);
			} catch (InvalidKeySpecException e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"decryptBySymmetric-aes.getEncryptedPassword", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			} catch (NoSuchAlgorithmException e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"decryptBySymmetric-aes.getEncryptedPassword", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			} catch (Exception e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"decryptBySymmetric-aes.decode", 100002);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}
			return plainData;
		}
		else
		{
			// The SM4 branch repeats the same input checks in the same order, so the error codes
			// for missing inputs match the AES branch.
			HashMap map = (HashMap) new JSONDeserializer().deserialize(strJson);

			byte[] plainData = null;
			if (null == key) {
				ErrorInfo info = new ErrorInfo("key is null",
						"decryptBySymmetric", 100001);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				throw new Exception(errorJson);
			}
			String token_Sn = Utility.getString(map , "column1");
			if (null == token_Sn) {
				ErrorInfo info = new ErrorInfo("column1: is null",
						"decryptBySymmetric", 100001);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}
			try {
				// The key comes from key and column1 in that order; activateTokenString and the
				// activate methods pass the serial or IMEI first, so keys from the two families
				// are not interchangeable.
				byte[] cipherKey=SM4Utils.getCipherKey(key, token_Sn);
				plainData=SM4Utils.decryptSm4EcbNoPadding(cipherKey,cipherData);
			}catch(NoSuchProviderException e){
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"activateToken-sm3.decode", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(e.getMessage());
				throw new Exception(errorJson);
			}catch(ArrayIndexOutOfBoundsException e){
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"activateToken-sm4.dncrypt", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(e.getMessage());
				throw new Exception(errorJson);
			}catch (Exception e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(), "decryptBySymmetric-sm4.decode",
						100002);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}
			return plainData;
		}
	}

	/**
	 * Inverse of decryptBySymmetric with the same inputs: column1 from strJson is the salt for AES
	 * key derivation or the second argument to SM4Utils.getCipherKey. Unlike decryptBySymmetric,
	 * the AES branch catches only the listed checked exceptions, so unchecked ones and an
	 * UnsupportedEncodingException from getBytes leave the method unwrapped; a missing column1 is
	 * also not logged here.
	 */
	public static byte[] encryptBySymmetric(byte[] plainData, String strJson,
											String key, int keyIterations, int keyTypeBits, int keyDeriveType,boolean tag)
			throws Exception {
		if (tag&& Utility.getRootAuth()){
			return null;
		}

		// keyDeriveType 1 selects the SM4 cipher
		if(keyDeriveType!=1)
		{
			HashMap map = null;
			map = (HashMap) new JSONDeserializer().deserialize(strJson);

			byte[] cipherData = null;

			if (null == key) {
				ErrorInfo info = new ErrorInfo("key is null", "encryptByAES",
						100001);

				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);

				throw new Exception(errorJson);
			}

			String token_Sn = Utility.getString(map, "column1");

			if (null == token_Sn) {
				ErrorInfo info = new ErrorInfo("token sn is null",
						"encryptByAES", 100001);

				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				throw new Exception(errorJson);
			}

			AES256Concrete aes = aes_bitCreate(keyTypeBits);

			try {
				// Same derivation as in decryptBySymmetric; ciphertext produced here decrypts
				// there only with identical key, column1, keyIterations and keyTypeBits.
				byte[] secretKey = aes.getEncryptedPassword(key,
						token_Sn.getBytes(CHARSET_NAME), keyIterations);
				cipherData = aes.encode(plainData, secretKey);
			} catch (NoSuchAlgorithmException e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"encryptByAES-aes.getEncryptedPassword", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			} catch (InvalidKeySpecException e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"encryptByAES-aes.getEncryptedPassword", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			} catch (InvalidKeyException e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"encryptByAES-aes.encode", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			} catch (NoSuchPaddingException e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"encryptByAES-aes.encode", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			} catch (IllegalBlockSizeException e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"encryptByAES-aes.encode", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			} catch (BadPaddingException e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"encryptByAES-aes.encode", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}
			return cipherData;
		}
		else
		{
			// SM4 branch: same checks, then the key from getCipherKey(key, column1) encrypts
			// plainData.
			HashMap map = (HashMap) new JSONDeserializer().deserialize(strJson);

			byte[] cipherData = null;

			if (null == key) {
				ErrorInfo info = new ErrorInfo("key is null", "encryptByAES",
						100001);

				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				throw new Exception(errorJson);
			}
			String token_Sn = Utility.getString(map, "column1");
			if (null == token_Sn) {
				ErrorInfo info = new ErrorInfo("token sn is null",
						"encryptByAES", 100001);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				throw new Exception(errorJson);
			}

			try {

				byte[] cipherKey=SM4Utils.getCipherKey(key, token_Sn);
				cipherData=SM4Utils.encryptSm4EcbNoPadding(cipherKey,plainData);
			}catch(NoSuchProviderException e){
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"activateToken-sm3.decode", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(e.getMessage());
				throw new Exception(errorJson);
			}catch(ArrayIndexOutOfBoundsException e){
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"activateToken-sm4.encrypt", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(e.getMessage());
				throw new Exception(errorJson);
			}catch (Exception e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(), "decryptBySymmetric-aes.decode",
						100002);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}
			return cipherData;
		}
	}



	/**
	 * Encodes both strings as UTF-8, XORs the first with the second repeated as needed, and
	 * Base64-encodes the result, whose length follows str1. Example: "AB" (0x41 0x42) with "a"
	 * (0x61) gives 0x20 0x23, returned as "ICM=". An empty str1 returns an empty string; an empty
	 * str2 with a non-empty str1 throws ArithmeticException from the modulo in xorWithKey.
	 */
	public static String XORStrings(String str1,String str2) throws UnsupportedEncodingException {
		byte[] str1bytes=str1.getBytes(CHARSET_NAME);
		byte[] str2bytes=str2.getBytes(CHARSET_NAME);
		byte[] result=xorWithKey(str1bytes,str2bytes);
		return new String(Base64.encode(result));
	}


	/**
	 * The index i % key.length cycles through the key; with a 3-byte key, plain[4] is combined
	 * with key[1].
	 */
	private static byte[] xorWithKey(byte[] plain, byte[] key) {
		byte[] output = new byte[plain.length];
		for (int i = 0; i < plain.length; ++i) {
			output[i] = (byte) (plain[i] ^ key[i % key.length]);
		}
		return output;
	}


	/**
	 * Builds the database key as XORStrings(deviceId, dbKey), so the same pair always gives the
	 * same Base64 string, and its decoded length equals deviceId's UTF-8 byte count.
	 */
	public static String deriveDBEncryptionKey(String deviceId,String dbKey) throws UnsupportedEncodingException {
		return XORStrings(deviceId,dbKey);
	}

	/**
	 * 解密激活数据并按 tags 解析 XML
	 *
	 * @param plainData 激活数据
	 * @param key 激活码
	 * @return
	 * @throws Exception
	 */
	public static Object activateToken(byte[] plainData, String key,
									   String token_Sn, int keyTypeBits, int keyDeriveType,
									   boolean tag, String[] tags, Object obj, int keyIterations)
			throws Exception {

		// Unless key equals SOFT_PKI_ACT_CODE, plainData is first decrypted, with token_Sn as the
		// password and key's UTF-8 bytes as the AES salt, or with SM4Utils.getCipherKey(token_Sn,
		// key); with the sentinel the bytes are parsed as they are. The result is XML handed to
		// ParseXml.parseXml(tags, stream, obj), whose return value is passed back. Decryption
		// errors carry codes 100002, 100003 or 100005, and parse errors 10009.
		if (tag&& Utility.getRootAuth()){
			return null;
		}
		if(!SOFT_PKI_ACT_CODE.equals(key))
		{
			// keyDeriveType 1 selects the SM4 cipher
			if(1!=keyDeriveType){
				AES256Concrete aes = null;
				// Every keyTypeBits other than AES128 gives 256 bits here, unlike aes_bitCreate.
				if (keyTypeBits == AES128) {
					aes = new AES256Concrete(128);
				} else {
					aes = new AES256Concrete(256);
				}

				byte[] bytes = null;
				try {
					// Roles are reversed from decryptBySymmetric: the serial is the password and
					// the activation code the salt, for keyIterations rounds.
					byte[] secretKey = aes.getEncryptedPassword(token_Sn,
							key.getBytes(CHARSET_NAME), keyIterations);
					bytes = aes.decode(plainData, secretKey);
				} catch (NoSuchAlgorithmException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-aes.getEncryptedPassword", 100003);
					String errorJson = new JSONSerializer()
							.exclude(excludeFiled).deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (InvalidKeySpecException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-aes.getEncryptedPassword", 100003);
					String errorJson = new JSONSerializer()
							.exclude(excludeFiled).deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);

				} catch (UnsupportedEncodingException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-Utility.inputStream2String", 100005);
					String errorJson = new JSONSerializer()
							.exclude(excludeFiled).deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (IOException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-Utility.inputStream2String", 100005);
					String errorJson = new JSONSerializer()
							.exclude(excludeFiled).deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (Exception e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-aes.decode", 100002);
					String errorJson = new JSONSerializer()
							.exclude(excludeFiled).deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				}

				// Replacing plainData lets the shared parsing code below handle decrypted and
				// sentinel input the same way.
				plainData = bytes;
			}
			else{
				try {

					// For SM4 the serial is again the first argument and the activation code the
					// second.
					byte[] cipherKey=SM4Utils.getCipherKey(token_Sn, key);
					byte[] bytes=SM4Utils.decryptSm4EcbNoPadding(cipherKey,plainData);
					plainData = bytes;
				}catch(NoSuchProviderException e){
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-sm3.decode", 100003);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				}catch(ArrayIndexOutOfBoundsException e){
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-sm4.dncrypt", 100003);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				}catch (Exception e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(), "activateToken-sm3.decode",
							100002);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				}
			}

		}
		// Any failure while parsing is reported as code 10009.
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(plainData);
			return ParseXml.parseXml(tags, bais, obj);
		} catch (Exception e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "activateToken",
					10009);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			log.info(e.getMessage());
			throw new Exception(errorJson);
		} finally {
			if (null != bais) {
				bais.close();
			}
		}

	}

	/**
	 * 使用默认的 AES256 密钥位数激活 token
	 */
	public static FileBean activateToken(byte[] plainData, String key,
									   String token_Sn, int keyDeriveType, boolean tag,
									   int keyIterations) throws Exception {
		// Delegates to the seven-argument overload that returns FileBean, with AES256 as
		// keyTypeBits; key and token_Sn arrive there as encrpAttr and IMEI, so token_Sn acts as
		// the password and key as the salt. The root guard runs here and again in the callee.
		if (tag&& Utility.getRootAuth()){
			return null;
		}
		return activateToken(plainData, key, token_Sn, AES256, keyDeriveType,
				tag, keyIterations);
	}
	/**
	 * Decrypts like activateToken but returns the plaintext as a UTF-8 string without XML parsing,
	 * and it has no SOFT_PKI_ACT_CODE shortcut, so every input is decrypted.
	 */
	public static String activateTokenString(byte[] plainData, String key,
											 String token_Sn, int keyTypeBits, int keyDeriveType,boolean tag,
											 int keyIterations) throws Exception {

		if (tag&& Utility.getRootAuth()){
			return null;
		}

		String xml = null;

		// keyTypeBits maps to 128 bits only for AES128 and to 256 for every other value.
		AES256Concrete aes = null;
		if (keyTypeBits == AES128) {
			aes = new AES256Concrete(128);
		} else {
			aes = new AES256Concrete(256);
		}

		byte[] bytes = null;
		try {
			// keyDeriveType 1 selects the SM4 cipher
			if (1 == keyDeriveType) {
				// Both ciphers run inside one try, so SM4 failures share the AES catch blocks and
				// surface as 100002 unless they are one of the listed types.
				bytes = SM4Utils.decryptSm4EcbNoPadding(SM4Utils.getCipherKey(token_Sn, key), plainData);
			} else {
				byte[] secretKey = aes.getEncryptedPassword(token_Sn,
						key.getBytes(CHARSET_NAME), keyIterations);
				bytes = aes.decode(plainData, secretKey);
			}
		} catch (NoSuchAlgorithmException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"activateToken-aes.getEncryptedPassword", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			log.info(e.getMessage());
			throw new Exception(errorJson);
		} catch (InvalidKeySpecException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"activateToken-aes.getEncryptedPassword", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			log.info(e.getMessage());
			throw new Exception(errorJson);

		} catch (UnsupportedEncodingException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"activateToken-Utility.inputStream2String", 100005);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			log.info(e.getMessage());
			throw new Exception(errorJson);
		} catch (IOException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"activateToken-Utility.inputStream2String", 100005);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			log.info(e.getMessage());
			throw new Exception(errorJson);
		} catch (Exception e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"activateToken-aes.decode", 100002);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			log.info(e.getMessage());
			throw new Exception(errorJson);
		}
		// Bytes that are not valid UTF-8 become replacement characters rather than an error.
		xml = new String(bytes,"UTF-8");
		return xml;

	}
	/**
	 * <br>功能说明: 设置默认值，使用 AES256 密钥位数。
	 */
	public static String activateTokenString(byte[] cipherData,
											 String activationCode, String strJson, int keyDeriveType,boolean tag,
											 int keyIterations) throws Exception {
		// Forwards with AES256 as keyTypeBits. The third argument, named strJson here, arrives in
		// the callee as token_Sn and is used directly as the password, not parsed as JSON.
		if (tag&& Utility.getRootAuth()){
			return null;
		}
		return activateTokenString(cipherData, activationCode, strJson,
				AES256, keyDeriveType,tag, keyIterations);

	}


	/**
	 * Maps a Base64 column4 ciphertext to the Base64 of the key that decrypts it. Entries are
	 * added in activateTokenByEncryptedFile, getNewEncryptedSeed, generateOTPByEncryptSeed and
	 * updateEncryptSeed; a hit lets generateOTPByEncryptSeed and updateEncryptSeed skip getKey.
	 * generateOTPByEncryptSeed replaces the whole map when encrpAttr changes.
	 */
	private static Map keyCache= new HashMap();
	/**
	 * Decrypts QR-code payload text through decryptBySymmetric, using encryptType as keyDeriveType
	 * and returning the plaintext as UTF-8. Without a public key cipherData is Base64 of the
	 * ciphertext; with one it must be signature|data, where data is Base64 and the signature is
	 * checked by verifyAsymmetric over the decoded bytes before decryption. strJson is parsed here
	 * for the input checks and again inside decryptBySymmetric.
	 */
	public static String decryptQRCode(String cipherData, String strJson, String activationCode, PublicKey publicKey,int keyIterations,int keyTypeBits,int encryptType,boolean tag) throws Exception
	{
		HashMap map = null;
		map = (HashMap)new JSONDeserializer().deserialize(strJson);
		if (null == activationCode) {
			ErrorInfo info = new ErrorInfo("key: is null",
					"decryptQRCode", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		}

		String tokenSn=Utility.getString(map, "column1");
		if (null == tokenSn) {
			ErrorInfo info = new ErrorInfo("column1: is null",
					"decryptQRCode", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			log.info(errorJson);
			throw new Exception(errorJson);
		}
		byte[]  cipherBytes;
		if (null == publicKey) {
			cipherBytes=Base64.decode(cipherData.getBytes(CHARSET_NAME));
		} else {
			// signed format: signature|data
			String[] parts = cipherData.split("\\|");
			// A string without '|' splits into one part and fails with code 100010; String.split
			// also drops trailing empty strings, so "sig|" fails the same way, while parts after
			// the second are ignored.
			if (parts == null || parts.length < 2) {
				ErrorInfo info = new ErrorInfo("Formatter error",
						"decryptQRCode", 100010);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}
			cipherBytes = Base64.decode(parts[1]);
			// With tag set and getRootAuth() true, verifyAsymmetric returns false, so this path
			// throws "data error" (100002) instead of returning null.
			if (!verifyAsymmetric(cipherBytes, publicKey, parts[0], 0, tag)) {
				ErrorInfo info = new ErrorInfo("data error",
						"decryptQRCode", 100002);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}
		}
		return new String(decryptBySymmetric(cipherBytes,strJson,activationCode, keyIterations, keyTypeBits,encryptType,tag),CHARSET_NAME);
	}
	/**
	 * Example: AES128 (0) gives new AES256Concrete(128), AES256 (1) gives 256, and values such as
	 * 2 or -1 fall to the default constructor, whose key size is set inside AES256Concrete.
	 */
	public static AES256Concrete aes_bitCreate(int keyTypeBits) {
		AES256Concrete aesAlgorithm = null;
		switch (keyTypeBits) {
			case AES128:
			case AES256:
				aesAlgorithm = new AES256Concrete(keyTypeBits == AES128 ? 128 : 256);
				break;
			default:
				aesAlgorithm = new AES256Concrete();
		}
		return aesAlgorithm;
	}

	/**
	 * 非对称算法加密
	 * @param content 加密数据
	 * @param publicKey 公钥
	 * @param deriveEncryptType 密钥算法类型
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptByAsymmetric(byte[] content,PublicKey publicKey,int deriveEncryptType,boolean tag) throws Exception {
		// RSA-encrypts content with RSAUtils.encryptByPublicKey. A null key throws code 100003
		// from inside the try; since it is a plain Exception it passes the typed catches
		// unchanged. Each listed failure is rewrapped as 100003, and nothing is logged.
		if (tag&& Utility.getRootAuth()){
			return null;
		}
		byte[] cipherData = null;
		try
		{
			if (null!=publicKey){
				cipherData = RSAUtils.encryptByPublicKey(content,publicKey);
			}else{
				ErrorInfo info = new ErrorInfo("publicKey: is null", "encryptByAsymmetric", 100003);
				String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
				throw new Exception(errorJson);
			}
		} catch (NoSuchAlgorithmException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "encryptByAsymmetric-encryptByPublicKey", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		} catch (InvalidKeyException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "encryptByAsymmetric-encryptByPublicKey", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		} catch (NoSuchPaddingException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "encryptByAsymmetric-encryptByPublicKey", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		} catch (IllegalBlockSizeException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "encryptByAsymmetric-encryptByPublicKey", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		} catch (BadPaddingException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "encryptByAsymmetric-encryptByPublicKey", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		}  catch (IOException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "encryptByAsymmetric-encryptByPublicKey", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		}
		return cipherData;
	}

	/**
	 * 非对称算法签名验证
	 * @param original 原数据
	 * @param publicKey 证书
	 * @param signature 签名
	 * @param deriveEncryptType 密钥算法类型
	 * @return
	 * @throws Exception
	 */
	public static boolean verifyAsymmetric(byte[] original, PublicKey publicKey, String signature, int deriveEncryptType, boolean tag) throws Exception {
		// Returns RSAUtils.verify's answer for original against signature. The key is passed as
		// the Base64 of publicKey.getEncoded(), turned into UTF-8 text; a null key throws code
		// 100001 and the listed failures become 100002. Under the root guard the result is false,
		// so callers see a failed check rather than null.
		if (tag&& Utility.getRootAuth()){
			return false;
		}
		boolean verifyFlag = false;
		try
		{
			if (null != publicKey){
				verifyFlag = RSAUtils.verify(original, RSAUtils.newStringUtf8(Base64.encode(publicKey.getEncoded())), signature);
			}else{
				ErrorInfo info = new ErrorInfo("publicKey: is null", "verifyAsymmetric", 100001);
				String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
				throw new Exception(errorJson);
			}
		}
		catch (NoSuchAlgorithmException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "verifyAsymmetric-RSAUtils.verify", 100002);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		} catch (InvalidKeyException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "verifyAsymmetric-RSAUtils.verify", 100002);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		} catch (NoSuchPaddingException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "verifyAsymmetric-RSAUtils.verify", 100002);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		} catch (IllegalBlockSizeException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "verifyAsymmetric-RSAUtils.verify", 100002);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		} catch (BadPaddingException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "verifyAsymmetric-RSAUtils.verify", 100002);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		}  catch (IOException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "verifyAsymmetric-RSAUtils.verify", 100002);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		}
		return verifyFlag;
	}

	/**
	 * Delegates to KeyDerivation.hashPassword with source, keyIter, seq, tokenSN and iter in that
	 * order and returns its string.
	 */
	public static String SM3_DPasswd(String PHONE_IMEI, byte[] source,
									 Long keyIter, Integer seq, String tokenSN, int iter) {
		return KeyDerivation.hashPassword(source, keyIter, seq, tokenSN,
				iter);
	}

	/**
	 * Same argument order as SM3_DPasswd, delegating to KeyDerivation.encryptPassword.
	 */
	public static String SM4_DPasswd(String PHONE_IMEI, byte[] source,
									 Long keyIter, Integer seq, String tokenSN, int iter) {

		return KeyDerivation.encryptPassword(source, keyIter, seq, tokenSN,
				iter);
	}

	/**
	 * 解密激活文件并用派生密钥重新加密 column4。
	 *
	 * @param cipherData 激活文件数据
	 * @param activationCode 激活码
	 * @return 解析后的 map
	 */
	@SneakyThrows
	public static Map activateTokenByEncryptedFile(byte[] cipherData,
												   String activationCode, String encrpAttr, String IMEI,
												   int keyTypeBits, int keyDeriveType, boolean tag,
												   int iterations) {
		// @SneakyThrows lets the checked Exceptions thrown below leave without a throws clause, so
		// callers must still expect them. Steps: decrypt unless activationCode is one of the two
		// PKI sentinels, parse the XML into a Map, derive a column4 key with getKey from encrpAttr
		// and IMEI, stamp SIGN for the sentinels, re-encrypt column4 with that key, store its
		// Base64 in the map and cache the key under it. Any failure after decryption is reported
		// as 10009.
		if (tag&& Utility.getRootAuth()){
			return null;
		}
		Map map = null;
		if (!SOFT_PKI_ACT_CODE.equals(activationCode) && !HARD_PKI_ACT_CODE.equals(activationCode)) {
			// keyDeriveType 1 selects the SM4 cipher
			if (1 != keyDeriveType) {
				AES256Concrete aes256 = null;
				if (keyTypeBits == AES128) {
					aes256 = new AES256Concrete(128);
				} else {
					aes256 = new AES256Concrete(256);
				}
				try {
					// IMEI is the password and activationCode's UTF-8 bytes the salt, for
					// iterations rounds.
					byte[] secretKey = aes256.getEncryptedPassword(
							IMEI, activationCode.getBytes(CHARSET_NAME), iterations);
					cipherData = aes256.decode(cipherData, secretKey);
				} catch (NoSuchAlgorithmException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-aes.getEncryptedPassword", 100003);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (InvalidKeySpecException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-aes.getEncryptedPassword", 100003);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);

				} catch (UnsupportedEncodingException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-Utility.inputStream2String", 100005);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (IOException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-Utility.inputStream2String", 100005);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (Exception e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-aes.decode", 100002);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				}
			} else {
				try {

					// The SM4 key takes IMEI first and activationCode second, matching the AES
					// roles.
					byte[] cipherKey = SM4Utils.getCipherKey(IMEI, activationCode);
					cipherData = SM4Utils.decryptSm4EcbNoPadding(cipherKey, cipherData);
				} catch (NoSuchProviderException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-sm3.decode", 100003);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (ArrayIndexOutOfBoundsException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-sm4.dncrypt", 100003);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (Exception e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(), "activateToken-sm3.decode",
							100002);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				}

			}
		}
		try {
			map = ParseXml.parseXml(cipherData);
			// column6 must hold JSON object text: a missing entry becomes the string "null", which
			// org.json rejects, ending in error 10009.
			org.json.JSONObject column6Json = new org.json.JSONObject(map.get("column6") + "");
			AES256Concrete aes256 = new AES256Concrete();
			int iter = 0;
			// The raw column6 text is searched for keyIter; when present, its integer, for example
			// 1000 in {"keyIter":1000}, replaces iterations for the column4 key; otherwise
			// iterations is used.
			if ((map.get("column6") + "").contains("keyIter"))
				iter = column6Json.getInt("keyIter");
			else
				iter = iterations;
			// The column4 key comes from encrpAttr and IMEI, not from activationCode, so later
			// calls to generateOTPByEncryptSeed and updateEncryptSeed need the same encrpAttr,
			// IMEI and iteration count unless keyCache already holds the key.
			byte[] keyBytes = YESsafeTokenSDK.getKey(aes256, encrpAttr, IMEI, iter);

			org.json.JSONObject column4Json = new org.json.JSONObject(map.get("column4") + "");
			// For SOFT_PKI_ACT_CODE the static privateKey is stored as SIGN.prikey, and for
			// HARD_PKI_ACT_CODE deviceName as SIGN.device; without a SIGN object, column4 is
			// re-encrypted with its content unchanged.
			if(column4Json.has("SIGN")&&SOFT_PKI_ACT_CODE.equals(activationCode)){
				org.json.JSONObject json = column4Json.getJSONObject("SIGN");
				json.put("prikey",privateKey);
				column4Json.put("SIGN",json);
			}else if(column4Json.has("SIGN")&&HARD_PKI_ACT_CODE.equals(activationCode)){
				org.json.JSONObject json = column4Json.getJSONObject("SIGN");
				json.put("device",deviceName);
				column4Json.put("SIGN",json);
			}
			// The JSON text becomes bytes in the platform default charset and is encrypted with
			// the default-size AES256Concrete.
			byte[] encodeColumn4 = aes256.encode(column4Json.toString().getBytes(), keyBytes);
			String encodeColumn4Str = new String(org.bouncycastle.util.encoders.Base64.encode(encodeColumn4));
			map.put("column4", encodeColumn4Str);
			// Caching the key under the new ciphertext lets the OTP and update methods decrypt
			// this column4 without rerunning getKey.
			keyCache.put(encodeColumn4Str,new String(org.bouncycastle.util.encoders.Base64.encode(keyBytes)));
		} catch (Exception e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "activateToken",
					10009);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			log.info(e.getMessage());
			throw new Exception(errorJson);
		}
		return map;
	}

	/**
	 * Two stages: col4, as Base64 text, is decrypted using IMEI's default-charset bytes directly
	 * as the key, and that plaintext becomes the password for a second derivation with IMEI's
	 * bytes as salt, "PBKDF2WithHmacSHA1" as the algorithm name and iter rounds. Callers pass
	 * encrpAttr as col4. Each stage prints the stack trace and rethrows the same exception.
	 */
	public static byte[] getKey(AES256Concrete aes256,String col4,String IMEI, int iter){
		String deCol4 = "";
		byte[] keyBytes = null;
		try {
			deCol4 = new String(aes256.decode(org.bouncycastle.util.encoders.Base64.decode(col4), IMEI.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		try {
			keyBytes = aes256.getEncryptedPassword(deCol4, IMEI.getBytes(), "PBKDF2WithHmacSHA1",iter);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return keyBytes;
	}

	/**
	 * 用旧密钥解密 col4，再用新密钥重新加密，并缓存新密钥。
	 */
	public static String getNewEncryptedSeed(byte[] oldKey, byte[] newKey, String col4, int iterations, boolean tag) throws Exception {
		// Re-keys column4: decrypts col4 with oldKey, encrypts the same text with newKey, caches
		// newKey under the new Base64 ciphertext and returns it. Both keys are used as raw key
		// bytes without derivation, and the keyCache entry for the old ciphertext stays in place.
		if (tag&& Utility.getRootAuth()){
			return null;
		}
		AES256Concrete aes256 = new AES256Concrete();
		String decodeColumn4;
		try {
			// A failure here, such as oldKey not matching col4, is printed and rethrown unchanged.
			decodeColumn4 = new String(aes256.decode(org.bouncycastle.util.encoders.Base64.decode(col4), oldKey));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		String encodeColumn4Str = "";
		try {
			encodeColumn4Str = new String(org.bouncycastle.util.encoders.Base64.encode(aes256.encode(decodeColumn4.getBytes(), newKey)));
			keyCache.put(encodeColumn4Str, new String(org.bouncycastle.util.encoders.Base64.encode(newKey)));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw e;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw e;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw e;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw e;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw e;
		}
		return encodeColumn4Str;
	}

	/**
	 * 根据 strJson 中的种子、时间间隔和长度生成 TOTP。
	 *
	 * @param strJson 包含 TOTPTokenSeed、timeInterval、OTPLength
	 * @return 动态口令
	 * @throws Exception
	 */
	public static String generateTOTP(String strJson,int algType,boolean flag) throws Exception {

		// Reads TOTPTokenSeed (hex), timeInterval and OTPLength from strJson, throwing 100001 for
		// each missing one, and computes a code for the current time with
		// OcraKeyUtil.generateTotp, passing algType through.
		if(flag && Utility.getRootAuth()){
			return null;
		}

		HashMap map = (HashMap) new JSONDeserializer().deserialize(strJson);

		String otpSeedHex = Utility.getString(
				map, "TOTPTokenSeed");

		if (null == otpSeedHex) {
			ErrorInfo info = new ErrorInfo("TOTPTokenSeed: is null",
					"generateTOTP", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			log.info(errorJson);
			throw new Exception(errorJson);
		}

		String timeInterval = Utility.getString(
				map, "timeInterval");

		if (null == timeInterval) {
			ErrorInfo info = new ErrorInfo("timeInterval: is null",
					"generateTOTP", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			log.info(errorJson);
			throw new Exception(errorJson);
		}

		String otpLength = Utility.getString(
				map, "OTPLength");
		if (null == otpLength) {
			ErrorInfo info = new ErrorInfo("OTPLength: is null", "generateTOTP",
					100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			log.info(errorJson);
			throw new Exception(errorJson);
		}

		String value = null;
		try {
			// A non-numeric timeInterval or OTPLength throws NumberFormatException here and is
			// reported, like any generateTotp failure, as 100004. Example: timeInterval "30" and
			// OTPLength "6" ask for a 6-digit code with 30 as the time step.
			Integer TimeStepSize = Integer.parseInt(timeInterval);
			Integer NumTotpDigits = Integer.parseInt(otpLength);

			value = OcraKeyUtil.generateTotp(otpSeedHex, new Date().getTime(),
					TimeStepSize, NumTotpDigits, algType);

		} catch (Exception e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"generateTOTP-TOTP.generateTOTP", 100004);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			log.info(errorJson);
			throw new Exception(errorJson);
		}
		return value;
	}

	/**
	 * 根据挑战码生成 OCRA 口令。
	 *
	 * @param strJson 包含 OCRATokenSeed、OCRATokenSuite
	 * @param challenge 挑战码
	 * @return 口令，不匹配时为空串
	 * @throws Exception
	 */
	public static String generateOTPByChallenge(String strJson, String challenge, int algType,boolean flag) throws Exception {
		// Computes an OCRA response from OCRATokenSeed and OCRATokenSuite in strJson, a time
		// counter and the challenge. Returns an empty string when challenge is null or the suite
		// contains none of QN, QA or QH.
		if (flag && Utility.getRootAuth()) {
			return null;
		}
		HashMap map = (HashMap) new JSONDeserializer().deserialize(strJson);

		String seed = Utility.getString(
				map, "OCRATokenSeed");

		if (null == seed) {
			ErrorInfo info = new ErrorInfo("OCRATokenSeed: is null",
					"generateOTPByChallenge", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		}

		String ocraSuit = Utility.getString(map, "OCRATokenSuite");
		if (null == ocraSuit) {
			ErrorInfo info = new ErrorInfo("OCRATokenSuite: is null",
					"generateOTPByChallenge", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		}

		Date currentDate = java.util.Calendar.getInstance().getTime();
		BigInteger currentLong = new BigInteger("0");

		currentLong = new BigInteger(
				"0" + currentDate.getTime());
		int timeStep = 20;
		// The suite must have at least three colon-separated parts; a shorter one throws
		// ArrayIndexOutOfBoundsException outside any try, so it is not wrapped as ErrorInfo. The
		// third part sets the time step when it contains '-': "QN08-T1M" gives 1×60 = 60 s,
		// "QA08-T30S" gives 30 s, "QN08-T2H" gives 7200 s; without '-' the default stays 20 s.
		String[] suiteParts = ocraSuit.split(":");
		if(suiteParts[2].contains("-")){
			if(suiteParts[2].indexOf("S")>=0)
				timeStep =  Integer.parseInt(suiteParts[2].substring(suiteParts[2]
						.indexOf("T") + 1, suiteParts[2].length() - 1)) ;
			else if(suiteParts[2].indexOf("M")>=0)
				timeStep =  Integer.parseInt(suiteParts[2].substring(suiteParts[2]
						.indexOf("T") + 1, suiteParts[2].length() - 1)) *60;
			else if(suiteParts[2].endsWith("H"))
				timeStep =  Integer.parseInt(suiteParts[2].substring(suiteParts[2]
						.indexOf("T") + 1, suiteParts[2].length() - 1)) *3600;
		}
		// Milliseconds are divided by step×1000 with integer division, so the counter changes once
		// per step; for example 125000 ms with a 60 s step gives 2. The counter is passed as
		// uppercase hex, so 26 becomes "1A".
		BigInteger time = currentLong.divide(new BigInteger(""+ (timeStep * 1000)));

		// The checks look for QN, then QA, then QH anywhere in the full suite string, so the first
		// match decides the challenge encoding.
		if (null != challenge) {
			try {
				if (ocraSuit.contains("QN"))// 数字
				{
					// A QN challenge must be decimal and is converted to lowercase hex, so
					// "12345678" becomes "bc614e"; a non-numeric one throws NumberFormatException,
					// reported as 100004.
					challenge = Long.toHexString(Long.parseLong(challenge));
					return OCRA.generateOCRA(ocraSuit, seed, "",
							challenge, "", "", time.toString(16).toUpperCase(),
							algType);
				} else if (ocraSuit.contains("QA"))// 码
				{
					// For QA the challenge text is converted with StringUtility.str2HexStr before
					// use.
					challenge = StringUtility.str2HexStr(challenge);
					return OCRA.generateOCRA(ocraSuit, seed, "",
							challenge, "", "", time.toString(16).toUpperCase(),
							algType);
				} else if (ocraSuit.contains("QH"))// hex
				{
					// QH challenges are passed as given.
					return OCRA.generateOCRA(ocraSuit, seed, "",
							challenge, "", "", time.toString(16).toUpperCase(),
							algType);
				}
			} catch (Exception e) {
				ErrorInfo info = new ErrorInfo("OCRATokenSeed: is null",
						"generateOTPByChallenge-OCRA.generateOCRA", 100004);
				String errorJson = new JSONSerializer().exclude(excludeFiled)
						.deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}
		}
		return "";
	}

	public static String generateOTPByEncryptSeed(String col4,String encrpAttr, String IMEI, int iterations, int keyTypeBits, String tokenSn, String type, int algType, boolean tag) throws Exception{
		// Computes a TOTP or OCRA code from an encrypted column4: the key is taken from keyCache
		// or derived by getKey(encrpAttr, IMEI, iterations), column4 is decrypted to JSON, and
		// type "TOTP" or "OCRA" picks the section to read. tokenSn serves as the OCRA challenge.
		// Any other type, a null tokenSn or an OCRA suite with neither QN nor QA returns an empty
		// string.
		if (tag&& Utility.getRootAuth()){
			return null;
		}

		if (col4 == null) {
			ErrorInfo info = new ErrorInfo("OCRATokenSeed: is null", "generateOTPByChallenge", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
			throw new Exception(errorJson);
		}
		// Cached keys depend on encrpAttr, so a different encrpAttr discards the whole cache
		// before the lookup.
		if(!encrpAttr.equals(originalKey)){
			keyCache = new HashMap();
			originalKey = encrpAttr;
		}


		// The cipher size follows keyTypeBits through aes_bitCreate, whereas
		// activateTokenByEncryptedFile and updateEncryptSeed use the no-argument AES256Concrete.
		AES256Concrete aes256 = aes_bitCreate(keyTypeBits);
		byte[] keyBytes = null;
		// A cache hit skips the two-stage getKey; a miss derives the key and stores it under this
		// col4.
		if(keyCache.get(col4)!=null) {
			keyBytes = org.bouncycastle.util.encoders.Base64.decode(keyCache.get(col4).toString());
		}else {
			keyBytes = getKey(aes256,encrpAttr,IMEI,iterations);
			keyCache.put(col4, new String(org.bouncycastle.util.encoders.Base64.encode(keyBytes)));
		}
		byte[] decodeColumn4 = aes256.decode(org.bouncycastle.util.encoders.Base64.decode(col4), keyBytes);

		org.json.JSONObject obj = new org.json.JSONObject(new String(decodeColumn4));
		org.json.JSONObject targetJson = null;
		if ("TOTP".equals(type))
		{
			targetJson=obj.getJSONObject("TOTP");

			// org.json's get throws JSONException for a missing member, which leaves this method
			// unwrapped; a JSON null turns into the string "null", which the checks below reject
			// with code 100001.
			String timeInterval = targetJson.get("interval")+"";
			String otpLength = targetJson.get("length")+"";
			String otpSeedHex = targetJson.get("seed")+"";

			if (null == timeInterval||"".equals(timeInterval)||"null".equals(timeInterval)) {
				ErrorInfo info = new ErrorInfo("timeInterval: is null",
						"generateTOTP", 100001);
				String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}
			if (null == otpLength||"".equals(otpLength)||"null".equals(otpLength)) {
				ErrorInfo info = new ErrorInfo("OTPLength: is null", "generateTOTP",
						100001);
				String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}

			String totp = "";
			try {
				Integer TimeStepSize = Integer.parseInt(timeInterval);
				Integer NumTotpDigits = Integer.parseInt(otpLength);

				totp = OcraKeyUtil.generateTotp(otpSeedHex, new Date().getTime(),
						TimeStepSize, NumTotpDigits, algType);

			} catch (Exception e) {
				ErrorInfo info = new ErrorInfo(e.getMessage(),
						"generateTOTP-TOTP.generateTOTP", 100004);
				String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
				log.info(errorJson);
				throw new Exception(errorJson);
			}
			return  totp;
		}
		// The OCRA section supplies suite and seed; the time step is parsed from the suite's third
		// part in the same way as in generateOTPByChallenge.
		if ("OCRA".equals(type))
		{
			targetJson=obj.getJSONObject("OCRA");
			String ocraSuit = targetJson.get("suite")+"";
			String seed = targetJson.get("seed")+"";

			if (null == ocraSuit||"".equals(ocraSuit)||"null".equals(ocraSuit) ) {
				ErrorInfo info = new ErrorInfo("OCRATokenSuite: is null",
						"generateOTPByChallenge", 100001);
				String errorJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(info);
				throw new Exception(errorJson);
			}

			Date currentDate = java.util.Calendar.getInstance().getTime();
			BigInteger currentLong = new BigInteger("0");

			currentLong = new BigInteger(
					"0" + currentDate.getTime());
			int timeStep = 20;
			String[] suiteParts = ocraSuit.split(":");
			if(suiteParts[2].contains("-")){
				if(suiteParts[2].indexOf("S")>=0)
					timeStep =  Integer.parseInt(suiteParts[2].substring(suiteParts[2]
							.indexOf("T") + 1, suiteParts[2].length() - 1)) ;
				else if(suiteParts[2].indexOf("M")>=0)
					timeStep =  Integer.parseInt(suiteParts[2].substring(suiteParts[2]
							.indexOf("T") + 1, suiteParts[2].length() - 1)) *60;
				else if(suiteParts[2].endsWith("H"))
					timeStep =  Integer.parseInt(suiteParts[2].substring(suiteParts[2]
							.indexOf("T") + 1, suiteParts[2].length() - 1)) *3600;
			}
			BigInteger time = currentLong.divide(new BigInteger(""+ (timeStep * 1000)));

			// Only QN and QA suites are handled here; a QH suite falls through to the empty-string
			// return.
			if (null != tokenSn) {
				try {
					if (ocraSuit.contains("QN"))// 数字
					{
						tokenSn = Long.toHexString(Long.parseLong(tokenSn));
						return OCRA.generateOCRA(ocraSuit, seed, "",
								tokenSn, "", "", time.toString(16).toUpperCase(),
								algType);
					} else if (ocraSuit.contains("QA"))// 码
					{
						tokenSn = StringUtility.str2HexStr(tokenSn);
						return OCRA.generateOCRA(ocraSuit, seed, "",
								tokenSn, "", "", time.toString(16).toUpperCase(),
								algType);
					}
				} catch (Exception e) {
					ErrorInfo info = new ErrorInfo("OCRATokenSeed: is null",
							"generateOTPByChallenge-OCRA.generateOCRA", 100004);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(errorJson);
					throw new Exception(errorJson);
				}
			}
		}
		return "";


	}

	public static String updateEncryptSeed(String col4,String encrpAttr, String IMEI, int iterations, Map encryptMap,boolean tag,int keyTypeBits) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException{
		// Merges encryptMap into the decrypted column4 JSON and returns the re-encrypted Base64
		// text under the same key. Each top-level value is read as JSON object text; if column4
		// already has that name, the new fields overwrite same-named ones and the rest stay.
		// Example: column4 {"TOTP":{"seed":"a","length":"6"}} with encryptMap TOTP =
		// {"length":"8"} becomes {"TOTP":{"seed":"a","length":"8"}}.
		if (tag&& Utility.getRootAuth()){
			return null;
		}

		AES256Concrete aes256 = new AES256Concrete();
		byte[] keyBytes = null;
		// Key lookup is the same as in generateOTPByEncryptSeed but without the encrpAttr
		// comparison, so an existing entry for col4 is used whatever encrpAttr is passed.
		if (keyCache.get(col4) != null) {
			keyBytes = org.bouncycastle.util.encoders.Base64.decode(keyCache.get(col4).toString());
		} else {
			keyBytes = getKey(aes256,encrpAttr,IMEI,iterations);
			keyCache.put(col4, new String(org.bouncycastle.util.encoders.Base64.encode(keyBytes)));
		}

		byte[] decodeColumn4 = aes256.decode(org.bouncycastle.util.encoders.Base64.decode(col4), keyBytes);
		org.json.JSONObject decodeObj = new org.json.JSONObject(new String(decodeColumn4));
		org.json.JSONObject encryptObj = new org.json.JSONObject(encryptMap);
		Iterator<String> keys = encryptObj.keys();
		while(keys.hasNext()){
			String next = keys.next();
			String value = encryptObj.getString(next);
			if(decodeObj.has(next)){
				org.json.JSONObject oldObj = new org.json.JSONObject(decodeObj.getString(next));
				org.json.JSONObject newObj = new org.json.JSONObject(value);
				Iterator<String> objKeys = newObj.keys();
				while(objKeys.hasNext()){
					String objKey = objKeys.next();
					oldObj.put(objKey,newObj.getString(objKey));
				}
				decodeObj.put(next, oldObj);
			}else{
				// A name not yet in column4 is added as a new object built from its value.
				decodeObj.put(next, new org.json.JSONObject(value));
			}
		}
		// The returned ciphertext is not put into keyCache, so the next call that passes it
		// derives the key through getKey again.
		byte[] encodeColumn4 = aes256.encode(decodeObj.toString().getBytes(), keyBytes);
		String encodeColumn4Str = new String(org.bouncycastle.util.encoders.Base64.encode(encodeColumn4));
		return encodeColumn4Str;
	}
	/**
	 * <br>功能说明: 动态口令
	 */
	public static String getAuthorizationCode(String strJson,
											  Transaction transaction,int algType,boolean flag ) throws Exception {

		// Produces an OCRA code whose challenge is the hex of transaction.to24String(), or of an
		// empty string when transaction is null. Only suites containing QA are handled; any other
		// suite returns null, as does the root guard. The time counter comes from the suite's
		// third part in the same way as in generateOTPByChallenge.
		if (flag && Utility.getRootAuth()){
			return null;
		}

		HashMap map = (HashMap) new JSONDeserializer()
				.deserialize(strJson);
		String swiftCode = Utility.getString(map, "OCRATokenSuite");
		if (null == swiftCode) {
			ErrorInfo info = new ErrorInfo("OCRATokenSuite: is null",
					"getAuthorizationCode", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		}
		String otpSeedHex = Utility.getString(map, "OCRATokenSeed");
		if (null == otpSeedHex) {
			ErrorInfo info = new ErrorInfo("OCRATokenSeed: is null",
					"getAuthorizationCode", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		}

		String dynamicCode = null;

		Date currentDate = java.util.Calendar.getInstance().getTime();
		BigInteger currentLong = new BigInteger("0");
		currentLong = new BigInteger(
				"0" + currentDate.getTime());
		if (swiftCode != null) {
			String[] suiteParts = swiftCode.split(":");
			BigInteger time = null;
			int timeStep = 20;
			if(suiteParts[2].contains("-")){
				if(suiteParts[2].indexOf("S")>=0)
					timeStep =  Integer.parseInt(suiteParts[2].substring(suiteParts[2]
							.indexOf("T") + 1, suiteParts[2].length() - 1)) ;
				else if(suiteParts[2].indexOf("M")>=0)
					timeStep =  Integer.parseInt(suiteParts[2].substring(suiteParts[2]
							.indexOf("T") + 1, suiteParts[2].length() - 1)) *60;
				else if(suiteParts[2].endsWith("H"))
					timeStep =  Integer.parseInt(suiteParts[2].substring(suiteParts[2]
							.indexOf("T") + 1, suiteParts[2].length() - 1)) *3600;
			}
			time = currentLong.divide(new BigInteger(""
					+ (timeStep * 1000)));
			if (swiftCode.contains("QA")) {
				String swiftCodeData = "";
				if (transaction != null) {
					swiftCodeData = transaction.to24String();
				}
				String swiftCodeData0 = StringUtility
						.str2HexStr(swiftCodeData);
				try {
					dynamicCode = OCRA.generateOCRA(swiftCode, otpSeedHex, "",
							swiftCodeData0, "", "", time.toString(16).toUpperCase(),
							algType);
					return dynamicCode;
				} catch (Exception e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"getAuthorizationCode-OCRA.generateOCRA", 100004);
					String errorJson = new JSONSerializer()
							.exclude(excludeFiled).deepSerialize(info);
					throw new Exception(errorJson);
				}
			}
		}

		return null;
	}

	/**
	 *<br>功能说明: 响应数据加密
	 * @param responseData
	 * @param strJson
	 * @param staticKey
	 * @param publicKey
	 * @param iterations
	 * @return
	 * @throws Exception
	 */
	public static String responseEncrypt(String responseData,
										 String strJson, String staticKey, PublicKey publicKey,int iterations)
			throws Exception {

		// Encrypts responseData with the default-size AES256Concrete and a key derived from
		// staticKey and column1's UTF-8 bytes over iterations rounds; when publicKey is given, the
		// AES ciphertext is then RSA-encrypted, and the result is returned as Base64 text. There
		// is no root guard here. A null staticKey or missing column1 throws 100001, I/O failures
		// report 100005 and cryptographic ones 100003.
		HashMap map = null;
		map = (HashMap) new JSONDeserializer().deserialize(strJson);
		if (null == staticKey) {
			ErrorInfo info = new ErrorInfo("key: is null",
					"responseEncrypt", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		}
		String tokenColumn1=Utility.getString(map, "column1");
		if (null == tokenColumn1) {
			ErrorInfo info = new ErrorInfo("column1: is null",
					"responseEncrypt", 100001);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		}
		byte[] data = null;
		AES256Concrete aes256 = new AES256Concrete();
		try {
			byte[] plainData = responseData.getBytes(CHARSET_NAME);
			byte[] encrypedAesData = null;
			byte[] secretKey = aes256.getEncryptedPassword(staticKey,
					tokenColumn1.getBytes(CHARSET_NAME), iterations);
			encrypedAesData = aes256.encode(plainData, secretKey);

			// Without a public key the AES ciphertext itself is encoded.
			if (null != publicKey) {
				data = RSAUtils.encryptByPublicKey(encrypedAesData,
						publicKey);
			} else {
				data = encrypedAesData;
			}
		} catch (IOException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"responseEncrypt", 100005);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		} catch (BadPaddingException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"responseEncrypt", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		} catch (IllegalBlockSizeException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"responseEncrypt", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		} catch (InvalidKeyException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"responseEncrypt", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		} catch (NoSuchPaddingException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"responseEncrypt", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		} catch (NoSuchAlgorithmException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"responseEncrypt", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		} catch (InvalidKeySpecException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"responseEncrypt", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		}
		try {
			return new String(Base64.encode(data),CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(),
					"responseEncrypt", 100003);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			throw new Exception(errorJson);
		}

	}

	/**
	 *
	 *<br>功能说明: token 解压 zip 包
	 */
	public static void unPackageToken(String tokenFullPath, String descDir)throws Exception {
		// Extracts every entry of the zip at tokenFullPath below descDir. Entry names are joined
		// to descDir by string concatenation, so descDir needs a trailing separator: "/data/tok/"
		// with "a/b.xml" yields "/data/tok/a/b.xml", while "/data/tok" would yield
		// "/data/toka/b.xml". Missing parent directories are created and existing files are
		// overwritten. I/O failures, including a rejected entry name, throw code 100005.
		ZipInputStream Zin=null;
		FileInputStream Fin=null;
		FileOutputStream Fout=null;
		BufferedOutputStream Bout=null;
		try {
			Fin = new FileInputStream(tokenFullPath);
			Zin = new ZipInputStream(new BufferedInputStream(Fin));
			ZipEntry entry = null;
			// getNextEntry positions the stream at the next entry's data, and read below returns
			// -1 at the end of that entry, not of the archive.
			while ((entry = Zin.getNextEntry()) != null) {
				try{
					byte[] b = new byte[4096];
					int readPos=0;
					String fileName = entry.getName();
					// reject entries that would escape descDir
					if (fileName.contains("../") || fileName.contains("..\\")) {
						throw new IOException("invalid zip entry: " + fileName);
					}
					File out=new File(descDir+fileName);
					// A directory entry only creates the directory and writes nothing.
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					// A file may come before any entry for its directory, so its parent is created
					// on demand.
					File rootFile=new File(out.getParent());
					if(!rootFile.exists()){
						rootFile.mkdirs();
					}
					Fout = new FileOutputStream(out);  // 获取文件输出流
					Bout = new BufferedOutputStream(Fout, 4096);
					while ((readPos = Zin.read(b, 0, 4096)) != -1) {
						Bout.write(b, 0, readPos);
					}
					Bout.flush();  // 刷新缓冲输出流
				}finally{
					// Closing Bout flushes it and closes Fout beneath it; setting it to null keeps
					// the next entry's finally from closing it again.
					if(Bout!=null){
						Bout.close();
						Bout=null;
					}
					if(Fout!=null){
						Fout.close();
					}
				}
			}
		} catch (FileNotFoundException e1) {
			// A missing zip file arrives here as FileNotFoundException; it and all other I/O
			// errors carry code 100005.
			ErrorInfo info = new ErrorInfo(e1.getMessage(),
					"unPackageToken", 100005);
			log.info(new JSONSerializer().exclude(excludeFiled).deepSerialize(info));
			throw new Exception(new JSONSerializer().exclude(excludeFiled).deepSerialize(info));
		} catch (IOException e1) {
			ErrorInfo info = new ErrorInfo(e1.getMessage(),
					"unPackageToken", 100005);
			log.info(new JSONSerializer().exclude(excludeFiled).deepSerialize(info));
			throw new Exception(new JSONSerializer().exclude(excludeFiled).deepSerialize(info));
		}finally{
			// The streams are closed even after an error; a failure while closing is itself thrown
			// as code 100005.
			if(Zin!=null){
				try {
					Zin.close();
				} catch (IOException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"unPackageToken", 100005);
					log.info(new JSONSerializer().exclude(excludeFiled).deepSerialize(info));
					throw new Exception(new JSONSerializer().exclude(excludeFiled).deepSerialize(info));
				}
			}
			if(Fin!=null){
				try {
					Fin.close();
				} catch (IOException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"unPackageToken", 100005);
					log.info(new JSONSerializer().exclude(excludeFiled).deepSerialize(info));
					throw new Exception(new JSONSerializer().exclude(excludeFiled).deepSerialize(info));
				}
			}
		}
	}

	/**
	 * Decrypts an activation package unless encrpAttr equals SOFT_PKI_ACT_CODE, with IMEI as the
	 * password and encrpAttr as the salt or second SM4 key input, then parses it into YESSafe and
	 * builds a FileBean: column2 becomes the style JSON, columns 3 to 13 go into a TokenBean
	 * stored as JSON, and column1 is read as the custom attribute map. HARD_PKI_ACT_CODE gets no
	 * special case here. Error codes match the Object-returning activateToken.
	 */
	public static  FileBean activateToken(byte[] cipherData, String encrpAttr,
										  String IMEI, int keyTypeBits, int keyDeriveType, boolean tag, int iterations)
			throws Exception {
		if (tag&& Utility.getRootAuth()){
			return null;
		}
		if(!SOFT_PKI_ACT_CODE.equals(encrpAttr))
		{
			// keyDeriveType 1 selects the SM4 cipher
			if(keyDeriveType != 1) {
				AES256Concrete aes256 = null;
				if (keyTypeBits == AES128) {
					aes256 = new AES256Concrete(128);
				} else {
					aes256 = new AES256Concrete(256);
				}

				try {
					byte[] secretKey = aes256.getEncryptedPassword(IMEI,
							encrpAttr.getBytes(CHARSET_NAME), iterations);
					cipherData = aes256.decode(cipherData, secretKey);
				} catch (NoSuchAlgorithmException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-aes.getEncryptedPassword", 100003);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (InvalidKeySpecException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-aes.getEncryptedPassword", 100003);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);

				} catch (UnsupportedEncodingException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-Utility.inputStream2String", 100005);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (IOException e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-Utility.inputStream2String", 100005);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				} catch (Exception e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-aes.decode", 100002);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				}
			}
			else
			{
				try {
					byte[] cipherKey=SM4Utils.getCipherKey(IMEI, encrpAttr);
					cipherData=SM4Utils.decryptSm4EcbNoPadding(cipherKey,cipherData);
				}catch(NoSuchProviderException e){
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-sm3.decode", 100003);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				}catch(ArrayIndexOutOfBoundsException e){
					ErrorInfo info = new ErrorInfo(e.getMessage(),
							"activateToken-sm4.dncrypt", 100003);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				}catch (Exception e) {
					ErrorInfo info = new ErrorInfo(e.getMessage(), "activateToken-sm3.decode",
							100002);
					String errorJson = new JSONSerializer().exclude(excludeFiled)
							.deepSerialize(info);
					log.info(e.getMessage());
					throw new Exception(errorJson);
				}
			}
		}
		ByteArrayInputStream bais = null;
		FileBean fb = null;
		try {

			bais = new ByteArrayInputStream(cipherData);
			YESSafe yessafe = ParseXml.parseXml(bais);
			fb = new FileBean();
			fb.setStyleJSONString(yessafe.getColumn2());
			// TokenBean takes the eleven values column3 to column13 in that order; its serialized
			// JSON can be read back with parseTokenFromJSON.
			TokenBean tokenBean = new TokenBean(yessafe.getColumn3(), yessafe.getColumn4(), yessafe.getColumn5(),
					yessafe.getColumn6(), yessafe.getColumn7(), yessafe.getColumn8(), yessafe.getColumn9(),
					yessafe.getColumn10(), yessafe.getColumn11(), yessafe.getColumn12(), yessafe.getColumn13());
			String tokenJson = new JSONSerializer().exclude(excludeFiled).deepSerialize(tokenBean);
			fb.setTokenJSONString(tokenJson);
			// These checks run after the TokenBean is built and serialized; a null column1 or
			// column3 still aborts with error 10009 and the text "error data,data is null".
			if(yessafe.getColumn1()==null)
				throw new Exception("error data,data is null");
			if(yessafe.getColumn3()==null)
				throw new Exception("error data,data is null");
			// column1 must be JSON object text; it is deserialized as a HashMap of custom
			// attributes.
			fb.setCustomAttributes((Map) new JSONDeserializer().deserialize(yessafe.getColumn1(), HashMap.class));
		}catch (Exception e) {
			ErrorInfo info = new ErrorInfo(e.getMessage(), "activateToken",
					10009);
			String errorJson = new JSONSerializer().exclude(excludeFiled)
					.deepSerialize(info);
			log.info(e.getMessage());
			throw new Exception(errorJson);
		} finally {
			if (null != bais) {
				bais.close();
			}
		}
		return fb;
	}

	/**
	 * Reads the token JSON written by activateToken back into a TokenBean; the target class is
	 * named because serialization excluded the class property.
	 */
	public static TokenBean parseTokenFromJSON(String json){
		return new JSONDeserializer<TokenBean>().deserialize(json,TokenBean.class);
	}

	/**
	 * Delegates to LocationHelper.getLocation with the given Activity and returns its result
	 * unchanged.
	 */
	public static Location getLocation(Activity activity) {
		return LocationHelper.getLocation(activity);
	}


}
