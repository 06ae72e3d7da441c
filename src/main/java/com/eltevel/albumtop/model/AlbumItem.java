/*
 * Serializable bean for one video of an album. It holds the album id, title, vcode, picture
 * address, publish date, opening and ending times, delete type, two SourceType values and a list
 * of AudioItemModel entries. Values are only stored and returned through getters and setters, with
 * no checks or derived values, so every field stays zero or null until it is set.
 */
package com.eltevel.albumtop.model;

import com.eltevel.utils.web.SourceTypeTool.SourceType;

import java.io.Serializable;
import java.util.List;

/**
 * 剧集中的一个视频
 */
public class AlbumItem implements Serializable {

	/**
	 * Stays 1 so that serialized copies keep loading; change it only when the field set changes in
	 * a way that breaks older copies.
	 */
	private static final long serialVersionUID = 1L;

	private int albumId;
	private String itemTitle;
	private String vcode;
	private String picUrl;
	private String publishDate;
	private int opTime;
	private int edTime;
	private int delType;
	private SourceType cdnTypeEnum;
	private SourceType sourceTypeEnum;
	private List<AudioItemModel> audioItemList;

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public int getOpTime() {
		return opTime;
	}

	public void setOpTime(int opTime) {
		this.opTime = opTime;
	}

	public int getEdTime() {
		return edTime;
	}

	public void setEdTime(int edTime) {
		this.edTime = edTime;
	}

	public int getDelType() {
		return delType;
	}

	public void setDelType(int delType) {
		this.delType = delType;
	}

	public SourceType getCdnTypeEnum() {
		return cdnTypeEnum;
	}

	public void setCdnTypeEnum(SourceType cdnTypeEnum) {
		this.cdnTypeEnum = cdnTypeEnum;
	}

	public SourceType getSourceTypeEnum() {
		return sourceTypeEnum;
	}

	public void setSourceTypeEnum(SourceType sourceTypeEnum) {
		this.sourceTypeEnum = sourceTypeEnum;
	}

	public List<AudioItemModel> getAudioItemList() {
		return audioItemList;
	}

	/**
	 * The list is stored and later returned by reference, so a caller who changes it afterwards
	 * also changes this item's audio list.
	 */
	public void setAudioItemList(List<AudioItemModel> audioItemList) {
		this.audioItemList = audioItemList;
	}
}
