package com.galtenex.plus.model.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a token's map as one Serializable intent extra ("map").
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
