/*
 * Carries a playlist's name, item count, picture and play link for display.
 */
package com.eltevel.tva.model;

import com.eltevel.utils.text.EscapeUtil;

import java.io.Serializable;

public class RelatedPlaylist implements Serializable {

	private static final long serialVersionUID = -7348230570229354568L;
	
	private String listName;
	private int itemNums;
	private String listPic;
	private String playUrl;
	
	public String getPlayUrl() {
		return playUrl;
	}
	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	/**
	 * The name is stored as given and HTML-escaped on every read, unlike the other getters, which
	 * return their values unchanged.
	 */
	public String getListName() {
		return EscapeUtil.escapeHTML(listName);
	}
	public void setListName(String listName) {
		this.listName = listName;
	}
	public int getItemNums() {
		return itemNums;
	}
	public void setItemNums(int itemNums) {
		this.itemNums = itemNums;
	}
	public String getListPic() {
		return listPic;
	}
	public void setListPic(String listPic) {
		this.listPic = listPic;
	}
	
	
}
