/*
 * Pairs a Properties object with a raw URL parameter string and offers version helpers over them.
 * isHaveVersion and getVesrionString treat both a missing Properties object and a missing version
 * key as no version. getVersionValue turns a dotted version into a double so versions can be
 * compared.
 */
package com.galtenex.plus.model.bean;

import java.util.Properties;

public class UrlInfoBean {

	private Properties porp;
	private String urlParam;

	@Override
	public String toString() {
		return "UrlInfo [porp=" + porp + ", urlParam=" + urlParam + "]";
	}

	public boolean isHaveVersion() {
		if (porp == null) {
			return false;
		} else {
			return porp.containsKey("version");
		}
	}

	public String getVesrionString() {
		// Returns an empty string, not null, when there is no version.
		return isHaveVersion() ? porp.getProperty("version") : "";
	}

	// "a.b.c" -> a + b * 0.01 + c * 0.0001
	public static double getVersionValue(String value) {
		// For example, "2.3.15" gives 2 + 0.03 + 0.0015 = 2.0315. Parts after the third are parsed
		// but ignored, and a non-numeric part throws NumberFormatException. The ordering holds
		// only while the second and third parts stay below 100.
		String[] input = value.split("\\.");
		Double result = 0.0;
		for (int i = 0; i < input.length; i++) {
			Integer temp = Integer.parseInt(input[i]);
			switch (i) {
				case 0:
					result += temp;
					break;
				case 1:

					result += temp * 0.01;
					break;
				case 2:

					result += temp * 0.0001;
					break;
				default:
					break;
			}

		}

		return result;
	}

	public Properties getPorp() {
		return porp;
	}

	public void setPorp(Properties porp) {
		this.porp = porp;
	}

	public String getUrlParam() {
		return urlParam;
	}

	public void setUrlParam(String urlParam) {
		this.urlParam = urlParam;
	}

}
