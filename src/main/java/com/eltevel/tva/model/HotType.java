/*
 * Pairs each content kind with a string name and an int code; both lookups scan every constant and
 * return NULL when nothing matches.
 */
package com.eltevel.tva.model;

public enum HotType {
	单视频("item", 0),
	剧集("album", 1),
	豆单("playlist", 2),
	NULL("NULL", -1);

	private final String name;
	private final int value;
	
	private HotType(String name, int value){
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Matching calls equals on each constant's name, so a null argument simply ends in NULL.
	 */
	public static HotType valueOfByName(String appName) {
		for (HotType appType : values()) {
			if (appType.getName().equals(appName)) {
				return appType;
			}
		}
		return NULL;
	}
	
	public static HotType valueOfByValue(int value) {
		for (HotType appType : values()) {
			if (appType.getValue() == value) {
				return appType;
			}
		}
		return NULL;
	}
	
	public String getName() {
		return name;
	}
	
	public int getValue() {
		return value;
	}
	
}
