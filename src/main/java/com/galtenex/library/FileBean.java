/*
 * Holds two JSON texts and a raw map of extra attributes, with plain getters and setters and a
 * toString that prints all three values.
 */
package com.galtenex.library;

import java.util.Map;

public class FileBean {

	private String tokenJSONString;
	private String styleJSONString;
	/**
	 * Raw Map, so keys and values are unchecked; the setter stores whatever reference the caller
	 * passes.
	 */
	private Map customAttributes;

	public Map getCustomAttributes() {
		return customAttributes;
	}

	public String getStyleJSONString() {
		return styleJSONString;
	}

	public String getTokenJSONString() {
		return tokenJSONString;
	}

	public void setCustomAttributes(Map customAttributes) {
		this.customAttributes = customAttributes;
	}

	public void setStyleJSONString(String styleJSONString) {
		this.styleJSONString = styleJSONString;
	}

	public void setTokenJSONString(String tokenJSONString) {
		this.tokenJSONString = tokenJSONString;
	}

	@Override
	public String toString() {
		return "FileBean [tokenJSONString=" + tokenJSONString + ", styleJSONString=" + styleJSONString + ", customAttributes=" + customAttributes
				+ "]";
	}

}
