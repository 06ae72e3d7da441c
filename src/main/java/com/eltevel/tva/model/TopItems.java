/*
 * Bundles titles, a list of TopItem lists and a list of JSON objects, with no logic beyond getters
 * and setters, so any pairing of titles with item lists is up to callers.
 */
package com.eltevel.tva.model;

import java.io.Serializable;
import java.util.List;

import org.json.simple.JSONObject;

public class TopItems implements Serializable{

	private static final long serialVersionUID = -3076992504459806564L;
	
	private List<String> titles;
	/**
	 * The outer list holds groups and each inner list holds the entries of one group.
	 */
	private List<List<TopItem>> items;
	
	private List<JSONObject> appDataInfos;
	
	
	
	public List<JSONObject> getAppDataInfos() {
		return appDataInfos;
	}

	public void setAppDataInfos(List<JSONObject> appDataInfos) {
		this.appDataInfos = appDataInfos;
	}

	public List<List<TopItem>> getItems() {
		return items;
	}

	public void setItems(List<List<TopItem>> items) {
		this.items = items;
	}

	public List<String> getTitles() {
		return titles;
	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}
	

}
