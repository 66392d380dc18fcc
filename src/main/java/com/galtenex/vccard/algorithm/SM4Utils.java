/*
 * Encrypts and decrypts byte arrays with the Bouncy Castle SM4 block cipher in ECB mode, adding
 * PKCS#7-style padding on encryption and stripping it on decryption. It also derives a 16-byte key
 * by hashing strings with SM3. Each cipher method builds its own SM4Engine per call, so no cipher
 * state is shared; getCipherKey produces keys of the length the cipher methods take.
 */
package com.galtenex.vccard.algorithm;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

public class SM4Utils {
    private static String ALGORITHM = "SM4";

    //加密模式:ECB模式下使用PKCS7方式填充
    public static byte[] encryptSm4EcbNoPadding(byte[] key, byte[] input) {
        try {
            // Each block is processed on its own with the same key; there is no IV and no chaining
            // between blocks.
            BlockCipher engine = new SM4Engine();
            engine.init(true, new KeyParameter(key));

            int blockSize = engine.getBlockSize();
            byte[] plainText = input;
            // Padding is always added. E.g. with 16-byte blocks, 20 input bytes get 12 bytes of
            // value 12 (32 total), 16 bytes get a full extra block of 16s, and an empty input
            // becomes one block of 16s.
            int sspad = blockSize - (plainText.length % blockSize);
            int sstext = sspad + plainText.length;
            byte[] paded = Arrays.copyOf(plainText, sstext);
            for (int i = plainText.length; i < paded.length; i++) {
                paded[i] = (byte) sspad;
            }
            byte[] cipherText = new byte[sstext];
            for (int offset = 0; offset < paded.length; offset += blockSize) {
                engine.processBlock(paded, offset, cipherText, offset);
            }

            return cipherText;
        } catch (ArrayIndexOutOfBoundsException e) {
            // An index error with a key shorter than 16 bytes gets a key-length message; other
            // index errors keep the original as the cause.
            if (key.length < 16) {
                throw new RuntimeException("Exception in encryptSm4EcbNoPadding, msg= key's length is less than 16.");
            } else {
                throw new RuntimeException("Exception in encryptSm4EcbNoPadding, msg=" + e.getMessage(), e);
            }
        } catch (Exception e) {
            throw new RuntimeException("Exception in encryptSm4EcbNoPadding, msg=" + e.getMessage(), e);
        }
    }

    //解密模式:ECB模式下解密后去掉PKCS7填充
    public static byte[] decryptSm4EcbNoPadding(byte[] key, byte[] cipherText) {
        try {
            BlockCipher engine = new SM4Engine();
            engine.init(false, new KeyParameter(key));

            byte[] plainText;
            int blockSize = engine.getBlockSize();

            // The output is as long as the input, and the input is expected to be a whole number
            // of blocks, since each loop step hands processBlock a full block starting at offset.
            plainText = new byte[cipherText.length];
            for (int offset = 0; offset < cipherText.length; offset += blockSize) {
                engine.processBlock(cipherText, offset, plainText, offset);
            }
            // The pad length is read from the last decrypted byte alone, and that many bytes are
            // cut; e.g. a final byte of 12 on 32 bytes returns the first 20.
            int sspad = plainText[plainText.length - 1];
            return Arrays.copyOf(plainText, plainText.length - sspad);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (key.length < 16) {
                throw new RuntimeException("Exception in encryptSm4EcbNoPadding, msg= key's length is less than 16.");
            } else {
                throw new RuntimeException("Exception in encryptSm4EcbNoPadding, msg=" + e.getMessage(), e);
            }
        } catch (Exception e) {
            throw new RuntimeException("Exception in decryptSm4EcbNoPadding, msg=" + e.getMessage(), e);
        }
    }

    public static byte[] getCipherKey(String input, String nonce) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchProviderException {
        // SM3 is requested from a provider registered as SM; if none is installed, this throws
        // NoSuchProviderException.
        MessageDigest md = MessageDigest.getInstance("SM3", "SM");
        // Input, then nonce, are hashed as UTF-8; a null argument is skipped, so two nulls digest
        // an empty message.
        if (input != null) {
            md.update(input.getBytes("utf-8"));
        }
        if (nonce != null) {
            md.update(nonce.getBytes("utf-8"));
        }
        byte[] digest = md.digest();
        // Returns digest bytes 3 through 18, sixteen bytes, matching the 16-byte key length the
        // cipher methods check.
        return Arrays.copyOfRange(digest, 3, 19);
    }
}
