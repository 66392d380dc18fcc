/*
 * Computes one-time response codes from a suite string such as "OCRA-1:HOTP-SHA1-6:QN08". The
 * suite's second colon part names the hash and the digit count, and its later text selects which
 * inputs (counter, question, password, session data, timestamp) are appended. generateOCRA parses
 * the suite, then either hands the seed, time step and question to KeyDerivation (fmauth 2 or 3),
 * or lays out the suite bytes, a zero byte and the padded hex inputs, MACs them and truncates the
 * result to decimal digits. buildOcraData and truncateToDigits split that layout and truncation
 * into separate methods, with buildOcraData reporting its parsed lengths through a caller-supplied
 * map.
 */
package com.galtenex.vccard.algorithm;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import com.galtenex.vccard.bean.StringUtility;

import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OCRA {
    /**
     * Index n holds 10^n for n from 0 to 8, so a codeDigits above 8 throws
     * ArrayIndexOutOfBoundsException during truncation.
     */
    private static final int[] powersOfTen = new int[]{1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

    /**
     * crypto is a JCE Mac name such as HmacSHA1. An unknown name or unusable key surfaces as an
     * unchecked UndeclaredThrowableException wrapping the checked cause.
     */
    static byte[] hmacDigest(String crypto, byte[] seed, byte[] data) {
        try {
            Mac mac = Mac.getInstance(crypto);
            SecretKeySpec raw = new SecretKeySpec(seed, "RAW");
            mac.init(raw);
            return mac.doFinal(data);
        } catch (GeneralSecurityException gse) {
            throw new UndeclaredThrowableException(gse);
        }
    }

    /**
     * Bouncy Castle HMAC over SM3, giving a 32-byte MAC. doFinal reports how many bytes it wrote,
     * and that count is passed on with the buffer.
     */
    public static byte[] hmacSm3(byte[] key, byte[] msg) {
        HMac hmac = new HMac(new SM3Digest());
        KeyParameter hmacPar = new KeyParameter(key);
        hmac.init(hmacPar);
        hmac.update(msg, 0, msg.length);
        byte[] rst = new byte[hmac.getMacSize()];
        int len = hmac.doFinal(rst, 0);
        return SeedTable.copyPrefix(rst, 0, len);
    }

    // The "10" prefix keeps leading zero bytes; the first resulting byte is dropped again
    private static byte[] hexStr2Bytes(String str) {
        // Example: "00ff" becomes 0x1000ff, whose bytes 10 00 ff lose the first to give 00 ff. The
        // leading 0x10 is below 0x80, so toByteArray adds no sign byte, and an empty string gives
        // an empty array.
        byte[] ret = new BigInteger("10" + str, 16).toByteArray();
        byte[] tmp = new byte[ret.length - 1];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = ret[i + 1];
        }

        return tmp;
    }

    /**
     * Returns the number of cycleTime-second steps in smTime milliseconds as 16 upper-case hex
     * digits: 90000 ms at 30 s gives "0000000000000003". A cycleTime of 0 makes divide throw
     * ArithmeticException.
     */
    private static String encodeTimeCounter(long smTime, int cycleTime) {
        BigInteger mytime = new BigInteger("0" + smTime);
        BigInteger ttcycle = new BigInteger(String.valueOf(cycleTime * 1000));
        mytime = mytime.divide(ttcycle);
        String ret = mytime.toString(16).toUpperCase();
        while (ret.length() < 16) {
            ret = "0" + ret;
        }
        return ret;
    }

    /**
     * Two lower-case hex digits per byte, zero-filled, so {0x0A, 0xFF} gives "0aff".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            if ((bytes[i] & 0xFF) < 0x10) {
                md5str.append("0");
            }
            md5str.append(Long.toString(bytes[i] & 0xFF, 16));
        }

        return md5str.toString();
    }

    /**
     * ocraSuite must contain at least two colons, or the substring that reads the digit count
     * throws StringIndexOutOfBoundsException. The counter and timestamp are left-padded to 8
     * bytes, the question is right-padded to 128 bytes and the password is left-padded to 20
     * bytes, all as hex.
     */
    private static byte[] buildOcraData(String ocraSuite, String counter, String question, String password, String SessionInformation, String timeStamp, Map map) {

        String cryptoFunction = "";
        int codeDigits = 0;
        int ocraSuiteLength = (ocraSuite.getBytes()).length;
        int counterLength = 0;
        int questionLength = 0;
        int passwordLength = 0;
        int sessionInformationLength = 0;
        int timeStampLength = 0;

        // Each later match overwrites the earlier one, and no match leaves the name empty, which
        // makes Mac.getInstance fail.
        if (ocraSuite.toLowerCase().indexOf("sha1") > 1) {
            cryptoFunction = "HmacSHA1";
        }

        if (ocraSuite.toLowerCase().indexOf("sha256") > 1) {
            cryptoFunction = "HmacSHA256";
        }

        if (ocraSuite.toLowerCase().indexOf("sha512") > 1) {
            cryptoFunction = "HmacSHA512";
        }


        // Takes the text from the first colon up to the second and keeps what follows its last
        // hyphen, so ":HOTP-SHA1-6" gives "6". Integer.decode also accepts a 0x prefix.
        String tmp = ocraSuite.substring(ocraSuite.indexOf(":"), ocraSuite.indexOf(":", ocraSuite.indexOf(":") + 1));
        tmp = tmp.substring(tmp.lastIndexOf("-") + 1, tmp.length());
        codeDigits = Integer.decode(tmp).intValue();
        if (ocraSuite.toLowerCase().indexOf(":c") > 1) {
            while (counter.length() < 16) {
                counter = "0" + counter;
            }
            counterLength = 8;
        }

        if ((ocraSuite.toLowerCase().indexOf(":q") > 1) || (ocraSuite.toLowerCase().indexOf("-q") > 1)) {
            // The question is padded on the right, so "1234" reaches 256 hex digits as 1234
            // followed by 252 zeros.
            while (question.length() < 256) {
                question = question + "0";
            }
            questionLength = 128;
        }

        if ((ocraSuite.toLowerCase().indexOf(":p") > 1) || (ocraSuite.toLowerCase().indexOf("-p") > 1)) {
            while (password.length() < 40) {
                password = "0" + password;
            }
            passwordLength = 20;
        }

        if ((ocraSuite.toLowerCase().indexOf(":s") > 1) || (ocraSuite.toLowerCase().indexOf("-s", ocraSuite.indexOf(":", ocraSuite.indexOf(":") + 1)) > 1)) {
            // the suite's Snnn gives the field's length in bytes: S064, S128, S256 or S512
            sessionInformationLength = Integer.parseInt(ocraSuite.replaceAll(".*[:-][sS](\\d{3}).*", "$1"));
            // sessionInformationLength is in bytes, so the hex string is left-padded to twice that
            // many digits; S064 needs 128.
            while (SessionInformation.length() < sessionInformationLength * 2) {
                SessionInformation = "0" + SessionInformation;
            }
        }

        if ((ocraSuite.toLowerCase().indexOf(":t") > 1) || (ocraSuite.toLowerCase().indexOf("-t") > 1)) {
            while (timeStamp.length() < 16) {
                timeStamp = "0" + timeStamp;
            }
            timeStampLength = 8;
        }

        // Layout: the suite bytes, one zero separator, then the counter, question, password,
        // session and timestamp at running offsets. "OCRA-1:HOTP-SHA1-6:QN08" with only a question
        // gives 23 + 1 + 128 = 152 bytes.
        byte[] data = new byte[ocraSuiteLength + counterLength + questionLength + passwordLength + sessionInformationLength + timeStampLength + 1];
        byte[] ocraSuiteBytes = ocraSuite.getBytes();
        for (int i = 0; i < ocraSuiteBytes.length; i++) {
            data[i] = ocraSuiteBytes[i];
        }

        data[ocraSuiteBytes.length] = 0;
        byte[] tmpBytes;
        int i;


        if (counterLength > 0) {
            tmpBytes = hexStr2Bytes(counter);
            for (i = 0; i < tmpBytes.length; i++) {
                data[i + ocraSuiteLength + 1] = tmpBytes[i];
            }
        }

        if (question.length() > 0) {
            tmpBytes = hexStr2Bytes(question);
            for (i = 0; i < tmpBytes.length; i++) {
                data[i + ocraSuiteLength + 1 + counterLength] = tmpBytes[i];
            }
        }

        if (password.length() > 0) {
            tmpBytes = hexStr2Bytes(password);
            for (i = 0; i < tmpBytes.length; i++) {
                data[i + ocraSuiteLength + 1 + counterLength + questionLength] = tmpBytes[i];
            }
        }

        if (SessionInformation.length() > 0) {
            tmpBytes = hexStr2Bytes(SessionInformation);
            // Copies at most the declared session length, dropping any extra bytes of a longer
            // input.
            for (i = 0; (i < sessionInformationLength) && (i < tmpBytes.length); i++) {
                data[i + ocraSuiteLength + 1 + counterLength + questionLength + passwordLength] = tmpBytes[i];
            }
        }

        if (timeStamp.length() > 0) {
            tmpBytes = hexStr2Bytes(timeStamp);
            for (i = 0; (i < 8) && (i < tmpBytes.length); i++) {
                data[i + ocraSuiteLength + 1 + counterLength + questionLength + passwordLength + sessionInformationLength] = tmpBytes[i];
            }
        }

        // Reports the parsed values to the caller through its map, with the lengths as boxed
        // Integers and the hash name as a String.
        map.put("codeDigits", new Integer(codeDigits));
        map.put("crypto", cryptoFunction);
        map.put("ocraSuiteLength", new Integer(ocraSuiteLength));
        map.put("ocraSuiteLength", new Integer(ocraSuiteLength));
        map.put("counterLength", new Integer(counterLength));
        map.put("questionLength", new Integer(questionLength));
        map.put("passwordLength", new Integer(passwordLength));
        map.put("sessionInformationLength", new Integer(sessionInformationLength));
        map.put("timeStampLength", new Integer(timeStampLength));
        return data;
    }

    private static String truncateToDigits(String crypto, byte[] key, byte[] data, int codeDigits) {
        byte[] hash = hmacDigest(crypto, key, data);

        // dynamic truncation: the low nibble of the last byte selects a 4-byte window
        int offset = hash[hash.length - 1] & 0xF;

        // Masking the first byte with 0x7F keeps the 31-bit value non-negative. E.g. 0x50ef7f19 is
        // 1357872921, and with 6 digits the remainder 872921 is the code; smaller remainders are
        // zero-filled to codeDigits.
        int binary = ((hash[offset] & 0x7F) << 0x18 | (hash[offset + 1] & 0xFF) << 0x10 | (hash[offset + 2] & 0xFF) << 0x8 | (hash[offset + 3] & 0xFF));
        int otp = binary % powersOfTen[codeDigits];

        String result = Integer.toString(otp);


        while (result.length() < codeDigits) {
            result = "0" + result;
        }

        return result;
    }

    /**
     * fmauth chooses the path: 2 and 3 derive the code through KeyDerivation from the current time
     * step, 1 uses HMAC-SM3, and any other value uses the JCE HMAC named by the suite. e_seed is
     * read as hex on the HMAC paths but goes to OcraKeyUtil.decodeSeed for 2 and 3.
     */
    public static String generateOCRA(String ocraSuite, String e_seed, String counter, String question, String password, String SessionInformation, String timeStamp, int fmauth) {
        String cryptoFunction = "";
        int codeDigits = 0;
        int ocraSuiteLength = (ocraSuite.getBytes()).length;
        int counterLength = 0;
        int questionLength = 0;
        int passwordLength = 0;
        int sessionInformationLength = 0;
        int timeStampLength = 0;
        if (ocraSuite.toLowerCase().indexOf("sha1") > 1) {
            cryptoFunction = "HmacSHA1";

        }
        if (ocraSuite.toLowerCase().indexOf("sha256") > 1) {
            cryptoFunction = "HmacSHA256";

        }
        if (ocraSuite.toLowerCase().indexOf("sha512") > 1) {
            cryptoFunction = "HmacSHA512";

        }
        // Checked last, so it wins over any SHA name found earlier.
        if (ocraSuite.toLowerCase().indexOf("sm3") > 1) {
            cryptoFunction = "sm3";
        }
        String tmp = ocraSuite.substring(ocraSuite.indexOf(":"), ocraSuite.indexOf(":", ocraSuite.indexOf(":") + 1));
        tmp = tmp.substring(tmp.lastIndexOf("-") + 1, tmp.length());
        codeDigits = Integer.decode(tmp).intValue();
        if (ocraSuite.toLowerCase().indexOf(":c") > 1) {
            while (counter.length() < 16) {
                counter = "0" + counter;
            }
            counterLength = 8;
        }

        // Milliseconds since the epoch. fmauth 2 and 3 replace it with a step count, and the other
        // paths never read it.
        long smtime = new Date().getTime();
        if (fmauth == 2 || fmauth == 3) {
            // the time step in seconds is taken from the third suite part, e.g. "...T30S", "...T1M" or "...T1H"
            int cycletime = 0;
            String[] cyclestr = ocraSuite.split(":");
            if (cyclestr[2].indexOf("S") >= 0) {
                // The number runs from the seventh character of the third part to just before its
                // last character, so "QN08-T1M" gives 1 minute (60 seconds) and "QN08-T30S" gives
                // 30. The part must therefore have exactly six characters before the number.
                cycletime = Integer.parseInt(cyclestr[2].substring(6, cyclestr[2].length() - 1));
            } else if (cyclestr[2].indexOf("M") >= 0) {
                cycletime = Integer.parseInt(cyclestr[2].substring(6, cyclestr[2].length() - 1)) * 60;
            } else if (cyclestr[2].endsWith("H")) {
                cycletime = Integer.parseInt(cyclestr[2].substring(6, cyclestr[2].length() - 1)) * 3600;
            }
            System.out.println("dev++++++smTime:" + smtime + "cycletime: " + cycletime);
            // Converts milliseconds to whole time steps: 90000 ms at 30 s gives 3. If no unit
            // letter matched, cycletime is 0 and this division throws ArithmeticException.
            smtime = smtime / (cycletime * 1000);
        }

        if (fmauth == 2) {
            // Both derivation paths return here, so the padding and layout below apply only to
            // fmauth 1 and the JCE path.
            String sq = StringUtility.hexStr2Str(question);
            byte[] hs = OcraKeyUtil.decodeSeed(e_seed);
            String rsp = KeyDerivation.hashPassword(hs, smtime, 0, sq, codeDigits);
            return rsp;
        } else if (fmauth == 3) {
            String sq = StringUtility.hexStr2Str(question);
            byte[] hs = OcraKeyUtil.decodeSeed(e_seed);
            String rsp = KeyDerivation.encryptPassword(hs, smtime, 0, sq, codeDigits);
            return rsp;
        }

        byte[] data;

        if ((ocraSuite.toLowerCase().indexOf(":q") > 1) || (ocraSuite.toLowerCase().indexOf("-q") > 1)) {
            while (question.length() < 256) {
                question = question + "0";
            }
            questionLength = 128;
        }

        if ((ocraSuite.toLowerCase().indexOf(":p") > 1) || (ocraSuite.toLowerCase().indexOf("-p") > 1)) {
            while (password.length() < 40) {
                password = "0" + password;
            }
            passwordLength = 20;
        }

        if ((ocraSuite.toLowerCase().indexOf(":s") > 1) || (ocraSuite.toLowerCase().indexOf("-s", ocraSuite.indexOf(":", ocraSuite.indexOf(":") + 1)) > 1)) {
            // the suite's Snnn gives the field's length in bytes: S064, S128, S256 or S512
            sessionInformationLength = Integer.parseInt(ocraSuite.replaceAll(".*[:-][sS](\\d{3}).*", "$1"));
            while (SessionInformation.length() < sessionInformationLength * 2) {
                SessionInformation = "0" + SessionInformation;
            }
        }

        if ((ocraSuite.toLowerCase().indexOf(":t") > 1) || (ocraSuite.toLowerCase().indexOf("-t") > 1)) {
            while (timeStamp.length() < 16) {
                timeStamp = "0" + timeStamp;
            }
            timeStampLength = 8;
        }

        // Same layout as buildOcraData: the suite, a zero byte, then each enabled field at its
        // running offset.
        data = new byte[ocraSuiteLength + counterLength + questionLength + passwordLength + sessionInformationLength + timeStampLength + 1];
        byte[] ocraSuiteBytes = ocraSuite.getBytes();
        for (int i = 0; i < ocraSuiteBytes.length; i++) {
            data[i] = ocraSuiteBytes[i];
        }

        data[ocraSuiteBytes.length] = 0;
        byte[] tmpBytes;
        int i;


        if (counterLength > 0) {
            tmpBytes = hexStr2Bytes(counter);
            for (i = 0; i < tmpBytes.length; i++) {
                data[i + ocraSuiteLength + 1] = tmpBytes[i];
            }
        }

        if (question.length() > 0) {
            tmpBytes = hexStr2Bytes(question);
            for (i = 0; i < tmpBytes.length; i++) {
                data[i + ocraSuiteLength + 1 + counterLength] = tmpBytes[i];
            }
        }

        if (password.length() > 0) {
            tmpBytes = hexStr2Bytes(password);
            for (i = 0; i < tmpBytes.length; i++) {
                data[i + ocraSuiteLength + 1 + counterLength + questionLength] = tmpBytes[i];
            }
        }

        if (SessionInformation.length() > 0) {
            tmpBytes = hexStr2Bytes(SessionInformation);
            for (i = 0; (i < sessionInformationLength) && (i < tmpBytes.length); i++) {
                data[i + ocraSuiteLength + 1 + counterLength + questionLength + passwordLength] = tmpBytes[i];
            }
        }

        // Here copying depends on the suite enabling a timestamp rather than on timeStamp being
        // non-empty.
        if (timeStampLength > 0) {
            tmpBytes = hexStr2Bytes(timeStamp);
            for (i = 0; (i < 8) && (i < tmpBytes.length); i++) {
                data[i + ocraSuiteLength + 1 + counterLength + questionLength + passwordLength + sessionInformationLength] = tmpBytes[i];
            }
        }

        int otp = 0;
        i = 0;
        // The seed arrives as hex, so "3132" gives the two key bytes 0x31 and 0x32.
        byte[] key = hexStr2Bytes(e_seed);
        if (fmauth == 1) {
            byte[] hs = hmacSm3(key, data);
            // SM3 MACs are 32 bytes, so an offset of at most 15 plus 3 stays in range.
            int offset = hs[hs.length - 1] & 0xF;
            int binary = ((hs[offset] & 0x7F) << 0x18 | (hs[offset + 1] & 0xFF) << 0x10 | (hs[offset + 2] & 0xFF) << 0x8 | (hs[offset + 3] & 0xFF));
            otp = binary % powersOfTen[codeDigits];

            String result = Integer.toString(otp);
            while (result.length() < codeDigits) {
                result = "0" + result;
            }
            return result;
        } else {
            // A 20-byte SHA-1 MAC also leaves room for offset 15 plus 3; the code is cut from the
            // MAC as in truncateToDigits.
            byte[] hash = hmacDigest(cryptoFunction, key, data);
            int offset = hash[hash.length - 1] & 0xF;
            int binary = ((hash[offset] & 0x7F) << 0x18 | (hash[offset + 1] & 0xFF) << 0x10 | (hash[offset + 2] & 0xFF) << 0x8 | (hash[offset + 3] & 0xFF));
            otp = binary % powersOfTen[codeDigits];

            String result = Integer.toString(otp);
            while (result.length() < codeDigits) {
                result = "0" + result;
            }
            return result;
        }


    }

}
