/*
 * Carries the inputs of one operation between UI code and its handlers. It bundles the Activity, a
 * ProgressDialog, a Handler and a HandlerErrorImp with an action, serial, user id, function, URL,
 * public key and FileBean token data. It holds no logic: each member is a plain getter or setter,
 * and values are set one by one after construction with the implicit no-argument constructor.
 */
package com.galtenex.plus.model.bean;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.galtenex.plus.utils.HandlerErrorImp;

import java.security.PublicKey;

public class DealBean {

	private Handler handler;
	private HandlerErrorImp handlerErrorImp;
	private Activity activity;
	private ProgressDialog pd;
	private String action;
	private String sn;
	/**
	 * The int fields mult, algorithmType and otpType read as 0 until their setters are called.
	 */
	private int mult;
	private int algorithmType;

	public String getFunction() {
		return function;
	}

	private int otpType;

	public int getOtpType() {
		return otpType;
	}

	public void setOtpType(int otpType) {
		this.otpType = otpType;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	/**
	 * Declared between accessors; field position does not matter in Java, so this and the later
	 * fields behave like those declared above.
	 */
	private String function;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	private String userid;

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	private PublicKey publicKey;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private String url;
	private FileBean tokenBean;

	public FileBean getTokenBean() {
		return tokenBean;
	}

	public void setTokenBean(FileBean tokenBean) {
		this.tokenBean = tokenBean;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public HandlerErrorImp getHandlerErrorImp() {
		return handlerErrorImp;
	}

	public void setHandlerErrorImp(HandlerErrorImp handlerErrorImp) {
		this.handlerErrorImp = handlerErrorImp;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ProgressDialog getPd() {
		return pd;
	}

	public void setPd(ProgressDialog pd) {
		this.pd = pd;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getMult() {
		return mult;
	}

	public void setMult(int mult) {
		this.mult = mult;
	}

	public int getAlgorithmType() {
		return algorithmType;
	}

	public void setAlgorithmType(int algorithmType) {
		this.algorithmType = algorithmType;
	}

}
