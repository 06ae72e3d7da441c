/*
 * JSON-bound screenshot info: media_type fills mediaType, and every other property goes through
 * the any-setter into picTokens as format name to token.
 */
package com.eltevel.itemviewsrv.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 视频截图信息：图片格式到token，以及media_type
 */
public class ItemImageInfo {
	@JsonProperty("media_type")
	private int mediaType;

	/**
	 * LinkedHashMap keeps formats in the order the JSON listed them; a repeated format keeps the
	 * later token.
	 */
	private Map<String, String> picTokens = new LinkedHashMap<String, String>();

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public Map<String, String> getPicTokens() {
		return picTokens;
	}

	@JsonAnySetter
	public void setPicToken(String picFormat, String token) {
		picTokens.put(picFormat, token);
	}
}
