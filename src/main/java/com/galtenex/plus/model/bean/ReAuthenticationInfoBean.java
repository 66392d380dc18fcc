/*
 * Holds a re-authentication result: a numeric response code, a message, an authentication type
 * string and four Boolean flags named for pin, face, finger and voice, exposed through accessors
 * only.
 */
package com.galtenex.plus.model.bean;

public class ReAuthenticationInfoBean {
	private int responseCode;
	private String authenType;
	private String message;
	/**
	 * The four flags are boxed and start null, so a caller that unboxes one before its setter runs
	 * gets a NullPointerException.
	 */
	private Boolean Pin;
	private Boolean Face;
	private Boolean Finger;
	private Boolean Voice;

	/**
	 * @return the authenType
	 */
	public String getAuthenType() {
		return authenType;
	}

	/**
	 * @param authenType
	 *            the authenType to set
	 */
	public void setAuthenType(String authenType) {
		this.authenType = authenType;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Boolean getPin() {
		return Pin;
	}

	public void setPin(Boolean pin) {
		Pin = pin;
	}

	public Boolean getFace() {
		return Face;
	}

	public void setFace(Boolean face) {
		Face = face;
	}

	public Boolean getFinger() {
		return Finger;
	}

	public void setFinger(Boolean finger) {
		Finger = finger;
	}

	public Boolean getVoice() {
		return Voice;
	}

	public void setVoice(Boolean voice) {
		Voice = voice;
	}
}
