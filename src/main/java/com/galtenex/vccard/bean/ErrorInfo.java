/*
 * Carries an error message, the name of the method it came from and a numeric code, and renders
 * them as one line of text.
 */
package com.galtenex.vccard.bean;

public class ErrorInfo {
	private String errorInfo;
	private String method;
	private int code;

	public ErrorInfo() {

	}

	public ErrorInfo(final String errorInfo, final String method, final int code) {
		this.errorInfo = errorInfo;
		this.method = method;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getMethod() {
		return method;
	}

	public void setCode(final int code) {
		this.code = code;
	}

	public void setErrorInfo(final String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setMethod(final String method) {
		this.method = method;
	}

	@Override
	public String toString() {
		String str = null;
		// Maps the code to a label: 100001 to 100008 each have one, and any other value falls to
		// OTHER_ERROR, the same label as 100007; for example code 42 prints as code=OTHER_ERROR.
		switch (code) {
		case 100001:
			str = "PARAMETER_NULL_ERROR";
			break;
		case 100002:
			str = "DECRYPT_ERROR";
			break;
		case 100003:
			str = "ENCRYPT_ERROR";
			break;
		case 100004:
			str = "OTP_GENERATION_ERROR";
			break;
		case 100005:
			str = "IO_ERROR";
			break;
		case 100006:
			str = "SD_ERROR";
			break;
		case 100007:
			str = "OTHER_ERROR";
			break;
		case 100008:
			str = "NET_ERROR";
			break;
		default:
			str = "OTHER_ERROR";
			break;
		}
		// Only the label is printed, not the number, so 100007 and an unknown code produce
		// identical text.
		return "ErrorInfo [errorInfo=" + errorInfo + ", method=" + method
				+ ", code=" + str + "]";
	}
}
