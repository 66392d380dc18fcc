/*
 * Groups a FileBean token with its TokenCardInfoBean details, a title and a boolean flag, through
 * plain accessors only.
 */
package com.galtenex.plus.model.bean;

public class SeedInfoBean {
	/**
	 * Defaults to false; the accessor pair isKpiCard/setKpiCard exposes it as the bean property
	 * kpiCard.
	 */
	private boolean isKpiCard;
	private FileBean token;
	private TokenCardInfoBean tokenCardInfo;
	private String title;

	public boolean isKpiCard() {
		return isKpiCard;
	}

	public void setKpiCard(boolean isKpiCard) {
		this.isKpiCard = isKpiCard;
	}

	public TokenCardInfoBean getTokenCardInfo() {
		return tokenCardInfo;
	}

	public void setTokenCardInfo(TokenCardInfoBean tokenCardInfo) {
		this.tokenCardInfo = tokenCardInfo;
	}

	public FileBean getToken() {
		return token;
	}

	public void setToken(FileBean token) {
		this.token = token;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
