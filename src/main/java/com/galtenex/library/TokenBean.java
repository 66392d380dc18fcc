/*
 * Carries one token's settings as strings only: serial, type, seeds for two schemes, counter,
 * server time, drift, interval, suite and OTP length. The no-argument constructor keeps the field
 * defaults. The full constructor replaces every field, and each setter changes one field. Nothing
 * is parsed or checked.
 */
package com.galtenex.library;

public class TokenBean {
	private String tokenSN = "";
	private String tokenType = "";
	private String counter = "";
	private String serverTime = "";
	/**
	 * The defaults "0" and "30" apply only to objects built with the no-argument constructor;
	 * every other field starts as an empty string rather than null.
	 */
	private String timeDrift = "0";
	private String timeInterval = "30";
	private String OCRATokenSuite = "";
	private String OCRATokenSN = "";
	private String OCRATokenSeed = "";
	private String TOTPTokenSeed = "";
	private String OTPLength = "";

	public TokenBean() {
	}

	/**
	 * Parameter order differs from field order: the TOTP seed comes second and the OTP length
	 * fourth, so callers passing positional strings must follow this signature. Null arguments are
	 * stored as null and replace the defaults.
	 */
	public TokenBean(String tokenSN, String TOTPTokenSeed, String tokenType, String OTPLength, String counter, String serverTime, String timeDrift,
			String timeInterval, String OCRATokenSuite, String OCRATokenSN, String OCRATokenSeed) {
		this.tokenSN = tokenSN;
		this.tokenType = tokenType;
		this.counter = counter;
		this.serverTime = serverTime;
		this.timeDrift = timeDrift;
		this.timeInterval = timeInterval;
		this.OCRATokenSuite = OCRATokenSuite;
		this.OCRATokenSN = OCRATokenSN;
		this.OCRATokenSeed = OCRATokenSeed;
		this.TOTPTokenSeed = TOTPTokenSeed;
		this.OTPLength = OTPLength;
	}

	public String getCounter() {
		return counter;
	}

	public String getOCRATokenSN() {
		return OCRATokenSN;
	}

	public String getOCRATokenSeed() {
		return OCRATokenSeed;
	}

	public String getOCRATokenSuite() {
		return OCRATokenSuite;
	}

	public String getOTPLength() {
		return OTPLength;
	}

	public String getServerTime() {
		return serverTime;
	}

	public String getTOTPTokenSeed() {
		return TOTPTokenSeed;
	}

	public String getTimeDrift() {
		return timeDrift;
	}

	public String getTimeInterval() {
		return timeInterval;
	}

	public String getTokenSN() {
		return tokenSN;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}

	public void setOCRATokenSN(String oCRATokenSN) {
		OCRATokenSN = oCRATokenSN;
	}

	public void setOCRATokenSeed(String oCRATokenSeed) {
		OCRATokenSeed = oCRATokenSeed;
	}

	public void setOCRATokenSuite(String oCRATokenSuite) {
		OCRATokenSuite = oCRATokenSuite;
	}

	public void setOTPLength(String oTPLength) {
		OTPLength = oTPLength;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public void setTOTPTokenSeed(String tOTPTokenSeed) {
		TOTPTokenSeed = tOTPTokenSeed;
	}

	public void setTimeDrift(String timeDrift) {
		this.timeDrift = timeDrift;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}

	public void setTokenSN(String tokenSN) {
		this.tokenSN = tokenSN;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

}
