/*
 * Plain holder for the values handed to a re-authentication step: an Android Context, serial,
 * path, root-check flag, algorithm type, token string, udid and a raw Map. It has only getters and
 * setters, with no validation.
 */
package com.galtenex.plus.model.bean;

import android.content.Context;

import java.util.Map;

public class ReAuthenticationEnDeBean {
	private Context context;
	private String sn;
	private String path;
	/**
	 * Boxed, so it is null until set; unboxing it in a condition before then throws
	 * NullPointerException.
	 */
	private Boolean checkRoot;
	/**
	 * Reads as 0 when never set.
	 */
	private int algorithmtype;
	private String tokenstring;
	private String udid;
	private Map map;

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getTokenstring() {
		return tokenstring;
	}

	public void setTokenstring(String tokenstring) {
		this.tokenstring = tokenstring;
	}

	public int getAlgorithmtype() {
		return algorithmtype;
	}

	public void setAlgorithmtype(int algorithmtype) {
		this.algorithmtype = algorithmtype;
	}

	public Boolean getCheckRoot() {
		return checkRoot;
	}

	public void setCheckRoot(Boolean checkRoot) {
		this.checkRoot = checkRoot;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

}
