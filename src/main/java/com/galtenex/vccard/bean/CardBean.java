/*
 * Plain mutable holder for one card's data: an int id plus fifteen string fields, each read and
 * written only through its own getter and setter, with no validation, copying or logic in between.
 * Every field except id starts as null until it is set.
 */
package com.galtenex.vccard.bean;

public class CardBean {

	private String phoneType;
	/**
	 * Starts at 0 because it is the only primitive field, so a bean whose id was never set reads
	 * back as 0 rather than null.
	 */
	private int id =0;
	private String OCRA;
	private String TOTP;
	private String cert;
	private String function;
	private String sn;
	private String start;
	private String end;
	private String udid;
	private String ocra_suite;
	private String title;
	private String userid;
	/**
	 * The OTP length and time interval are kept as strings like every other field, so a caller
	 * needing them as numbers must parse them and handle null or non-numeric text itself.
	 */
	private String totp_otp_length;
	private String totp_time_interval;
	private String username;

	public String getCert() {
		return cert;
	}

	public String getEnd() {
		return end;
	}

	public String getFunction() {
		return function;
	}

	public int getId() {
		return id;
	}

	public String getOCRA() {
		return OCRA;
	}

	/**
	 * Accessor names copy the field names exactly, underscores and the upper-case OCRA and TOTP
	 * included, so renaming a field means renaming its getter and setter too.
	 */
	public String getOcra_suite() {
		return ocra_suite;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public String getSn() {
		return sn;
	}

	public String getStart() {
		return start;
	}

	public String getTOTP() {
		return TOTP;
	}

	public String getTitle() {
		return title;
	}

	public String getTotp_otp_length() {
		return totp_otp_length;
	}

	public String getTotp_time_interval() {
		return totp_time_interval;
	}

	public String getUdid() {
		return udid;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public void setCert(final String cert) {
		this.cert = cert;
	}

	public void setEnd(final String end) {
		this.end = end;
	}

	public void setFunction(final String function) {
		this.function = function;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setOCRA(final String OCRA) {
		this.OCRA = OCRA;
	}

	public void setOcra_suite(final String ocra_suite) {
		this.ocra_suite = ocra_suite;
	}

	public void setPhoneType(final String phoneType) {
		this.phoneType = phoneType;
	}

	public void setSn(final String sn) {
		this.sn = sn;
	}

	public void setStart(final String start) {
		this.start = start;
	}

	public void setTOTP(final String TOTP) {
		this.TOTP = TOTP;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setTotp_otp_length(final String totp_otp_length) {
		this.totp_otp_length = totp_otp_length;
	}

	public void setTotp_time_interval(final String totp_time_interval) {
		this.totp_time_interval = totp_time_interval;
	}

	public void setUdid(final String udid) {
		this.udid = udid;
	}

	public void setUserid(final String userid) {
		this.userid = userid;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

}
