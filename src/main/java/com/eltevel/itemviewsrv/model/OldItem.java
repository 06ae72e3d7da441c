/*
 * Holds one video item's metadata as a serializable bean and exposes it as JSON, either as a full
 * record or as a short summary. Two fields pack several values each. itemFlag is a bit set of ban
 * and type flags, read and written through the FLAG_ constants. status is a decimal number whose
 * units, tens, hundreds and thousands digits carry separate meanings. Derived values such as the
 * big picture URL, the formatted dates, availability and content type are computed on request from
 * these fields. Availability also calls ItemAPIClient to judge the check value.
 */
package com.eltevel.itemviewsrv.model;

import com.eltevel.itemviewsrv.client.ItemAPIClient;
import com.eltevel.itemviewsrv.tool.Utility;
import com.eltevel.utils.lang.DateUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Java serialization writes only the non-transient fields; a deserialized copy has 0, null or
 * false in every transient field, and even isShareEnable comes back as 0 rather than -1.
 */
public class OldItem implements Serializable{


	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable after compatible changes
	 * to the fields.
	 */
	private static final long serialVersionUID = 3179821116778587352L;


	private static final Logger log = Logger.getLogger(Item.class);
	
	
	/**
	 * 以下是关于flag 方面的
	 */
	
	private static final int BASE_FLAG = 0x00000001;
	
	//cp视频被删标志位
	public static final int FLAG_CPDELETE = BASE_FLAG;
	//全屏蔽标志位
	public static final int FLAG_ALLSHIELD = BASE_FLAG << 1;
	//屏蔽播放标志位
	public static final int FLAG_BANPUBLIC = BASE_FLAG << 2;
	//地域屏蔽标志位
	public static final int FLAG_AREASHIELD = BASE_FLAG << 3;
	//禁止下载标记为
	public static final int FLAG_BANDOWNLOAD = BASE_FLAG << 4;
	//禁止上传
	public static final int FLAG_BAN_UPLOAD = BASE_FLAG << 5;
	//禁止lite剪切
	public static final int FLAG_BAN_CLIP = BASE_FLAG << 6;
	//禁止PC播放标志位
	public static final int FLAG_BAN_PC = BASE_FLAG << 7;
	//禁止phone播放标志位
	public static final int FLAG_BAN_PHONE = BASE_FLAG << 8;
	//禁止phone_third_party
	public static final int FLAG_BAN_PHONE_THIRD_PARTY = BASE_FLAG << 9;
	//禁止pad播放标识位
	public static final int FLAG_BAN_PAD = BASE_FLAG << 10;
	//禁止MP4播放标识位
	public static final int FLAG_BAN_MP4 = BASE_FLAG << 11;
	//禁止TV播放标识位
	public static final int FLAG_BAN_TV = BASE_FLAG << 12;
	//禁高速播放放标识位(pad浏览器播放标识为)
	public static final int FLAG_PAD_BROWSER = BASE_FLAG << 13;
	
	//禁止所有分享信息
	public static final int FLAG_BAN_SNS_SHARE = BASE_FLAG << 14;
	
	//只能在app store 播放
	public static final int FLAG_APP_STORE = BASE_FLAG << 15;
	
	//禁止第三方OpenApi播放
	public static final int FLAG_BAN_THIRD_PARTY_OPEN_API = BASE_FLAG << 16;
	
	//禁止运营商播放
	public static final int FLAG_BAN_ISP = BASE_FLAG << 17;
	//禁止所有的浅链
	public static final int FLAG_BAN_SHALLOW_LINK = BASE_FLAG << 18;
	//只允许土豆app深链
	public static final int FLAG_BAN_DEEP_LINK = BASE_FLAG << 19;
	
	//禁止该视频进入UGC
	public static final int FLAG_BAN_UGC = BASE_FLAG << 30;
	
	//标志低于完播阈值
	public static final int FLAG_ITEM_CTYPE_LOW = 1 << 29;
	
	private int itemID;
	private String code;
	
	/**
	 * Decimal-packed: units is the status returned by getStatus, tens the HD value, hundreds the
	 * password marker and thousands the scale; getRealStatus returns the whole number.
	 */
	private int status;
	
	private String title;
	
	private int ownerID;
	
	private transient String nickname;
	
	private transient String username;
	
	
	private transient int director;
	
	private String picurl;
	private String mediatype;
	private String comments;
	
	private transient String formatPubDate;
	
