/*
 * Serializable audio track with an id, a language and a vcode. The values can only be set, and
 * they are read back out only as a JSON object through the JSONAware hook.
 */
package com.eltevel.tva.model;

import java.io.Serializable;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public class Audio implements Serializable, JSONAware {

	private static final long serialVersionUID = 1L;

	private int id;
	private String language;
	private String vcode;

	public void setId(int id) {
		this.id = id;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	@SuppressWarnings("unchecked")
	public String toJSONString() {
		JSONObject result = new JSONObject();
		result.put("id", id);
		// A null language or vcode is written out as JSON null.
		result.put("language", language);
		result.put("vcode", vcode);
		return result.toJSONString();
	}
}
