/*
 * Performs RSA encryption and decryption with either key, plus SHA1withRSA signing and
 * verification. Keys mostly arrive as Base64 strings of PKCS#8 (private) or X.509 (public)
 * encodings and are parsed anew on every call. Every encrypt and decrypt method follows one
 * pattern: cut the input into fixed-size slices, run each slice through Cipher.doFinal, and
 * concatenate the outputs in a ByteArrayOutputStream. Calls share no mutable state; the static
 * fields only name algorithms and slice sizes. decryptByPublicKey also trims each decrypted block
 * and rethrows failures through sneakyThrow.
 */
package com.galtenex.vccard.algorithm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA 非对称加密算法
 */
public class RSAUtils {

    /**
     * Passed to every KeyFactory here; the Cipher transformation is taken from
     * keyFactory.getAlgorithm(), so it is this same name in all but the PublicKey encrypt
     * overload.
     */
    private static String algorithm = "RSA";
    /**
     * Used by both sign and verify, so a signature made here verifies only under this same
     * digest-and-RSA pairing.
     */
    private static String signAlgorithm = "SHA1WithRSA";

    /**
     * Map keys under which generateKeyPairs stores the pair and from which the two private
     * encoders read it back.
     */
    private static final String publicKeyName = "RSAPublicKey";
    private static final String privateKeyName = "RSAPrivateKey";
    /**
     * Largest plaintext slice handed to one doFinal in the encrypt methods; the decrypt methods
     * cut input into DECRYPT_BLOCK_SIZE slices, the ciphertext block length of a 1024-bit key.
     */
    private static final int ENCRYPT_BLOCK_SIZE = 117;
    private static final int DECRYPT_BLOCK_SIZE = 128;

    /**
     * 生成密钥对
     */
    private static Map generateKeyPairs() throws NoSuchAlgorithmException {
        // A new random key pair on every call; with a 1024-bit modulus each RSA ciphertext block
        // is 128 bytes.
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(algorithm);
        //初始化密钥对生成器，密钥大小为1024位
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        Map keyMap = new HashMap(2);
        keyMap.put(publicKeyName, publicKey);
        keyMap.put(privateKeyName, privateKey);

        return keyMap;
    }

    /**
     * 获取私钥字符串
     */
    private static String encodePrivateKey(Map keyMap) throws Exception {
        // getEncoded on an RSA private key yields its PKCS#8 form, which is what
        // decryptByPrivateKey, encryptByPrivateKey and sign parse back from the Base64 text.
        Key key = (Key) keyMap.get(privateKeyName);
        return newStringUtf8(Base64.encode(key.getEncoded()));
    }

    /**
     * 获取公钥字符串
     */
    private static String encodePublicKey(Map keyMap) throws Exception {
        // The public key encodes as X.509 SubjectPublicKeyInfo, the form
        // encryptByPublicKey(String) and verify expect.
        Key key = (Key) keyMap.get(publicKeyName);
        return newStringUtf8(Base64.encode(key.getEncoded()));
    }