	private long pubDate;
	private transient Timestamp oldpubDate;
	
	private transient String userpic;
	
	private int totalTime;
	
	private transient String formatTotalTime;
	
	private int isChecked;
	
	private int channelID;
	
	/**
	 * -1 is the default when nothing has been set; getIsShareEnable and toJSON pass it through
	 * unchanged.
	 */
	private transient int isShareEnable = -1;
	//0:不允许,1:允许
	private int isDownEnable = -1;
	
	private String itemSource;
	private int favorall;
	private int ratingall;
	private Float ratingavg;
	private transient int formatRatingavg;
	
	@Deprecated
	private transient int ownerItemCount;
	
	private transient List<HashMap> tags;
	
	private String tag;
	
	private transient String formatTag;
	
	private transient String cpInfo;
	
	private int denyDownload;
	
	@Deprecated
	private transient String is3gParnerItem;
	
	/**
	 * Defaults to -1 and is exported in toJSON with no conversion.
	 */
	private int show_me = -1;
	
	private int logoPosition;
	
	private String md5;
	
	private int md5level;

	private transient int playNum;
	
	private transient boolean packed;
	
	/**
	 * nWidth, nHeight and nBps start at -1, so isOriginal stays false until all three are set to
	 * positive values.
	 */
	private short nWidth = -1;
	
	private short nHeight = -1;
	
	private int nBps = -1;
	
	/**
	 * 标识视频禁止不同类型播放终端播放以及自制还是非自制
	 */
	private int itemFlag;
	
	
	/**
	 * Computed by getItemCType, which overwrites this field on every call.
	 */
	private transient ItemCType itemCType;  //视频类型  1是黑视频 2 为白视频 3 未知视频
	
	/**
	 * Each named is/set pair below tests or changes a single bit of itemFlag and leaves the other
	 * bits alone.
	 */
	public boolean isCpDelete(){
		return (FLAG_CPDELETE & itemFlag) > 0;
	}
	
	public void setCpDelete(boolean flag){
		if(flag){
			itemFlag |= FLAG_CPDELETE;			
		}else{
			itemFlag &= ~FLAG_CPDELETE;
		}
	}
	
	
	/**
	 * A mask of several flags ORed together returns true if any of them is set. Because the test
	 * is "> 0", a mask holding bit 31 makes the result negative and returns false, so only bits 0
	 * to 30 work here; every FLAG_ constant lies in that range.
	 */
	public boolean getBanFlag(int flagPos){
		return (flagPos & itemFlag) > 0;
	}
	
	/**
	 * Sets or clears every bit in the mask, for example setBanFlag(FLAG_BAN_PC | FLAG_BAN_PAD,
	 * false) clears both.
	 */
	public void setBanFlag(int flagPos, boolean value){
		if(value){
			itemFlag |= flagPos;			
		}else{
			itemFlag &= ~flagPos;
		}
	}
	

	public boolean isAllShield() {
		return (FLAG_ALLSHIELD & itemFlag) > 0;
	}

	public void setAllShield(boolean flag) {
		if(flag){
			itemFlag |= FLAG_ALLSHIELD;			
		}else{
			itemFlag &= ~FLAG_ALLSHIELD;
		}
	}

	public boolean isBanPublic() {
		return (FLAG_BANPUBLIC & itemFlag) > 0;
	}

	public void setBanPublic(boolean flag) {
		if(flag){
			itemFlag |= FLAG_BANPUBLIC;			
		}else{
			itemFlag &= ~FLAG_BANPUBLIC;
		}
	}

	public boolean isAreaShield() {
		return (FLAG_AREASHIELD & itemFlag) > 0;
	}

	public void setAreaShield(boolean flag) {
		if(flag){
			itemFlag |= FLAG_AREASHIELD;			
		}else{
			itemFlag &= ~FLAG_AREASHIELD;
		}
	}

	public boolean isBanDownload() {
		return (FLAG_BANDOWNLOAD & itemFlag) > 0;
	}
	
	public void setBanDownload(boolean flag) {
		if(flag){
			itemFlag |= FLAG_BANDOWNLOAD;			
		}else{
			itemFlag &= ~FLAG_BANDOWNLOAD;
		}
	}
	
	public boolean isBanUGC(){
		return (FLAG_BAN_UGC & itemFlag) > 0;
	}
	
	public void setBanUGC(boolean flag){
		if(flag){
			itemFlag |= FLAG_BAN_UGC;			
		}else{
			itemFlag &= ~FLAG_BAN_UGC;
		}	
	}
	
