/*
 * Mutable holder for an OCRA suite, seed and serial plus a TOTP serial, all starting as null;
 * fields are protected so the subclass can use them, and Utility.setCardInfo fills them from
 * CharSequence values.
 */
package com.galtenex.vccard.bean;

public class CardInfo {
	protected String ocraseed;
	protected String ocrasn;
	protected String ocrasuite;
	protected String totpsn;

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

	public void setOcraseed(String string) {
		ocraseed = string;
	}

	public void setOcrasn(String string) {
		ocrasn = string;
	}

	public void setOcrasuite(String string) {
		ocrasuite = string;
	}

	public void setTotpsn(String string) {
		totpsn = string;
	}

}
