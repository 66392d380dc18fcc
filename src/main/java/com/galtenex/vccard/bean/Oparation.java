/*
 * Mutable holder for an OCRA suite, seed and serial, a TOTP serial, a uli value and an httpres
 * value, filled either all at once by the six-argument constructor or one by one through the
 * setters.
 */
package com.galtenex.vccard.bean;

public class Oparation {
	/**
	 * These five fields start as empty strings while httpres starts as null, so code reading a
	 * default instance cannot treat all six alike.
	 */
	protected String ocrasuite = "";
	protected String ocraseed = "";
	protected String ocrasn = "";
	protected String totpsn = "";
	protected String uli = "";
	protected String httpres;

	public Oparation() {
	}

	/**
	 * Stores each argument as given, nulls included, replacing the empty-string defaults.
	 */
	public Oparation(String ocrasuite, String ocraseed, String ocrasn,
			String totpsn, String uli, String httpres) {
		this.ocrasuite = ocrasuite;
		this.ocraseed = ocraseed;
		this.ocrasn = ocrasn;
		this.totpsn = totpsn;
		this.uli = uli;
		this.httpres = httpres;
	}

	public String getHttpres() {
		return httpres;
	}

	public String getOcraseed() {
		return ocraseed;
	}

	public String getOcrasn() {
		return ocrasn;
	}

	public String getOcrasuite() {
		return ocrasuite;
	}

	public String getTotpsn() {
		return totpsn;
	}

	public String getUli() {
		return uli;
	}

	public void setHttpres(String httpres) {
		this.httpres = httpres;
	}

	public void setOcraseed(String ocraseed) {
		this.ocraseed = ocraseed;
	}

	public void setOcrasn(String ocrasn) {
		this.ocrasn = ocrasn;
	}

	public void setOcrasuite(String ocrasuite) {
		this.ocrasuite = ocrasuite;
	}

	public void setTotpsn(String totpsn) {
		this.totpsn = totpsn;
	}

	public void setUli(String uli) {
		this.uli = uli;
	}
}
