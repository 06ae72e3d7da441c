/*
 * Serializable bean for one video in a playlist. It holds the item's identity and code, owner
 * details, channel, title, alias and tag, quality and type codes, access flags, picture address,
 * frame size and bitrate, scale, publication date and media type. Every member is a plain getter
 * or setter with no checks and no derived values, so fields read as zero, false or null until they
 * are set.
 */
package com.eltevel.playlist.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 豆单中的一个视频
 */
public class Item implements Serializable {

	private static final long serialVersionUID = 1L;

	private int itemId;
	private String code;
	private int ownerId;
	private String ownerNickname;
	private String ownerUsername;
	private int channelId;
	/**
	 * Kept as a long separate from pubDate; nothing here gives it a unit, so every writer and
	 * reader must agree on one.
	 */
	private long time;
	private String title;
	private String alias;
	private String tag;
	private int hdType;
	private boolean canBeDownload;
	private int ctype;
	private boolean hasPassword;
	private boolean notAvailable;
	private boolean isOriginal;
	private String picUrl;
	private int nWidth;
	private int nHeight;
	private int nBps;
	private int scale;
	private Date pubDate;
	private String mediaType;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerNickname() {
		return ownerNickname;
	}

	public void setOwnerNickname(String ownerNickname) {
		this.ownerNickname = ownerNickname;
	}

	public String getOwnerUsername() {
		return ownerUsername;
	}

	public void setOwnerUsername(String ownerUsername) {
		this.ownerUsername = ownerUsername;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getHdType() {
		return hdType;
	}

	public void setHdType(int hdType) {
		this.hdType = hdType;
	}

	/**
	 * The boolean accessors mix prefixes: canBeDownload and isOriginal use get, while hasPassword
	 * and notAvailable use is. A JavaBeans-style mapper therefore sees the properties
	 * canBeDownload, isOriginal, hasPassword and notAvailable, and renaming an accessor changes
	 * the name that mapper reads or writes.
	 */
	public boolean getCanBeDownload() {
		return canBeDownload;
	}

	public void setCanBeDownload(boolean canBeDownload) {
		this.canBeDownload = canBeDownload;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public boolean isHasPassword() {
		return hasPassword;
	}

	public void setHasPassword(boolean hasPassword) {
		this.hasPassword = hasPassword;
	}

	public boolean isNotAvailable() {
		return notAvailable;
	}

	public void setNotAvailable(boolean notAvailable) {
		this.notAvailable = notAvailable;
	}

	public boolean getIsOriginal() {
		return isOriginal;
	}

	public void setIsOriginal(boolean isOriginal) {
		this.isOriginal = isOriginal;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * JavaBeans introspection leaves a name alone when its first two letters are capitals, so
	 * getNWidth, getNHeight and getNBps map to NWidth, NHeight and NBps rather than to the field
	 * names.
	 */
	public int getNWidth() {
		return nWidth;
	}

	public void setNWidth(int nWidth) {
		this.nWidth = nWidth;
	}

	public int getNHeight() {
		return nHeight;
	}

	public void setNHeight(int nHeight) {
		this.nHeight = nHeight;
	}

	public int getNBps() {
		return nBps;
	}

	public void setNBps(int nBps) {
		this.nBps = nBps;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Returns the stored Date object itself, so changing it through this getter also changes the
	 * item.
	 */
	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
