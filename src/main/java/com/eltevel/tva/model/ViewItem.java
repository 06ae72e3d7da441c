/*
 * Turns an Item into a view object and then into compact JSON. setProperties copies the item's
 * fields, formats its total time and works out the download flag. toJSON then always writes a core
 * set of keys and writes the optional ones only when they differ from their usual value. tvcCode
 * and tag are filled only through setters, and tag and dateTime never reach the JSON.
 */
package com.eltevel.tva.model;

import com.eltevel.itemviewsrv.model.Item;
import com.eltevel.itemviewsrv.tool.Utility;
import com.eltevel.utils.text.EscapeUtil;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;

public class ViewItem implements Serializable{

	private static final long serialVersionUID = -5288946438102347072L;
	
    protected int iid;

    protected String icode;

    protected int oid;

    protected int cid;

    // 时间转为时间戳
    protected long pt;

    protected String time;
    
    /**
     * Raw total time as the item reports it, kept beside the formatted time string; toJSON does
     * not output it.
     */
    private int dateTime;

    protected String kw;

    // 高清类型
    protected int hd;

    protected boolean dl;

    protected int tict;

    protected boolean np;

    protected String pic;

    protected int olw;

    protected int olh;

    protected int olr;

    protected boolean isOriginal;

    protected int scale;

    protected boolean available;

    protected String mediatype;
    
    protected String tag;
    
    private String tvcCode;
    
    
    /**
     * Fields are overwritten in place; tvcCode and tag are left untouched, so values set earlier
     * survive.
     */
    public void setProperties(Item item) {
    	// A null item leaves every field as it was, without error.
    	if (item == null) {
    		return;
    	}
    	this.iid = item.getItemID();
    	this.icode = item.getCode();
    	this.oid = item.getOwnerID();
    	this.cid = item.getChannelID();
    	this.time = Utility.getTime(item.getTotalTime());
    	this.dateTime = item.getTotalTime();
    	this.kw = item.getTitle();
    	this.hd = item.getHDType();
		// When this source-type check holds, only the ban flag matters; for other items downloads
		// must also be enabled and not denied. Example: isDownEnable 1, denyDownload 0 and no ban
		// gives true, while isDownEnable 0 gives false.
		if (com.eltevel.albumtop.model.Utility.sourceTypeByItemId(item.getItemID()).isYouku()) {
			this.dl = !item.isBanDownload();
		} else {
			this.dl = item.getIsDownEnable() == 1 && item.getDenyDownload() != 1 && !item.isBanDownload();
		}
		this.tict = item.getItemCType().toInt();
		this.np = item.hasPasswd();
		this.pic = item.getPicurl();
		this.olw = item.getNWidth();
		this.olh = item.getNHeight();
		this.olr = item.getNBps();
		this.scale = item.getScale();
		this.available =  item.isAvailable();
	   	this.isOriginal = item.isOriginal();
	   	this.pt = item.getPubDate();
	   	this.mediatype = item.getMediatype();
	}
     
    public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		
		result.put("iid", iid);
		result.put("icode", icode);
		result.put("oid", oid);
		result.put("time", time);
		result.put("hd", hd);
		result.put("tict", tict);
		result.put("scale", scale);
		result.put("cid", cid);
		// tvcCode and pic are written even when null.
		result.put("tvcCode", tvcCode);
		result.put("pic", pic);
		// A value of -1 for olh, olw or olr drops the key; any other value, including 0, is
		// written.
		if (olh != -1) {
			result.put("olh", olh);
		}
		if (olw != -1) {
			result.put("olw", olw);
		}
		if (olr != -1) {
			result.put("olr", olr);
		}
		
	   	// A pt of zero leaves the key out.
	   	if(pt != 0l){
	   		//时间都转为时间戳
			result.put("pt", pt);
		}
		// Flags go out only in their non-default state: ol and np as 1 when set, NA as 1 when
		// unavailable, and dl as 0 when downloads are off.
		if (isOriginal) {
			result.put("ol", 1);
		}
		// The title is HTML-escaped and skipped when blank.
		if (StringUtils.isNotBlank(kw)) {
			result.put("kw", EscapeUtil.escapeHTML(kw));
		}
		if (!available) {
			result.put("NA", 1);
		}
		if(np) {
			result.put("np", 1);
		}
		if(!dl) {
			result.put("dl", 0);
		}
		// Only a mediatype equal to this exact string maps to au; null or anything else becomes
		// vi.
		if("音频".equals(this.mediatype)){
			result.put("mediaType", "au");
		}else{
			result.put("mediaType", "vi");
		}
		return result;
	}

	public int getIid() {
		return iid;
	}

	public void setIid(int iid) {
		this.iid = iid;
	}

	public String getKw() {
		return kw;
	}

	public void setKw(String kw) {
		this.kw = kw;
	}

	public String getIcode() {
		return icode;
	}

	public void setIcode(String icode) {
		this.icode = icode;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getOid() {
		return oid;
	}

	public void setOid(int oid) {
		this.oid = oid;
	}

	public int getHd() {
		return hd;
	}

	public void setHd(int hd) {
		this.hd = hd;
	}

	public boolean isDl() {
		return dl;
	}

	public void setDl(boolean dl) {
		this.dl = dl;
	}

	public int getTict() {
		return tict;
	}

	public void setTict(int tict) {
		this.tict = tict;
	}

	public boolean isNp() {
		return np;
	}

	public void setNp(boolean np) {
		this.np = np;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getOlw() {
		return olw;
	}

	public void setOlw(int olw) {
		this.olw = olw;
	}

	public int getOlh() {
		return olh;
	}

	public void setOlh(int olh) {
		this.olh = olh;
	}

	public int getOlr() {
		return olr;
	}

	public void setOlr(int olr) {
		this.olr = olr;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public String getMediatype() {
		return mediatype;
	}

	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}

	public int getDateTime() {
		return dateTime;
	}

	public void setDateTime(int dateTime) {
		this.dateTime = dateTime;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTvcCode() {
		return tvcCode;
	}

	public void setTvcCode(String tvcCode) {
		this.tvcCode = tvcCode;
	}
}
