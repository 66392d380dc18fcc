package com.galtenex.plus.model.bean;

/**
 * Plain holder for one token card's data. Every value except id is kept as text and nothing here
 * sets a default. Callers must parse numbers themselves and allow for null.
 */
public class TokenCardInfoBean {
	private String udid;
	private String phoneType;
	private String title;
	private String SN;
	private String TOTP;
	/**
	 * id reads 0 until setId is called, and setId accepts any value.
	 */
	private int id = 0;
	private String username;
	private String userid;
	/**
	 * OCRA and ocra_suite are separate fields; setting one leaves the other unchanged.
	 */
	private String OCRA;
	private String start;
	private String end;
	private String cert;
	/**
	 * Interval and length stay strings, so a non-numeric value only fails where a caller parses
	 * it.
	 */
	private String totp_time_interval;
	private String totp_otp_length;
	private String function;
	private String otpAlg;
	/**
	 * otpAlg and algorithm are independent strings, and nothing here checks their values.
	 */
	private String algorithm;
	private String ocra_suite;

	/**
	 * mult is text here while DealBean keeps an int mult, so moving it between the two needs a
	 * parse.
	 */
	private String mult;
	private String jailbreak;
	private String ip;
	private String uuid;
	private String activeUrl;
	private String pushid;
	private String pushAppKey;
	private String sPort;
	private String tokenServer;
	private String photoFrom;
	private String keyIter;
	/**
	 * certBody is held apart from cert, and neither is checked or parsed here.
	 */
	private String certBody;

	/**
	 * @return the certBody
	 */
	public String getCertBody() {
		return certBody;
	}

	/**
	 * @param certBody
	 *            the certBody to set
	 */
	public void setCertBody(String certBody) {
		this.certBody = certBody;
	}

	/**
	 * @return the keyIter
	 */
	public String getKeyIter() {
		return keyIter;
	}

	/**
	 * @param keyIter
	 *            the keyIter to set
	 */
	public void setKeyIter(String keyIter) {
		this.keyIter = keyIter;
	}

	/**
	 * @return the photoFrom
	 */
	public String getPhotoFrom() {
		return photoFrom;
	}

	/**
	 * @param photoFrom
	 *            the photoFrom to set
	 */
	public void setPhotoFrom(String photoFrom) {
		this.photoFrom = photoFrom;
	}

	/**
	 * @return the tokenServer
	 */
	public String getTokenServer() {
		return tokenServer;
	}

	/**
	 * @param tokenServer
	 *            the tokenServer to set
	 */
	public void setTokenServer(String tokenServer) {
		this.tokenServer = tokenServer;
	}

	/**
	 * @return the pushid
	 */
	public String getPushid() {
		return pushid;
	}

	/**
	 * @param pushid
	 *            the pushid to set
	 */
	public void setPushid(String pushid) {
		this.pushid = pushid;
	}

	/**
	 * @return the activeUrl
	 */
	public String getActiveUrl() {
		return activeUrl;
	}

	/**
	 * @param activeUrl
	 *            the activeUrl to set
	 */
	public void setActiveUrl(String activeUrl) {
		this.activeUrl = activeUrl;
	}

	/**
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * @param algorithm
	 *            the algorithm to set
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the oCRA
	 */
	public String getOCRA() {
		return OCRA;
	}

	/**
	 * @param oCRA
	 *            the oCRA to set
	 */
	public void setOCRA(String oCRA) {
		OCRA = oCRA;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the userid
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param userid
	 *            the userid to set
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * @return the sN
	 */
	public String getSN() {
		return SN;
	}

	/**
	 * @param sN
	 *            the sN to set
	 */
	public void setSN(String sN) {
		SN = sN;
	}

	/**
	 * @return the tOTP
	 */
	public String getTOTP() {
		return TOTP;
	}

	/**
	 * @param tOTP
	 *            the tOTP to set
	 */
	public void setTOTP(String tOTP) {
		TOTP = tOTP;
	}

	/**
	 * @return the udid
	 */
	public String getUdid() {
		return udid;
	}

	/**
	 * @param udid
	 *            the udid to set
	 */
	public void setUdid(String udid) {
		this.udid = udid;
	}

	/**
	 * @return the totp_time_interval
	 */
	public String getTotp_time_interval() {
		return totp_time_interval;
	}

	/**
	 * @param totp_time_interval
	 *            the totp_time_interval to set
	 */
	public void setTotp_time_interval(String totp_time_interval) {
		this.totp_time_interval = totp_time_interval;
	}

	/**
	 * @return the totp_otp_length
	 */
	public String getTotp_otp_length() {
		return totp_otp_length;
	}

	/**
	 * @param totp_otp_length
	 *            the totp_otp_length to set
	 */
	public void setTotp_otp_length(String totp_otp_length) {
		this.totp_otp_length = totp_otp_length;
	}

	/**
	 * @return the function
	 */
	public String getFunction() {
		return function;
	}

	/**
	 * @param function
	 *            the function to set
	 */
	public void setFunction(String function) {
		this.function = function;
	}

	/**
	 * @return the phoneType
	 */
	public String getPhoneType() {
		return phoneType;
	}

	/**
	 * @param phoneType
	 *            the phoneType to set
	 */
	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	/**
	 * @return the ocra_suite
	 */
	public String getOcra_suite() {
		return ocra_suite;
	}

	/**
	 * @param ocra_suite
	 *            the ocra_suite to set
	 */
	public void setOcra_suite(String ocra_suite) {
		this.ocra_suite = ocra_suite;
	}

	/**
	 * @return the start
	 */
	public String getStart() {
		return start;
	}

	/**
	 * @param start
	 *            the start to set
	 */
	public void setStart(String start) {
		this.start = start;
	}

	/**
	 * @return the end
	 */
	public String getEnd() {
		return end;
	}

	/**
	 * @param end
	 *            the end to set
	 */
	public void setEnd(String end) {
		this.end = end;
	}

	/**
	 * @return the cert
	 */
	public String getCert() {
		return cert;
	}

	/**
	 * @param cert
	 *            the cert to set
	 */
	public void setCert(String cert) {
		this.cert = cert;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the mult
	 */
	public String getMult() {
		return mult;
	}

	/**
	 * @param mult
	 *            the mult to set
	 */
	public void setMult(String mult) {
		this.mult = mult;
	}

	/**
	 * @return the jailbreak
	 */
	public String getJailbreak() {
		return jailbreak;
	}

	/**
	 * @param jailbreak
	 *            the jailbreak to set
	 */
	public void setJailbreak(String jailbreak) {
		this.jailbreak = jailbreak;
	}

	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @param ip
	 *            the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * @return the uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid
	 *            the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return the pushAppKey
	 */
	public String getPushAppKey() {
		return pushAppKey;
	}

	/**
	 * @param pushAppKey
	 *            the pushAppKey to set
	 */
	public void setPushAppKey(String pushAppKey) {
		this.pushAppKey = pushAppKey;
	}

	/**
	 * @return the sPort
	 */
	public String getsPort() {
		return sPort;
	}

	/**
	 * @param sPort
	 *            the sPort to set
	 */
	public void setsPort(String sPort) {
		this.sPort = sPort;
	}

	/**
	 * @return the otpAlg
	 */
	public String getOtpAlg() {
		return otpAlg;
	}

	/**
	 * @param otpAlg
	 *            the otpAlg to set
	 */
	public void setOtpAlg(String otpAlg) {
		this.otpAlg = otpAlg;
	}

}
