/*
 * Collects a set of per-user counters and turns them into one flat JSON object. Callers fill the
 * fields through the setters, then call toJSON, which reads each value back through its getter and
 * stores it under a fixed key. Any field never set stays 0, so the output always carries all
 * fourteen keys.
 */
package com.eltevel.itemviewsrv.model;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class UserSumVO implements Serializable{

	/**
	 * Fixed serialization ID, so changing the fields does not alone make older serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = -5392998694774883678L;
	
	private int viewCount;
	/**
	 * The only long counter, so it reaches the JSON as a Long while the others become Integer.
	 */
	private long itemViewCount;
	private int commentCount;
	private int itemCount;
	private int albumCount;
	private int favorCount;
	private int friendCount;
	private int groupCount;
	private int subscriptCount;
	private int subscriberCount;
	private int vlogCount;
	private int commentTm;
	private int unreadSmCount;
	/**
	 * Kept as an int rather than a boolean, and emitted as that number under is_online.
	 */
	private int isOnline;
	
	/**
	 * Builds a fresh JSONObject on each call and reads values through the getters, so a subclass
	 * overriding a getter changes the output.
	 */
	public JSONObject toJSON(){
		JSONObject result = new JSONObject();
		
		result.put("unread_sm_count", getUnreadSmCount());
		result.put("is_online", isOnline());
		result.put("homepage_views_count", getViewCount());
		result.put("homepage_friends_count", getFriendCount());
		// Several keys differ from their field names: itemCount becomes homepage_programs_count,
		// favorCount homepage_favor_programs_count, commentCount homepage_user_comments_count.
		result.put("homepage_programs_count", getItemCount());
		result.put("homepage_albums_count", getAlbumCount());
		result.put("homepage_favor_programs_count", getFavorCount());
		result.put("homepage_groups_count", getGroupCount());
		result.put("homepage_subscriptions_count", getSubscriptCount());
		result.put("homepage_subscribers_count", getSubscriberCount());
		result.put("homepage_user_comments_count", getCommentCount());
		result.put("homepage_vlogs_count", getVlogCount());
		result.put("homepage_program_views_count", getItemViewCount());
		// Unlike the other counter keys, this one has no homepage_ prefix.
		result.put("ucommentTm", getCommentTm());
		
	    return result;
	}
	
	
	public int getViewCount() {
		return viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	public long getItemViewCount() {
		return itemViewCount;
	}
	public void setItemViewCount(long itemViewCount) {
		this.itemViewCount = itemViewCount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getItemCount() {
		return itemCount;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	public int getAlbumCount() {
		return albumCount;
	}
	public void setAlbumCount(int albumCount) {
		this.albumCount = albumCount;
	}
	public int getFavorCount() {
		return favorCount;
	}
	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}
	public int getFriendCount() {
		return friendCount;
	}
	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}
	public int getGroupCount() {
		return groupCount;
	}
	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}
	public int getSubscriptCount() {
		return subscriptCount;
	}
	public void setSubscriptCount(int subscriptCount) {
		this.subscriptCount = subscriptCount;
	}
	public int getSubscriberCount() {
		return subscriberCount;
	}
	public void setSubscriberCount(int subscriberCount) {
		this.subscriberCount = subscriberCount;
	}
	public int getVlogCount() {
		return vlogCount;
	}
	public void setVlogCount(int vlogCount) {
		this.vlogCount = vlogCount;
	}
	public int getCommentTm() {
		return commentTm;
	}
	public void setCommentTm(int commentTm) {
		this.commentTm = commentTm;
	}
	public int getUnreadSmCount() {
		return unreadSmCount;
	}
	public void setUnreadSmCount(int unreadSmCount) {
		this.unreadSmCount = unreadSmCount;
	}
	/**
	 * Named like a boolean test but returns the stored int, which toJSON emits as it is.
	 */
	public int isOnline() {
		return isOnline;
	}
	public void setOnline(int isOnline) {
		this.isOnline = isOnline;
	}
	
	

}
