/*
 * Copies a playlist Item into the inherited view fields and adds owner names, a vcode and
 * categories to the parent's JSON. setProperties never sets vcode or categories; they arrive only
 * through their setters. toJSON writes each extra key only when its value is not blank.
 */
package com.eltevel.tva.model;

import com.eltevel.itemviewsrv.tool.Utility;
import com.eltevel.playlist.model.Item;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;

public class ListItem extends ViewItem {

	private static final long serialVersionUID = -5819287016574144815L;

	private String vcode;
	
    private String onic;

    private String oname;
    /**
     * 分类
     */
    protected String categories;

    public void setProperties(Item item) {
 	   // A null item returns at once and leaves every field unchanged.
 	   if(item == null){
 		   return;
 	   }
 	   this.iid = item.getItemId();
 	   this.icode = item.getCode();
 	   this.oid = item.getOwnerId();
 	   this.cid = item.getChannelId();
 	   this.time = Utility.getTime(item.getTime());
 	   // The alias wins unless it is blank, in which case the title is used.
 	   this.kw = StringUtils.isBlank(item.getAlias()) ? item.getTitle() : item.getAlias();
 	   this.hd = item.getHdType();
 	   this.dl = item.getCanBeDownload(); 
 	   this.tict = item.getCtype();
 	   this.np = item.isHasPassword();
 	   this.pic = item.getPicUrl();
 	   this.olw = item.getNWidth();
 	   this.olh = item.getNHeight();
 	   this.olr = item.getNBps();
 	   this.scale = item.getScale();
 	   // A password-protected item counts as available even when it is marked not available. For
 	   // example, notAvailable true with hasPassword true gives true.
 	   this.available = !item.isNotAvailable() || item.isHasPassword();
 	   this.isOriginal = item.getIsOriginal();
 	   if(item.getPubDate()!=null){
 		   // Milliseconds since the epoch; without a publish date the current time is used.
 		   this.pt = item.getPubDate().getTime();
 	   }else{
 		   this.pt = new Date().getTime();
 	   }
 	   this.mediatype = item.getMediaType();
 	   this.onic = item.getOwnerNickname();
 	   this.oname = item.getOwnerUsername();
 	   this.tag = item.getTag();
    }
  
    public String getVcode() {
 	   return vcode;
    }

    public void setVcode(String vcode) {
 	   this.vcode = vcode;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }
    
    public JSONObject toJSON() {
	   JSONObject result = super.toJSON();
	   // The vcode is hidden whenever isAvailable() is false, even if one was set.
	   if(StringUtils.isNotBlank(this.vcode) && this.isAvailable()) {
		   result.put("vcode", this.vcode);
	   }
	   if(StringUtils.isNotBlank(this.onic)) {
	       result.put("onic", this.onic);
	   }
	   if(StringUtils.isNotBlank(this.oname)) {
	       result.put("oname", this.oname);
	   }
	   if(StringUtils.isNotBlank(this.categories)){
		   result.put("cs", this.categories);
	   }
	   if(StringUtils.isNotBlank(this.tag)){
		   // A comma-separated tag such as "a,b,c" becomes "a|b|c" under the key "k".
		   String tags = this.tag.replaceAll(",", "|");
		   result.put("k", tags);
	   }
	   return result;
    }
}
