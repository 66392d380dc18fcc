/*
 * Holds seven text fields, each stored by its setter as given with no check, so a field left unset
 * stays null.
 */
package com.galtenex.plus.model.bean;

/**
 * The result fields read from a scanned URL's parameters (UrlHandleUtils.getUrlInfo).
 */
public class URLResultInfoBean {
	private String code;
	private String message;
	private String o;
	private String status;
	private String m;
	private String s;
	/**
	 * Stored as plain text; nothing here limits it to a fixed set of kinds.
	 */
	private String type;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setO(String o) {
		this.o = o;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setM(String m) {
		this.m = m;
	}

	public void setS(String s) {
		this.s = s;
	}

	public void setType(String type) {
		this.type = type;
	}
}
