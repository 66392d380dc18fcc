/*
 * Models a transfer as a from account, a to account, an amount and ordered extra attributes. It
 * turns these into a pipe-separated key=value string or parses such a string back. toTransaction
 * fills this same object from the string. to24String hashes the string form with MD5 and
 * Base64-encodes the digest, so equal fields in equal order give an equal code.
 */
package com.galtenex.library;

import com.galtenex.vccard.algorithm.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Transaction implements Serializable {

	private static final long serialVersionUID = 343578859966L;
	private String formAcc;
	private String amount;
	private String toAcc;
	/**
	 * LinkedHashMap keeps insertion order, which fixes the order attributes appear in toString and
	 * therefore the digest.
	 */
	private Map attributes = new LinkedHashMap();

	private String trimToEmpty(String str) {
		if (str == null || str.length() == 0) {
			return "";
		} else {
			return str.trim();
		}
	}

	public Map addAttribute(String key, String value) {
		if (attributes == null) {
			attributes = new LinkedHashMap();
		}
		attributes.put(key, value);
		return attributes;
	}

	public String getAmount() {
		return amount;
	}

	public Map getAttributes() {
		return attributes;
	}

	public String getFormAcc() {
		return formAcc;
	}
	public String getToAcc() {
		return toAcc;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public void setFormAcc(String from) {
		this.formAcc = from;
	}
	
	public void setToAcc(String to) {
		this.toAcc = to;
	}
	
	public String to24String() throws UnsupportedEncodingException, NoSuchAlgorithmException {
		String base = toString();
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The digest is taken over UTF-8 bytes, so the result does not depend on the platform's
		// default charset.
		byte[] baseBytes = md.digest(base.getBytes("utf-8"));
		return new String(Base64.encode(baseBytes), "UTF-8");
	}
	
	@Override
	public String toString() {
		// Fields come out in a fixed order (frm, to, amt, then the attributes), each trimmed and
		// ended by "|", and empty or null fields are skipped. For example, from " A ", amount "10"
		// and attribute k=v give "frm=A|amt=10|k=v|".
		String str = "";
		
		if (trimToEmpty(formAcc).length()>0) {
			str += "frm=" +  trimToEmpty(formAcc) + "|";
		}
		
		if (trimToEmpty(toAcc).length()>0) {
			str += "to=" + trimToEmpty(toAcc) + "|";
		}
		
		if (trimToEmpty(amount).length()>0) {
			str += "amt=" + trimToEmpty(amount) + "|";
		}
		
		if (attributes != null && attributes.size() > 0) {
			for (Iterator iterator = attributes.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// Keys and values are cast to String, so a non-String entry in the map throws
				// ClassCastException here.
				str += trimToEmpty((String) entry.getKey()) + "=" + trimToEmpty((String) entry.getValue()) + "|";
			}
		}
		
		return str;
	}
	
	/**
	 * Create transaction instance from string in the format:<br>
	 * from=AA|to=BB|amount=CC|attr1=attrVal1 ... ... ...<br>
	 * or toString's frm=AA|to=BB|amt=CC|attr1=attrVal1|
	 */
	public Transaction toTransaction(String transactionStr) {
		// Fills this instance rather than a new one and returns it, adding to any attributes
		// already present. Keys match case-insensitively, so "FROM", "frm" and "from" all set the
		// source account. A segment with no "=" stores an empty value.
		String []transList = transactionStr.split("\\|");
		int index = 0;
		String keyValue[];
		for (index = 0; index < transList.length; index++) {
			keyValue = transList[index].split("=");
			if (keyValue[0].equalsIgnoreCase("from") || keyValue[0].equalsIgnoreCase("frm")) {
				if (keyValue.length > 1) {
					setFormAcc(keyValue[1]);
				} else {
					setFormAcc("");
				}
			} else if (keyValue[0].equalsIgnoreCase("to")) {
				if (keyValue.length > 1) {
					setToAcc(keyValue[1]);
				} else {
					setToAcc("");
				}
			} else if (keyValue[0].equalsIgnoreCase("amount") || keyValue[0].equalsIgnoreCase("amt")) {
				if (keyValue.length > 1) {
					setAmount(keyValue[1]);
				} else {
					setAmount("");
				}
			} else {
				if (keyValue.length > 1) {
					addAttribute(keyValue[0], keyValue[1]==null?"":keyValue[1]);
				} else {
					addAttribute(keyValue[0], "");
				}
			}
		}
		return this;
	}
}
