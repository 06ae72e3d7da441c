/*
 * Holds a short name and a last URL for one entry; TopItems nests these in lists of lists.
 */
package com.eltevel.tva.model;

import java.io.Serializable;

public class TopItem implements Serializable{

	private static final long serialVersionUID = 212592808097248713L;
	
	private String shortName;
	private String lastUrl;
	
	public String getShortName() {
		return shortName;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	public String getLastUrl() {
		return lastUrl;
	}
	
	public void setLastUrl(String lastUrl) {
		this.lastUrl = lastUrl;
	}
	
	
}
