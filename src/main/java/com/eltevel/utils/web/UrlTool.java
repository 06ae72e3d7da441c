/*
 * Builds site page addresses from item and album codes by plain concatenation onto the site root;
 * for example, album "a" with item "b" gives albumplay/a/b.html.
 */
package com.eltevel.utils.web;

/**
 * 站内页面地址
 */
public class UrlTool {
	private static final String SITE = "http://www.eltevel.com/";

	public static String getItemPlayUrl(String icode) {
		return SITE + "programs/view/" + icode + "/";
	}

	public static String getAlbumCoverUrl(String code) {
		return SITE + "albumcover/" + code + ".html";
	}

	public static String getAlbumPlayUrl(String code, String icode) {
		return SITE + "albumplay/" + code + "/" + icode + ".html";
	}
}
