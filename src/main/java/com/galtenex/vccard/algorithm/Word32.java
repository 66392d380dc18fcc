package com.galtenex.vccard.algorithm;

/**
 * Word32.java 32-Bit Word Class for Android.
 */
public final class Word32 {
    int value;

    Word32(int value) {
        this.value = value;
    }
    
    public Word32() {
    }

    /**
     * Writes two uppercase hex digits per byte, e.g. {0x0A, 0xFF} gives "0AFF".
     */
    private static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; ++i) {
            String h = Integer.toHexString(0xff & data[i]);
            if (h.length() < 2) {
                h = "0" + h;
            }
            sb.append(h);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Expects an even-length hex string. With an odd length the last character is dropped.
     */
    private static byte[] fromHex(String strbytes) {
        byte[] buffer = new byte[strbytes.length() / 2];
        for (int i = 0, j = 0; i < buffer.length; ++i, j += 2) {
            buffer[i] = Integer.valueOf(strbytes.substring(j, j + 2), 16).byteValue();
        }
        return buffer;
    }

    private static AES256Concrete newAes256() {
        return new AES256Concrete();
    }

    /**
     * Decimal representation of the word32 interpreted as an unsigned value,
     * cut or zero-padded on the left to codeDigits.
     */
    final String toDecimalString(int codeDigits) {
        StringBuilder sb = new StringBuilder();
        sb.append(KeyDerivation.toUnsigned(value));

        // Keeps the rightmost digits. -1 reads as 4294967295, so 6 digits give "967295", while 42
        // gives "000042".
        if (sb.length() > codeDigits) {
            sb.delete(0, sb.length()- codeDigits);
        } else if (sb.length() < codeDigits) {
            while (sb.length() < codeDigits) sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * Returns the Word32 value with its bytes reversed.
     */
    public final Word32 reversed() {
        return new Word32(KeyDerivation.reverseBytesInt(this.value));
    }
}
