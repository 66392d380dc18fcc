/*
 * Adds four extra string fields to the card data; unlike the inherited fields, which start as
 * null, these start as empty strings, and Utility.setCardInfoTC is the helper that fills them.
 */
package com.galtenex.vccard.bean;

public class CardInfoTC extends CardInfo {
	private String traurl = "";
	private String tempsessionid = "";
	private String traotp = "";
	private String trainfo = "";

	public CardInfoTC() {
	}

	public String getTempsessionid() {
		return tempsessionid;
	}

	public String getTrainfo() {
		return trainfo;
	}

	public String getTraotp() {
		return traotp;
	}

	public String getTraurl() {
		return traurl;
	}

	public void setTempsessionid(String tempsessionid) {
		this.tempsessionid = tempsessionid;
	}

	public void setTrainfo(String trainfo) {
		this.trainfo = trainfo;
	}

	public void setTraotp(String traotp) {
		this.traotp = traotp;
	}

	public void setTraurl(String traurl) {
		this.traurl = traurl;
	}

}
