/*
 * Plain data holder extending InnerMsg that carries three strings, a message type, an item id
 * string and a pf string, each set and read through its own accessor.
 */
package com.eltevel.itemviewsrv.tool;

import com.eltevel.utils.intercom.InnerMsg;

public class ItemServiceClearMsgImpl extends InnerMsg{
	
	private String msgType;
	private String itemIdStr;
	private String pfStr;
	
	public String getItemIdStr() {
		return itemIdStr;
	}
	public void setItemIdStr(String itemIdStr) {
		this.itemIdStr = itemIdStr;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getMsgType() {
		return msgType;
	}
	public String getPfStr() {
		return pfStr;
	}
	public void setPfStr(String pfStr) {
		this.pfStr = pfStr;
	}
}
