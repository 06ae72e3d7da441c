/*
 * Serializable person with an id and a name. The values can only be set, and they are exposed only
 * as a JSON object with the keys id and name.
 */
package com.eltevel.tva.model;

import java.io.Serializable;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public class Person implements Serializable, JSONAware {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SuppressWarnings("unchecked")
	public String toJSONString() {
		JSONObject result = new JSONObject();
		result.put("id", id);
		result.put("name", name);
		return result.toJSONString();
	}
}
