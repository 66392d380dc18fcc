/*
 * Encrypts and decrypts byte arrays with JCE AES under a caller-supplied raw key, and derives key
 * bytes from a password with PBKDF2. The derived length in bits is aseBit, which each instance
 * copies at construction from the static ASE_BIT default. The no-arg constructor may first
 * overwrite that default from an ase_bit entry in settings.properties, found in the working
 * directory or else on the classpath. A later setAseBit call therefore affects only instances
 * built afterwards.
 */
package com.galtenex.vccard.algorithm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class AES256Concrete {
    private static final String AES = "AES";
    private static final String SHA1PRNG = "SHA1PRNG";

    /**
     * Shared by all instances: it starts at 256 and is replaced by setAseBit or by any no-arg
     * construction that finds an ase_bit setting.
     */
    private static int ASE_BIT = 256;
    private static String FILE_NAME = "settings.properties";
    Properties setting = null;
    // this instance's key length; AES256Concrete(int) sets it without changing the default
    private int aseBit;

    public AES256Concrete() {
        setting = new Properties();
        try {

            File desktopfile = new File(FILE_NAME);
            if (desktopfile.exists()) {
                setting.load(new FileInputStream(new File(FILE_NAME)));

                // Integer.parseInt throws NumberFormatException on a non-numeric value, and since
                // only IO exceptions are caught, that exception escapes the constructor.
                if (setting.get("ase_bit") != null) {
                    String aseBit = (String) setting.get("ase_bit");
                    ASE_BIT = Integer.parseInt(aseBit);
                }
            } else if (AES256Concrete.class.getClassLoader().getResourceAsStream(FILE_NAME) != null) {
                InputStream inputstream = AES256Concrete.class.getClassLoader().getResourceAsStream(FILE_NAME);
                setting.load(inputstream);
                if (setting.get("ase_bit") != null) {
                    String aseBit = (String) setting.get("ase_bit");
                    ASE_BIT = Integer.parseInt(aseBit);
                }
            } else {
                setting = new Properties();
                setting.put("ase_bit", ASE_BIT);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        aseBit = ASE_BIT;
    }

    /**
     * Loads no settings and leaves setting null; the static default is neither read nor changed.
     */
    public AES256Concrete(int ase) {
        aseBit = ase;
    }

    public static void setAseBit(int bit) {
        ASE_BIT = bit;
    }

    @SneakyThrows
    public byte[] decode(byte[] seed, byte[] rawKey) {
        if (seed == null)
            throw new NullPointerException();
        try {
            SecretKeySpec skeySpec;
            // The bare "AES" name leaves mode and padding to the provider's default. rawKey must
            // be 16, 24 or 32 bytes or init throws InvalidKeyException, which is printed and
            // rethrown without being declared.
            Cipher cipher = Cipher.getInstance(AES);

            skeySpec = new SecretKeySpec(rawKey, AES);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            return cipher.doFinal(seed);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public byte[] encode(byte[] seed, byte[] rawKey) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        byte[] result = null;
        byte[] raw = null;

        KeyGenerator kgen = KeyGenerator.getInstance(AES);
        // The cipher key is rawKey, not a generated one. init still rejects sizes the provider
        // does not support, so such an aseBit makes encode throw before encrypting.
        kgen.init(aseBit);
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rawKey, AES));
        raw = cipher.doFinal(seed);
        result = new byte[raw.length];
        System.arraycopy(raw, 0, result, 0 , raw.length);

        return result;
    }


    public byte[] getEncryptedPassword(String passwordToHash, byte[] seed, int iterations)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        return this.getEncryptedPassword(passwordToHash, seed, "PBKDF2WithHmacSHA1", iterations);
    }

    @SneakyThrows
    public byte[] getEncryptedPassword(String passwordToHash, byte[] seed, String algorithm,
                                       int iterations) {
        byte[] encryptedPassword = null;

        // PBEKeySpec takes the length in bits, so the default 256 yields 32 encoded bytes; a null
        // password fails with NullPointerException at toCharArray.
        int derivedKeyLength = aseBit;
        PBEKeySpec spec = new PBEKeySpec(passwordToHash.toCharArray(), seed, iterations,
                derivedKeyLength);
        SecretKeyFactory f = SecretKeyFactory.getInstance(algorithm);
        encryptedPassword = f.generateSecret(spec).getEncoded();
        return encryptedPassword;
    }
}
