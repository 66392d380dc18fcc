/*
 * Encrypts data under an SM2 public key by passing the key's encoded bytes and the data to
 * SM2Util2.sm2Enc.
 */
package com.galtenex.vccard.algorithm;

import cn.selmetix.smjce.jcajce.provider.asymmetric.sm2.SM2Util2;

import java.security.PublicKey;

/**
 * Sm2Cipher 提供SM2公钥加密
 */

public final class Sm2Cipher {

	private static String publicKeyAlgorithm = "SM2";
	private static String signatureAlgorithm = "SHA1WithRSA";
	private static final String rsaPublicKeyName = "RSAPublicKey";
	private static final String rsaPrivateKeyName = "RSAPrivateKey";
	private static final int signatureLimit = 117;
	private static final int blockBits = 128;

	public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey){
		byte[] dataReturn = null;
		// Any exception is printed and swallowed, so null is returned on failure.
		try {
			dataReturn = SM2Util2.sm2Enc(publicKey.getEncoded(), data);
		}catch (Exception e){
			e.printStackTrace();
		}
		return dataReturn;

	}
}
