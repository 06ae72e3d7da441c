/*
 * Serializable bean for one audio track of an episode video, holding an int language code, its
 * display name and a vcode string, all read and written only through plain getters and setters.
 */
package com.eltevel.albumtop.model;

import java.io.Serializable;

/**
 * 剧集视频的一个音轨
 */
public class AudioItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int lang;
	private String languageName;
	private String vcode;

	public int getLang() {
		return lang;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}
}
