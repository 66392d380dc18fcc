/*
 * Converts between bytes and Base32 text written with the upper-case letters and the digits 2 to
 * 7. Both directions move a bit cursor, curbit, through the current byte five bits at a time.
 * encode writes no '=' padding, and decode skips any character outside the alphabet.
 */
package com.galtenex.vccard.algorithm;

public class Base32 {

    private final static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    // Indexed by (character - '0'); 0xFF marks characters outside the alphabet.
    private final static int[] reverseLookup = {
            0xFF, 0xFF, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F,
            0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
            0xFF, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
            0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E,
            0x0F, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16,
            0x17, 0x18, 0x19, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
            0xFF, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
            0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E,
            0x0F, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16,
            0x17, 0x18, 0x19, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF,
    };

    public static byte[] decode(String seed) {
        int curbit = 0;
        int curbyte = 0;

        // The output size counts only non-'=' characters: 8 characters give 5 bytes and "MZXW6"
        // gives 3. Leftover bits past the last whole byte are dropped by the breaks below.
        byte[] raw = new byte[seed.replace("=", "").length() * 5 / 8];
        for (int i = 0; i < seed.length(); i++) {
            // Subtracting '0' maps lower-case letters onto the same table values as upper-case
            // ones, so decoding ignores case.
            int ch = seed.charAt(i) - '0';

            if (ch < 0 || ch >= reverseLookup.length)
                continue;

            int chValue = reverseLookup[ch];
            if (chValue == 0xFF)
                continue;

            // A 5-bit value fits in the current byte while curbit is at most 3, so it is shifted
            // into place. When it ends exactly on the byte boundary the byte is complete and the
            // cursor moves on.
            if (curbit <= 3) {
                curbit = (curbit + 5) % 8;
                if (curbit == 0) {
                    raw[curbyte] |= chValue;
                    curbyte++;
                    if (curbyte >= raw.length)
                        break;
                } else {
                    raw[curbyte] |= chValue << (8 - curbit);
                }
            } else {
                // Straddling case: the value's high bits finish this byte and its low bits start
                // the next, with the byte store keeping only the low 8 bits of the shift. E.g.
                // "74": '7' (31) puts 0xF8 in byte 0 at curbit 5, then '4' (28) adds 28>>>2 = 7 to
                // make 0xFF and breaks at the end.
                curbit = (curbit + 5) % 8;
                raw[curbyte] |= chValue >>> curbit;
                curbyte++;

                if (curbyte >= raw.length)
                    break;
                raw[curbyte] |= chValue << (8 - curbit);
            }
        }

        return raw;
    }

    public static String encode(byte[] raw) {
        StringBuffer sb = new StringBuffer(((raw.length + 7) << 3) / 5);

        int curbit = 0;
        int curbyte = 0;

        while (curbyte < raw.length) {
            // Reads the byte as unsigned, 0 to 255.
            int value = raw[curbyte] >= 0 ? raw[curbyte] : (raw[curbyte] + 256);
            int curtet = 0;

            if (curbit <= 3) {
                curtet = (value >>> (8 - (curbit + 5))) & 0x1f;
                curbit = (curbit + 5) % 8;
                if (curbit == 0)
                    curbyte++;
            } else {
                // When the 5 bits span two bytes, the low bits of this byte are joined with the
                // high bits of the next byte, which counts as 0 past the end. E.g. the single byte
                // 0xFF encodes as "74": 31 from its top five bits, then its last three bits
                // followed by two zero bits, 28.
                int nextvalue = 0;
                if (curbyte + 1 < raw.length)
                    nextvalue = raw[curbyte + 1] >= 0 ? raw[curbyte + 1] : (raw[curbyte + 1] + 256);

                curtet = value & (0xFF >> curbit);
                curbit = (curbit + 5) % 8;
                curbyte++;

                curtet = (curtet << curbit) | (nextvalue >> (8 - curbit));
            }

            sb.append(alphabet.charAt(curtet));
        }

        return sb.toString();
    }
}