    /**
     * 私钥解密
     *
     * @param data       加密数据
     * @param privateKey 私钥(BASE64编码)
     */
    public static byte[] decryptByPrivateKey(byte[] data, String privateKey)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //base64格式的私钥
        byte[] keyBytes = Base64.decode(privateKey);
        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // The key string must Base64-decode to PKCS#8 DER; otherwise generatePrivate throws
        // InvalidKeySpecException before any data is touched.
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        Key priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 对数据解密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, priKey);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // Full slices are DECRYPT_BLOCK_SIZE bytes and the last slice takes whatever remains;
            // e.g. 256 input bytes give two 128-byte doFinal calls, while an empty array gives
            // none and returns an empty result.
            if (inputLen - offSet > DECRYPT_BLOCK_SIZE) {
                cache = cipher.doFinal(data, offSet, DECRYPT_BLOCK_SIZE);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the slice count, so it always lands on a multiple of
            // the slice size.
            offSet = i * DECRYPT_BLOCK_SIZE;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return decryptedData;
    }

    /**
     * 公钥解密
     *
     * @param rsaData   加密数据
     * @param publicKey 公钥
     */
    public static byte[] decryptByPublicKey(byte[] rsaData, PublicKey publicKey) {
        // Uses the caller's PublicKey directly; the KeyFactory serves only to supply the algorithm
        // name for the Cipher.
        Key key = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
            key = publicKey;
            // 对数据解密
            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, key);

            int inputLen = rsaData.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // Same 128-byte slicing as decryptByPrivateKey, but each decrypted block is trimmed
            // before it is appended.
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > DECRYPT_BLOCK_SIZE) {
                    cache = cipher.doFinal(rsaData, offSet, DECRYPT_BLOCK_SIZE);
                } else {
                    cache = cipher.doFinal(rsaData, offSet, inputLen - offSet);
                }
                //去掉00
                int index = 0;
                // Finds the first zero byte in the block; everything up to and including it is
                // dropped. E.g. {0x01,0xFF,0x00,0x41,0x42} gives index 2 and keeps {0x41,0x42}.
                // With no zero byte, index stays 0 and only the first byte is dropped.
                for (int j = 0; j < cache.length; j++) {
                    if ((cache[j] == 0)) {
                        index = j;
                        break;
                    }
                }
                // Keeps only what follows index; a zero in the last position yields an empty
                // slice.
                byte[] destBytes = new byte[cache.length - index - 1];
                for (int j = 0; j < cache.length - index - 1; j++) {
                    destBytes[j] = cache[j + index + 1];
                }
                out.write(destBytes, 0, destBytes.length);
                i++;
                offSet = i * DECRYPT_BLOCK_SIZE;
            }
            byte[] decryptedData = out.toByteArray();
            out.close();
            return decryptedData;
        } catch (Throwable e) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow, which is why
            // this method declares no exceptions.
            throw sneakyThrow(e);
        }
    }

    /**
     * 私钥加密
     *
     * @param data       源数据
     * @param privateKey 私钥(BASE64编码)
     */
    public static byte[] encryptByPrivateKey(byte[] data, String privateKey)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = Base64.decode(privateKey);
        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // Parses the key exactly like decryptByPrivateKey; only the cipher mode and the slice size
        // differ.
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        Key priKey = keyFactory.generatePrivate(pkcs8KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, priKey);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            // Slices hold at most ENCRYPT_BLOCK_SIZE bytes; e.g. 300 bytes go as 117, 117 and 66,
            // and each doFinal yields one full RSA block, so the output is three blocks long.
            if (inputLen - offSet > ENCRYPT_BLOCK_SIZE) {
                cache = cipher.doFinal(data, offSet, ENCRYPT_BLOCK_SIZE);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * ENCRYPT_BLOCK_SIZE;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    /**
     * 公钥加密
     *
     * @param data      源数据
     * @param publicKey 公钥(BASE64编码)
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //Base64解码
        byte[] keyBytes = Base64.decode(publicKey);
        //生成公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        // The key string must Base64-decode to an X.509 SubjectPublicKeyInfo; generatePublic
        // rejects anything else with InvalidKeySpecException.
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        Key pubKey = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > ENCRYPT_BLOCK_SIZE) {
                cache = cipher.doFinal(data, offSet, ENCRYPT_BLOCK_SIZE);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * ENCRYPT_BLOCK_SIZE;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    /**
     * 公钥加密
     *
     * @param pubKey publickey
     */
    public static byte[] encryptByPublicKey(byte[] data, PublicKey pubKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The Cipher below is named explicitly as RSA/None/PKCS1Padding rather than taken from the
        // KeyFactory, so the installed provider must accept that string or Cipher.getInstance
        // throws NoSuchAlgorithmException.
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            // Chunking matches encryptByPublicKey(String): slices of up to 117 bytes, one RSA
            // block out per slice.
            if (inputLen - offSet > ENCRYPT_BLOCK_SIZE) {
                cache = cipher.doFinal(data, offSet, ENCRYPT_BLOCK_SIZE);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * ENCRYPT_BLOCK_SIZE;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    public static String newStringUtf8(byte[] bytes) throws Exception {
        try {
            // A null array yields null rather than an exception; otherwise the bytes are decoded
            // as UTF-8.
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is rewrapped as a plain Exception carrying only its
            // message.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 指定算法对数据签名
     * @param data      源数据
     * @param privateKey 私钥(BASE64编码)
     * @return 签名后的字符串
     */
    public static String sign(byte[] data, String privateKey) throws Exception {
        // Parses a PKCS#8 private key from Base64, signs data with signAlgorithm and returns the
        // signature as Base64 text, the form verify takes as its signed argument.
        byte[] keyBytes = Base64.decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        PrivateKey privateK = KeyFactory.getInstance(algorithm).generatePrivate(pkcs8KeySpec);
        Signature signature = Signature.getInstance(signAlgorithm);
        signature.initSign(privateK);
        signature.update(data);

        return newStringUtf8(Base64.encode(signature.sign()));
    }

    /**
     * 指定算法对签名进行验签
     * @param data      源数据
     * @param publicKey 公钥(BASE64编码)
     * @param signed    签名(BASE64编码)
     * @return 是否验证通过
     */
    public static boolean verify(byte[] data, String publicKey, String signed) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // The public key must be X.509 in Base64, and signed is Base64-decoded before the check; a
        // well-formed but wrong signature gives false, while malformed signature bytes can raise
        // SignatureException.
        byte[] keyBytes = Base64.decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
        // 取公钥匙对象
        Signature signature = Signature.getInstance(signAlgorithm);
        signature.initVerify(publicK);
        signature.update(data);
        // 验证签名是否正常
        return signature.verify(Base64.decode(signed));
    }

    /**
     * 原样抛出受检异常，不做包装
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so the original Throwable is thrown as-is while
        // the compiler treats it as unchecked; the RuntimeException return type lets callers write
        // throw sneakyThrow(e), though the method never returns.
        throw (T) thrown;
    }

}