	public int getItemFlag() {
		return itemFlag;
	}

	public void setItemFlag(int itemFlag) {
		this.itemFlag = itemFlag;
	}

	/**
	 * 原始视频宽，高，码率
	 */
	
	public boolean isOriginal(){
		// All three must be positive, so a single value left at its -1 default makes this false.
		return nWidth > 0 && nHeight > 0 && nBps > 0;
	}
	
	
	public short getNWidth() {
		return nWidth;
	}

	public void setNWidth(short width) {
		this.nWidth = width;
	}

	public short getNHeight() {
		return nHeight;
	}

	public void setNHeight(short height) {
		this.nHeight = height;
	}

	public int getNBps() {
		return nBps;
	}

	public void setNBps(int bps) {
		this.nBps = bps;
	}

	public boolean isPacked() {
		return packed;
	}

	public void setPacked(boolean packed) {
		this.packed = packed;
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}


	public int getItemID() {
		return itemID;
	}
	
	
	public int getShow_me() {
		return show_me;
	}

	public void setShow_me(int show_me) {
		this.show_me = show_me;
	}

	public void setItemID(int itemID) {
		this.itemID = itemID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Keeps only the units digit, for example status 1123 gives 3.
	 */
	public int getStatus() {
		//返回状态仍然需要1位数
		return status % 10;
	}
	
	/**
	 * Returns the packed value, for example 1123, which toJSON also writes under "status".
	 */
	public int getRealStatus() {
		return status;
	}
	
	
	/**
	 * 0为标清，1为自制，2为原始
	 * @return
	 */
	public int getHDType(){
		// Shares the logoPosition field with getLogoPosition and getMarkPosition, and returns it
		// without any digit split.
		return logoPosition;
	}
	
	public void setHDType(int hdType){
		this.logoPosition = hdType;
	}
	
	/**
	 * 状态的十位
	 * @return
	 */
	public int getHD(){
		//0表示标清
		int hd = (status % 100)/10;
		// Tens digit, for example status 1123 gives (1123 % 100) / 10 = 2.
		return hd;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(int ownerID) {
		this.ownerID = ownerID;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getMediatype() {
		return mediatype;
	}

	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getUserpic() {
		return userpic;
	}

	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}

	public int getFavorall() {
		return favorall;
	}

	public void setFavorall(int favorall) {
		this.favorall = favorall;
	}

	public int getRatingall() {
		return ratingall;
	}

	public void setRatingall(int ratingall) {
		this.ratingall = ratingall;
	}

	public int getOwnerItemCount() {
		return ownerItemCount;
	}

	public void setOwnerItemCount(int ownerItemCount) {
		this.ownerItemCount = ownerItemCount;
	}

	public List<HashMap> getTags() {
		return tags;
	}

	public void setTags(List<HashMap> tags) {
		this.tags = tags;
	}

	public String getCpInfo() {
		return cpInfo;
	}

	public void setCpInfo(String cpInfo) {
		this.cpInfo = cpInfo;
	}

	public int getDenyDownload() {
		return denyDownload;
	}

	public void setDenyDownload(int denyDownload) {
		this.denyDownload = denyDownload;
	}

	public String getIs3gParnerItem() {
		return is3gParnerItem;
	}

	public void setIs3gParnerItem(String is3gParnerItem) {
		this.is3gParnerItem = is3gParnerItem;
	}

	/**
	 * Exports every field except tags, cpInfo, formatted strings and playNum. nickname, username
	 * and userpic become "" when null, other nulls stay null, and status and itemFlag are written
	 * raw.
	 */
	public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		result.put("itemID", getItemID());
		result.put("code", getCode());
		result.put("show_me", this.show_me);
		result.put("md5", this.md5);
		result.put("md5level", this.md5level);
		result.put("logoPosition", this.logoPosition);
		result.put("status", this.status);
		result.put("title", getTitle());
		result.put("ownerID", getOwnerID());
		result.put("nickname", notNull(getNickname()));
		// Writes the literal 0, whatever the director field holds.
		result.put("director", 0);
		result.put("username",
				notNull(getUsername()));
		result.put("isChecked", getIsChecked());
		result.put("picurl", getPicurl());
		result.put("channelID", getChannelID());
		result.put("isShareEnable", getIsShareEnable());
		result.put("isDownEnable", getIsDownEnable());
		result.put("mediatype", getMediatype());
		result.put("comments", getComments());
		// The key is lowercase "pubdate", and the value is the raw long from pubDate.
		result.put("pubdate", getPubDate());
		result.put("userpic", notNull(getUserpic()));
		result.put("favorall", getFavorall());
		result.put("ratingall", getRatingall());
		result.put("ratingavg", getRatingavg());
		result.put("tag", getTag());
		result.put("denyDownload", getDenyDownload());
		result.put("totalTime", getTotalTime());
		result.put("itemSource", getItemSource());
		result.put("nWidth", getNWidth());
		result.put("nHeight", getNHeight());
		result.put("nBps", getNBps());
		result.put("itemFlag", this.itemFlag);
		return result;
	}
	
	/**
	 * Used only by toJSON so that the three name and picture fields never appear as null.
	 */
	private String notNull(String value){
		if(value == null){
			return "";
		}
		return value;
	}
	
	//简要信息
	public String toSimpleJSON(){
		// hdType carries the whole logoPosition value, hasPassword a boolean, and isOriginal 1 or
		// 0; the object is returned already serialized to a string.
		JSONObject jo = new JSONObject();
		jo.put("title", this.title);
		jo.put("tag", this.tag);
		jo.put("channelId", this.getChannelID());
		jo.put("totalTime", this.totalTime);
		jo.put("hdType", this.getHDType());
		jo.put("mediaType", this.getMediatype());
		jo.put("hasPassword", this.hasPasswd());
		jo.put("nBps", this.getNBps());
		jo.put("nWidth", this.getNWidth());
		jo.put("nHeight", this.getNHeight());
		jo.put("isOriginal", this.isOriginal()? 1 : 0);
		return jo.toString();
	}

	/**
	 * commons-lang reflection skips transient and static fields, so two items that differ only in
	 * nickname, tags or another transient field are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	/**
	 * Built by reflection as well, so it lists only non-transient instance fields.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	public long getPubDate() {
		return pubDate;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public Timestamp getOldpubDate() {
		return oldpubDate;
	}

	public void setOldpubDate(Timestamp oldpubDate) {
		this.oldpubDate = oldpubDate;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getDirector() {
		return director;
	}

	public void setDirector(int director) {
		this.director = director;
	}

	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}

	public int getChannelID() {
		return channelID;
	}

	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public int getIsShareEnable() {
		return isShareEnable;
	}

	public void setIsShareEnable(int isShareEnable) {
		this.isShareEnable = isShareEnable;
	}

	public int getIsDownEnable() {
		return isDownEnable;
	}

	public void setIsDownEnable(int isDownEnable) {
		this.isDownEnable = isDownEnable;
	}

	public String getItemSource() {
		return itemSource;
	}

	public void setItemSource(String itemSource) {
		this.itemSource = itemSource;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getFormatPubDate() {
		if(formatPubDate == null){
			// Cached after the first call, so a later setPubDate does not change the result unless
			// setFormatPubDate(null) clears the cache; Date(long) reads pubDate as milliseconds.
			formatPubDate = DateUtil.dateToString(new Date(getPubDate()), "yyyy-MM-dd");
		}
		return formatPubDate;
	}

	public void setFormatPubDate(String formatPubDate) {
		this.formatPubDate = formatPubDate;
	}

	public String getFormatTag() {
		return formatTag;
	}

	public void setFormatTag(String formatTag) {
		this.formatTag = formatTag;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public String getFormatTotalTime() {
		if(formatTotalTime == null){
			// Cached in the same way as formatPubDate, so a later setTotalTime is not reflected.
			formatTotalTime = Utility.getTime(totalTime);
		}
		return formatTotalTime;
	}

	public void setFormatTotalTime(String formatTotalTime) {
		this.formatTotalTime = formatTotalTime;
	}

	public Float getRatingavg() {
		return ratingavg;
	}

	public void setRatingavg(Float ratingavg) {
		this.ratingavg = ratingavg;
	}

	public int getFormatRatingavg() {
		return formatRatingavg;
	}

	public void setFormatRatingavg(int formatRatingavg) {
		this.formatRatingavg = formatRatingavg;
	}

	/**
	 * logoPosition packs two digits, for example 23 gives logo 3 here and mark 2 from
	 * getMarkPosition.
	 */
	public int getLogoPosition() {
		return logoPosition % 10;
	}
	
	public int getMarkPosition() {
		return logoPosition / 10;
	}

	public void setLogoPosition(int logoPosition) {
		this.logoPosition = logoPosition;
	}

	public String getBigPicUrl(){
		if(picurl == null){
			return null;
		}
		// Replaces the file name before the last dot with "w", for example "img/abc.jpg" becomes
		// "img/w.jpg". If the URL has no slash, no dot, or has its last dot before its last slash,
		// it is returned unchanged.
		int pos = picurl.lastIndexOf("/");
		int pos1 = picurl.lastIndexOf(".");
		if(pos == -1 || pos1 == -1 || pos1 < pos){
			return picurl;
		}else{
			return picurl.substring(0,pos+1)+"w"+picurl.substring(pos1);
		}
		
	}
	
	public String getYouKuBigPicUrl() {
		if (picurl == null) {
			return null;
		}
		// The first pattern found decides the result, and String.replace changes every occurrence
		// of it; if neither pattern matches, picurl is returned as is.
		if (picurl.contains(".com/0")) {
			return picurl.replace(".com/0", ".com/1");
		}
		if (picurl.contains(".com/050D")) {
			return picurl.replace(".com/050D", ".com/050E");
		}
		return picurl;
	}
	
	public boolean hasPasswd(){
		// Hundreds digit, for example 1123 % 1000 / 100 = 1, which means a password is set.
		return (status%1000/100)==1;
	}
	
	/**
	 * Only moves the hundreds digit between 0 and 1. A digit of 2 or more is left unchanged by
	 * either call, and no other digit is touched.
	 */
	public void setHasPasswd(boolean val){
		if(val){
			if((status%1000/100)==0){
				status+=100;
			}
		}else{
			if((status%1000/100)==1){
				status-=100;
			}
		}
	}
	
	/**
	 * Thousands digit, for example 3123 gives 3123 % 10000 / 1000 = 3.
	 */
	public int getScale(){
		return status%10000/1000;
	}
	
	/**
	 * Replaces the thousands digit, for example 1123 with setScale(3) gives 1123 - 1000 + 3000 =
	 * 3123. The val argument is not range-checked, so a value of 10 or more carries into higher
	 * digits.
	 */
	public void setScale(int val){
		int nowScale=getScale();
		if(nowScale==0) {
			status+=1000*val;
		}else {
			status=(status-(1000*nowScale))+(1000*val);
		}
	}
	
	/**
	 * The code is concatenated as it stands, so a null code yields the text "null" in the link.
	 */
	public String getPlayLink(){
		return "http://www.eltevel.com/programs/view/" + getCode() + "/";
	}

	/**
	 * 判断是否能被播放
	 */
	public boolean isAvailable(){
		// The local checks run first, and because && short-circuits, ItemAPIClient is called only
		// when they all pass.
		return this.isChecked > 0
				&& !this.hasPasswd()
				&& !this.isBanPublic()
				&& !this.isAllShield()
				&& !this.isBanByChecked();
	}	
	
	public boolean isBanByChecked(){
		// The decision for isChecked belongs to ItemAPIClient; this class passes it the raw value.
		return ItemAPIClient.isBanChecked(isChecked);
	}
	
	public ItemCType getItemCType(){
		// A negative itemFlag, meaning bit 31 is set, is classified before any other bit is read.
		// Zero gives _3 and bit 29 gives _2. For example 1 << 29 gives _2, and FLAG_BAN_PC alone
		// gives _3.
		if(itemFlag < 0){
			itemCType = ItemCType._1黑视频;
			return itemCType;
		}
		if(itemFlag ==0){
			itemCType = ItemCType._3灰视频;
			return itemCType;
		}
		if((FLAG_ITEM_CTYPE_LOW & itemFlag)>0){
			itemCType = ItemCType._2白视频;
		}else{
			itemCType = ItemCType._3灰视频;
		}
		return itemCType;
	}
	
	public static void main(String[] argv){

		// With these values, 300 / 100 = 3.0, which is not below 1.56, so scaleType ends as 1; a
		// non-positive side also gives 1.
		int scaleType =0 ;
        int height = 100;
        int width = 300;

        if(height>0 && width>0){
            if(width*1.0f/height<1.56f){
                scaleType = 0;
            }else{
                scaleType = 1;
            }
        }else{
            scaleType = 1;
        }

	}

	public int getMd5level() {
		return md5level;
	}

	public void setMd5level(int md5level) {
		this.md5level = md5level;
	}
	
	
}
