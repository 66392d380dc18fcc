/*
 * Parses a token provisioning string of the form prefix:path:serial?key=value&... into a card
 * description, or builds one directly from its six core values. The constructor first splits the
 * part before '?' on ':' to get the title and serial. It then walks the query through getKeyValue,
 * storing known keys in fields and every other key in otherInfoMap. Only after that loop does it
 * derive ocrasuite, x, length, expired and type from the map, so query keys may come in any order.
 * A null input, or one without '?', leaves every field at its initial value.
 */
package com.galtenex.plus.model.bean;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DBSInfoBean {
	private String mTitle = "";
	private String msecret = "";
	private String msecret2 = "";
	private String mversion = "";
	private String muserid = "";
	private String mSn = "";
	private String expired = null;
	private String algorithm = "";
	private String otpAlg = "";
	private String ocrasuite;
	private String x;
	private String length;
	private String type;

	public String getOtpAlg() {
		return otpAlg;
	}

	public void setOtpAlg(String otpAlg) {
		this.otpAlg = otpAlg;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	/**
	 * The first placeholder takes the length value and the second takes the x value.
	 */
	private static String ocrasuiteFromat = "OCRA-1:HOTP-SHA1-%s:QA64-T%sS";

	/**
	 * Created lazily on the first unrecognised query key, so it stays null when every key is
	 * known; the derivation steps below test for null before reading it.
	 */
	private Map<String, String> otherInfoMap = null;

	@Override
	public String toString() {
		return "DBSInfo [mTitle=" + mTitle + ", msecret=" + msecret + ", msecret2=" + msecret2 + ", mversion=" + mversion + ", muserid=" + muserid + ", mSn=" + mSn
				+ ", expired=" + expired + ", ocrasuite=" + ocrasuite + ", x=" + x + ", length=" + length + ", type=" + type + ", otherInfoMap=" + otherInfoMap + "]";
	}

	/**
	 * Throws when a query part has no '=', and can throw from URLDecoder when the issuer value
	 * holds a malformed escape.
	 */
	public DBSInfoBean(String urlPath) throws Exception {

		if (urlPath != null && urlPath.contains("?")) {

			// Only the first two '?'-separated pieces are used: 'a:/Bank:S1?secret=k' gives the
			// path a:/Bank:S1 and the query secret=k. A trailing '?' leaves a single piece, so the
			// query step is skipped.
			String[] urlParam = urlPath.split("\\?");
			if (urlParam[0] != null && urlParam[0].contains(":")) {
				String temp = urlParam[0];
				String[] sn_array = temp.split(":");
				// With three or more parts, as in a:/Bank:S1 giving a, /Bank and S1, the title is
				// the text after the last '/' in the second part (Bank) and the serial is the
				// third part (S1).
				if (sn_array.length > 2) {
					mTitle = sn_array[1].substring(sn_array[1].lastIndexOf("/") == -1 ? 0 : sn_array[1].lastIndexOf("/") + 1);
					mSn = sn_array[2];
				} else if (sn_array.length < 1) {
					throw new Exception("format is error");
				} else {
					// With exactly two parts, as in a:Bank, there is no separate serial, so the
					// title doubles as mSn.
					mTitle = sn_array[1].substring(sn_array[1].lastIndexOf("/") == -1 ? 0 : sn_array[1].lastIndexOf("/") + 1);
					mSn = mTitle;
				}
			}

			if (urlParam.length > 1) {

				// Lets '|' act as an alternative pair separator, so secret=k|x=30 splits the same
				// way as secret=k&x=30.
				urlParam[1] = urlParam[1].replace("|", "&");

				String[] cardInfo = urlParam[1].split("\\&");
				for (int i = 0; i < cardInfo.length; i++) {

					// A pair without '=' throws here and aborts construction; a key that appears
					// twice overwrites its earlier value.
					String[] tempString = getKeyValue(cardInfo[i]);
					if ("secret".equals(tempString[0])) {
						msecret = tempString[1];
					} else if ("secret2".equals(tempString[0])) {
						msecret2 = tempString[1];
					} else if ("issuer".equals(tempString[0])) {
						// An issuer key replaces the title taken from the path.
						mTitle = tempString[1];
						if (mTitle != null && !"".equals(mTitle)) {
							mTitle = URLDecoder.decode(mTitle, "UTF-8");
						}

					} else if ("version".equals(tempString[0])) {
						mversion = tempString[1];
						if (mversion != null && !"".equals(mversion)) {
							mversion = tempString[1];
						}
					} else if ("userid".equals(tempString[0])) {
						muserid = tempString[1];
						if (muserid != null && !"".equals(muserid)) {
							muserid = tempString[1];
						}

					} else if ("algorithm".equals(tempString[0])) {
						algorithm = tempString[1];
						if (algorithm != null && !"".equals(algorithm)) {
							algorithm = tempString[1];
						}
					} else if ("otpAlg".equals(tempString[0])) {
						otpAlg = tempString[1];
						if (otpAlg != null && !"".equals(otpAlg)) {
							otpAlg = tempString[1];
						}
					} else {
						if (otherInfoMap == null) {
							otherInfoMap = new HashMap<String, String>();
						}
						// Unrecognised pairs are kept as the key and its first value, so a=b=c
						// stores only a and b.
						String[] tempString1 = getKeyValue(cardInfo[i]);
						if (tempString1.length > 1) {
							otherInfoMap.put(tempString1[0], tempString1[1]);
						} else {
							otherInfoMap.put(tempString1[0], "");
						}
					}
				}
			}
			// Runs only when an x key was seen; otherwise ocrasuite stays null. With x=30 and
			// length=6 the suite becomes OCRA-1:HOTP-SHA1-6:QA64-T30S, and the length value is
			// recorded as well.
			if (ocrasuite == null && otherInfoMap != null && otherInfoMap.containsKey("x")) {
				String xTmp = otherInfoMap.get("x");
				if (xTmp == null) {
					this.x = xTmp;
					ocrasuite = "OCRA-1:HOTP-SHA1-6:QA64-T20S";
				} else {
					this.x = xTmp;
					String lengthTmp = otherInfoMap.get("length");
					ocrasuite = String.format(ocrasuiteFromat, lengthTmp, x);
					length = lengthTmp;
				}

				// algorithm was filled by the loop above; the value sm swaps the hash name, giving
				// OCRA-1:HOTP-SM3-6:QA64-T30S in the same example.
				if ("sm".equals(algorithm)) {
					ocrasuite = ocrasuite.replace("SHA1", "SM3");
				}
			}
			// expired stays null when the query has no expired key; otherwise it keeps the given
			// text unchanged.
			if (expired == null && otherInfoMap != null && otherInfoMap.containsKey("expired")) {
				expired = otherInfoMap.get("expired");
				if (expired == null) {
					// no expiry given: expire 100 years from now
					Calendar alendar = Calendar.getInstance();
					alendar.set(Calendar.YEAR, alendar.get(Calendar.YEAR) + 100);
					expired = "" + alendar.getTimeInMillis();
				}
			}

			if (type == null && otherInfoMap != null && otherInfoMap.containsKey("type")) {
				type = otherInfoMap.get("type");
			}
		}
	}

	/**
	 * Leaves ocrasuite, x, length, type, expired and otherInfoMap null and the two algorithm
	 * fields empty, since none of them is passed in.
	 */
	public DBSInfoBean(String title, String secret, String secret2, String version, String userid, String sn) {
		this.mTitle = title;
		this.msecret = secret;
		this.msecret2 = secret2;
		this.mversion = version;
		this.muserid = userid;
		this.mSn = sn;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getmSn() {
		return mSn;
	}

	public void setmSn(String mSn) {
		this.mSn = mSn;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmSecret() {
		return msecret;
	}

	public void setmSecret(String msecret) {
		this.msecret = msecret;
	}

	public String getmSecret2() {
		return msecret2;
	}

	public void setmSecret2(String msecret2) {
		this.msecret2 = msecret2;
	}

	public String getmVersion() {
		return mversion;
	}

	public void setmVersion(String mversion) {
		this.mversion = mversion;
	}

	public String getUserid() {
		return muserid;
	}

	public void setmUserid(String muserid) {
		this.muserid = muserid;
	}

	/**
	 * Returns the field itself, so changes made through the returned map are seen by this bean.
	 */
	public Map getOtherInfoMap() {
		return otherInfoMap;
	}

	public void setOtherInfoMap(Map otherInfoMap) {
		this.otherInfoMap = otherInfoMap;
	}

	/**
	 * Throws when '=' is absent. "a=" yields {"a", ""}, and "a=b=c" yields three parts.
	 */
	public String[] getKeyValue(String key) throws Exception {
		if (!key.contains("=")) {
			throw new Exception("formate is error");
		}
		// The -1 limit keeps trailing empty strings, which is why callers can read index 1 without
		// checking the array length.
		return key.split("=", -1);
	}

	public String getExpired() {
		return expired;
	}

	public String getOcrasuite() {
		return ocrasuite;
	}
}
