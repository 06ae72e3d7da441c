/*
 * A mutable holder for the external endpoints and settings the service calls, such as the dig,
 * bury, comment, search and playlist addresses, filled in through setters. It has no logic, and
 * each field stays null until its setter runs.
 */
package com.eltevel.itemviewsrv.common;

public class InterfaceURL {
	private String digURL; 		// 顶一个视频OK
	private String buryURL; 		// 踩一个视频OK
	private String commentURL; 	// 添加留言OK
	private String userCommentURL; 	// 添加留言OK
	private String squidDataFile; // squid 更新默认值
	private String activemqURL;
	/**
	 * Held as a String rather than a boolean; no parsing of its value is done here.
	 */
	private String isCleaner;
	/**
	 * All admin ids sit in one string; this class does not split or parse them.
	 */
	private String adminIDs;
	private String homeTmURL;
	private String playlistAPI;
	private String wwwHosts;//各www集群hosts，用于看视频判断
	private String searchUrl;
	private String usrRecUrl;

	public String getUsrRecUrl() {
		return usrRecUrl;
	}

	public void setUsrRecUrl(String usrRecUrl) {
		this.usrRecUrl = usrRecUrl;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String getHomeTmURL() {
		return homeTmURL;
	}

	public void setHomeTmURL(String homeTmURL) {
		this.homeTmURL = homeTmURL;
	}
	
	public String getIsCleaner() {
		return isCleaner;
	}

	/**
	 * The parameter is named isCleanerURL but it sets the isCleaner field.
	 */
	public void setIsCleaner(String isCleanerURL) {
		this.isCleaner = isCleanerURL;
	}

	public String getActivemqURL() {
		return activemqURL;
	}

	public void setActivemqURL(String activemqURL) {
		this.activemqURL = activemqURL;
	}

	public String getSquidDataFile() {
		return squidDataFile;
	}

	public void setSquidDataFile(String squidDataFile) {
		this.squidDataFile = squidDataFile;
	}

	public String getDigURL() {
		return digURL;
	}

	/**
	 * The shortURL parameter is stored as digURL.
	 */
	public void setDigURL(String shortURL) {
		this.digURL = shortURL;
	}

	public String getCommentURL() {
		return commentURL;
	}

	public void setCommentURL(String commentURL) {
		this.commentURL = commentURL;
	}

	public String getAdminIDs() {
		return adminIDs;
	}

	public void setAdminIDs(String adminIDs) {
		this.adminIDs = adminIDs;
	}

	public String getUserCommentURL() {
		return userCommentURL;
	}

	public void setUserCommentURL(String userCommentURL) {
		this.userCommentURL = userCommentURL;
	}

	public String getPlaylistAPI() {
		return playlistAPI;
	}

	public void setPlaylistAPI(String playlistAPI) {
		this.playlistAPI = playlistAPI;
	}

	public String getWwwHosts() {
		return wwwHosts;
	}

	public void setWwwHosts(String wwwHosts) {
		this.wwwHosts = wwwHosts;
	}

	public String getBuryURL() {
		return buryURL;
	}

	public void setBuryURL(String buryURL) {
		this.buryURL = buryURL;
	}

}
