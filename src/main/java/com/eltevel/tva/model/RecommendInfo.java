/*
 * Holds one recommended entry and turns it into a JSON object for output. toJSON always writes
 * title, picUrl and isItem, and adds each other field only when it is non-blank or non-empty. The
 * link comes from getPlayURL, which picks its URL by which of code and icode are set.
 */
package com.eltevel.tva.model;

import com.eltevel.utils.text.EscapeUtil;
import com.eltevel.utils.web.UrlTool;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.json.simple.JSONObject;

public class RecommendInfo implements Serializable {

	private static final long serialVersionUID = -5159221865669157679L;
	
	private String code;
	private String icode;
	private String title;
	private String itemShortDesc;
	private String picUrl;
	private String time;
	private List<Person> persons;
	private boolean isItem;
	
	public JSONObject toJSON(){
		JSONObject result = new JSONObject();
		// Only the title is HTML-escaped; the other string fields go out as stored.
		result.put("title", EscapeUtil.escapeHTML(title));
		result.put("picUrl", picUrl);
		// The flag is written as 1 or 0 rather than as a JSON boolean.
		result.put("isItem", isItem ? 1 : 0);
		if(StringUtils.isNotBlank(code))
			result.put("code", code);
		if(StringUtils.isNotBlank(icode))
			result.put("icode", icode);
		if(StringUtils.isNotBlank(time))
			result.put("time", time);
		if(StringUtils.isNotBlank(itemShortDesc))
			result.put("itemShortDesc", itemShortDesc);
		if(CollectionUtils.isNotEmpty(persons))
			result.put("persons", persons);
		// getPlayURL runs twice here, and the key is left out whenever it yields a blank string.
		if(StringUtils.isNotBlank(this.getPlayURL())){
			result.put("playURL", this.getPlayURL());
		}
		
		return result;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getIcode() {
		return icode;
	}
	
	public void setIcode(String icode) {
		this.icode = icode;
	}
	
	public String getPicUrl() {
		return picUrl;
	}
	
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public List<Person> getPersons() {
		return persons;
	}
	
	public void setPersons(List<Person> persons) {
		this.persons = persons;
	}

	public String getItemShortDesc() {
		return itemShortDesc;
	}

	public void setItemShortDesc(String itemShortDesc) {
		this.itemShortDesc = itemShortDesc;
	}
	
	/**
	 * With both codes set this gives the album play URL, with only code the album cover URL, and
	 * otherwise the item play URL built from icode, blank or not.
	 */
	public String getPlayURL(){
		if(StringUtils.isNotBlank(this.code) && StringUtils.isNotBlank(this.icode))
			return UrlTool.getAlbumPlayUrl(this.code, this.icode);
		if(StringUtils.isNotBlank(this.code))
			return UrlTool.getAlbumCoverUrl(this.code);
		return UrlTool.getItemPlayUrl(this.icode);
	}
	
	@Override
	public String toString(){
		return ToStringBuilder.reflectionToString(this);
	}

	public boolean isItem() {
		return isItem;
	}

	public void setItem(boolean isItem) {
		this.isItem = isItem;
	}
	
}
