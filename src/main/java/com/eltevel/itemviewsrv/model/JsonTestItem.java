/*
 * Holds one media item's metadata and turns it into three outputs: the full JSONObject from
 * toJSON, the short JSON string from toSimpleJSON, and the sparse map from
 * getJsonItemMap4Memcache. The int itemFlag is a bitmask read and written by the named is/set
 * pairs, by getBanFlag/setBanFlag, and by getItemCType and isAvailable. logoPosition packs two
 * decimal digits that the HD-type, logo and mark accessors all share, and setStatus also rewrites
 * the HD field. Formatted date and duration strings are computed on first read and cached.
 */
package com.eltevel.itemviewsrv.model;

import com.eltevel.itemviewsrv.client.ItemAPIClient;
import com.eltevel.itemviewsrv.tool.Utility;
import com.eltevel.utils.lang.BaseObject;
import com.eltevel.utils.lang.DateUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.json.simple.JSONObject;

/**
 * equals, hashCode and toString are all reflection-based, so every field declared here takes part
 * in them without being listed.
 */
public class JsonTestItem extends BaseObject<JsonTestItem> {
	private static final long serialVersionUID = 3179821116778587352L;

	private static final Logger log = Logger.getLogger(JsonTestItem.class);

	/**
	 * 是否标识了CP直接删除
	 **/
	private static final int BASE_FLAG = 1;
	/**
	 * Each flag is a single bit, so flags combine with | inside itemFlag. FLAG_CPDELETE and
	 * BASE_FLAG are both bit 0, FLAG_ITEM_CTYPE_LOW is 1 << 29 and FLAG_BAN_UGC is 1 << 30. No
	 * constant uses bit 31, so any masked result built from them is non-negative and the "> 0"
	 * tests below hold.
	 */
	public static final int FLAG_CPDELETE = 1;
	public static final int FLAG_ALLSHIELD = 2;
	public static final int FLAG_BANPUBLIC = 4;
	public static final int FLAG_AREASHIELD = 8;
	public static final int FLAG_BANDOWNLOAD = 16;
	// 禁止上传标识
	public static final int FLAG_BAN_UPLOAD = 32;
	// 禁止剪辑标识
	public static final int FLAG_BAN_CLIP = 64;
	// 禁止PC客户端标识
	public static final int FLAG_BAN_PC = 128;
	// 禁止手机标识
	public static final int FLAG_BAN_PHONE = 256;
	// 禁止手机第三方标识
	public static final int FLAG_BAN_PHONE_THIRD_PARTY = 512;
	// 禁止平板标识
	public static final int FLAG_BAN_PAD = 1024;
	// 禁止播放MP4标识
	public static final int FLAG_BAN_MP4 = 2048;
	// 禁止TV版播放标识
	public static final int FLAG_BAN_TV = 4096;
	public static final int FLAG_PAD_BROWSER = 8192;
	// 禁止分享标识
	public static final int FLAG_BAN_SNS_SHARE = 16384;
	// 禁止无线设备APP分发标识
	public static final int FLAG_APP_STORE = 32768;
	// 禁止第三方开放平台标识
	public static final int FLAG_BAN_THIRD_PARTY_OPEN_API = 65536;
	// 禁止ISP标识
	public static final int FLAG_BAN_ISP = 131072;
	// 浅度素材片段重复标识
	public static final int FLAG_BAN_SHALLOW_LINK = 262144;
	// 深度素材片段重复标识
	public static final int FLAG_BAN_DEEP_LINK = 524288;
	// 禁止UGC
	public static final int FLAG_BAN_UGC = 1 << 30;
	// 描述标识
	public static final int FLAG_ITEM_CTYPE_LOW = 536870912;

	/**
	 * 返回是否标注了CP禁播标志
	 **/
	public boolean isCpDelete() {
		// Tests bit 0 only. An itemFlag of 5 (bits 0 and 2) gives true here and also true in
		// isBanPublic.
		return (BASE_FLAG & itemFlag) > 0;
	}

	/**
	 * 设置是否为CP点播的删除标志
	 * 
	 * @param flag
	 *            true：标注
	 */
	public void setCpDelete(boolean flag) {
		if (flag) {
			itemFlag = itemFlag | BASE_FLAG;
		} else {
			// ~BASE_FLAG clears bit 0 and leaves every other flag bit as it was.
			itemFlag = itemFlag & (~BASE_FLAG);
		}
	}

	/**
	 * Returns true when any bit of the mask is set, not all of them. getBanFlag(FLAG_BAN_PC |
	 * FLAG_BAN_PAD) is true when only the PC bit (128) is present.
	 */
	public boolean getBanFlag(int flagPos) {
		return (flagPos & itemFlag) > 0;
	}

	/**
	 * A combined mask sets or clears several bits in one call. setBanFlag(FLAG_BAN_PC |
	 * FLAG_BAN_PAD, true) turns on both 128 and 1024.
	 */
	public void setBanFlag(int flagPos, boolean value) {
		if (value) {
			itemFlag |= flagPos;
		} else {
			itemFlag &= ~flagPos;
		}
	}

	/**
	 * This and the pairs below it are fixed-mask versions of getBanFlag/setBanFlag for one flag
	 * each.
	 */
	public boolean isAllShield() {
		return (FLAG_ALLSHIELD & itemFlag) > 0;
	}

	public void setAllShield(boolean flag) {
		if (flag) {
			itemFlag |= FLAG_ALLSHIELD;
		} else {
			itemFlag &= ~FLAG_ALLSHIELD;
		}
	}

	public boolean isBanPublic() {
		return (FLAG_BANPUBLIC & itemFlag) > 0;
	}

	public void setBanPublic(boolean flag) {
		if (flag) {
			itemFlag |= FLAG_BANPUBLIC;
		} else {
			itemFlag &= ~FLAG_BANPUBLIC;
		}
	}

	public boolean isAreaShield() {
		return (FLAG_AREASHIELD & itemFlag) > 0;
	}

	public void setAreaShield(boolean flag) {
		if (flag) {
			itemFlag |= FLAG_AREASHIELD;
		} else {
			itemFlag &= ~FLAG_AREASHIELD;
		}
	}

	public boolean isBanDownload() {
		return (FLAG_BANDOWNLOAD & itemFlag) > 0;
	}

	public void setBanDownload(boolean flag) {
		if (flag) {
			itemFlag |= FLAG_BANDOWNLOAD;
		} else {
			itemFlag &= ~FLAG_BANDOWNLOAD;
		}
	}

	public boolean isBanUGC() {
		return (FLAG_BAN_UGC & itemFlag) > 0;
	}

	public void setBanUGC(boolean flag) {
		if (flag) {
			itemFlag |= FLAG_BAN_UGC;
		} else {
			itemFlag &= ~FLAG_BAN_UGC;
		}
	}

	/**
	 * 视频标识,移动端禁播标识统一使用,最低4位为删除标注,禁播标注
	 * */
	private int itemFlag;
	/**
	 * 视频真实状况 status 为 1或者2时,也该正常
	 * */
	private int realStatus;

	/**
	 * 上传视频未转码之前的宽/高/bps
	 * */
	private short nWidth = -1;
	/**
	 * -1 is the "unknown" default for the pre-transcode width, height and bps. isOriginal and
	 * getJsonItemMap4Memcache test against it.
	 */
	private short nHeight = -1;
	private int nBps = -1;

	/**
	 * Requires all three pre-transcode values to be positive, so any one still at the -1 default
	 * gives false.
	 */
	public boolean isOriginal() {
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

	public int getItemFlag() {
		return itemFlag;
	}

	public void setItemFlag(int itemFlag) {
		this.itemFlag = itemFlag;
	}

	/**
	 * Excluded from Jackson output, and not written by toJSON or the memcache map either.
	 */
	@JsonIgnore
	private boolean packed;

	public boolean isPacked() {
		return packed;
	}

	public void setPacked(boolean packed) {
		this.packed = packed;
	}

	@JsonIgnore
	private int playNum;

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	private String md5;

	private int md5level;

	public String getMd5() {
		return md5;
	}

	public int getMd5level() {
		return md5level;
	}

	public void setMd5level(int md5level) {
		this.md5level = md5level;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/** 媒体id **/
	private int itemID;
	/**
	 * -1 is the default here, and getJsonItemMap4Memcache leaves the key out while it still holds
	 * -1.
	 */
	private int show_me = -1;

	public int getShow_me() {
		return show_me;
	}

	public void setShow_me(int show_me) {
		this.show_me = show_me;
	}

	/** 媒体编号 **/
	private String code;

	/** 当前状态 **/
	private int status;
	public int getRealStatus() {
		return status;
	}
	
	/**
	 * Reads the raw packed logoPosition, not a separate field, so the HD type carries both packed
	 * digits.
	 */
	public int getHDType(){
		return this.logoPosition;
	}

	/**
	 * Overwrites the whole packed logoPosition, which changes the values returned by
	 * getLogoPosition and getMarkPosition too.
	 */
	public void setHDType(int hdType) {
		this.logoPosition = hdType;
	}

	/**
	 * 高清标识
	 * 
	 * @param hD
	 */
	public void setHD(int hD) {
		HD = hD;
	}

	public int getHD() {
		return HD;
	}

	public void setStatus(int status) {
		// HD takes the tens digit of status. For status 1234, 1234 % 100 = 34 and 34 / 10 = 3, so
		// HD becomes 3. Calling setHD after setStatus replaces this derived value.
		this.HD = status % 100 / 10;
		this.status = status;
	}

	/** 媒体名称 **/
	private String title;
	/** 作者ID( 即上传者 **/
	private int ownerID;
	/** 作者昵称( 即上传者 **/
	@JsonIgnore
	private transient String nickname;
	@JsonIgnore
	private transient String username;
	@JsonIgnore
	private transient int director;
	/** 缩略图URL **/
	private String picurl;
	/** 视频类型 **/
	private String mediatype;
	/** 简介 **/
	private String comments;
	/** 显示时间 **/
	@JsonIgnore
	private String formatPubDate;
	/** 创建时间 **/
	private long pubDate;
	/** 发布日期 **/
	@JsonIgnore
	private Timestamp oldpubDate;
	/** 用户图标 **/
	@JsonIgnore
	private String userpic;
	private int totalTime;
	/** 格式化的时长 **/
	@JsonIgnore
	private String formatTotalTime;
	/** 审核状态 **/
	private int isChecked;
	/** 频道ID **/
	private int channelID;
	/** -1为不限制 **/
	@JsonIgnore
	private int isShareEnable = -1;
	/** 下载标识 **/
	private int isDownEnable = -1;
	/** 视频来源 **/
	private String itemSource;
	/** 收藏总次数 **/
	private int favorall;
	/** 评价总次数 **/
	private int ratingall;
	/** 评分均值 **/
	private Float ratingavg;
	/** 评分均值 **/
	@JsonIgnore
	private int formatRatingavg;
	/** 标签 **/
	@JsonIgnore
	private List<HashMap> tags;

	private String tag;

	@JsonIgnore
	private String formatTag;
	/** cp信息 **/
	@JsonIgnore
	private String cpInfo;
	/** 电视剧电影专辑下载标识 **/
	private int denyDownload;
	
	/**
	 * Packs two decimal digits: the ones digit is the logo position and the rest is the mark
	 * position.
	 */
	private int logoPosition;
	
	/**
	 * For logoPosition 23 this returns 23 % 10 = 3.
	 */
	public int getLogoPosition(){
		return logoPosition % 10;
	}
	
	/**
	 * 播放页面角标位置
	 * @return
	 */
	public int getMarkPosition(){
		// For logoPosition 23 this returns 23 / 10 = 2. Any value above 99 leaves more than one
		// digit here.
		return logoPosition / 10;
	}

	public void setLogoPosition(int logoPosition) {
		this.logoPosition = logoPosition;
	}

	// 私有方法，只用于toJSON()操作,检查非空
	private String notNull(String value) {
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Writes every field under a fixed key, including null strings and default values.
	 * json-simple's JSONObject is a map, so the key order is not kept.
	 */
	public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		result.put("itemID", this.getItemID());
		result.put("code", this.getCode());
		result.put("show_me", this.show_me);
		result.put("md5", this.md5);
		result.put("md5level", this.md5level);
		result.put("logoPosition", this.logoPosition);
		result.put("status", this.status);
		result.put("title", this.getTitle());
		result.put("ownerID", this.getOwnerID());
		result.put("nickname", notNull(this.getNickname()));
		// Writes 0 whatever the director field holds.
		result.put("director", 0);
		result.put("username", notNull(this.getUsername()));
		result.put("isChecked", this.getIsChecked());
		result.put("picurl", this.getPicurl());
		result.put("channelID", this.getChannelID());
		result.put("isShareEnable", this.getIsShareEnable());
		result.put("isDownEnable", this.getIsDownEnable());
		result.put("mediatype", this.getMediatype());
		result.put("comments", this.getComments());
		// The key here is lowercase "pubdate", while getJsonItemMap4Memcache uses "pubDate", so
		// readers of each output need the matching key.
		result.put("pubdate", this.getPubDate());
		result.put("userpic", notNull(this.getUserpic()));
		result.put("favorall", this.getFavorall());
		result.put("ratingall", this.getRatingall());
		result.put("ratingavg", this.getRatingavg());
		result.put("tag", this.getTag());
		result.put("denyDownload", this.getDenyDownload());
		result.put("totalTime", this.getTotalTime());
		result.put("itemSource", this.getItemSource());
		result.put("nWidth", this.getNWidth());
		result.put("nHeight", this.getNHeight());
		result.put("nBps", this.getNBps());

		// The raw bitmask is written whole, so a reader must apply the same FLAG_ constants to
		// decode it.
		result.put("itemFlag", itemFlag);
		return result;
	}

	/**
	 * Builds a smaller view with its own key spellings ("channelId", "mediaType", "hasPassword")
	 * and returns it already serialized as a string.
	 */
	public String toSimpleJSON() {
		JSONObject jo = new JSONObject();
		jo.put("title", this.title);
		jo.put("tag", this.tag);
		jo.put("channelId", getChannelID());
		jo.put("totalTime", this.totalTime);
		// hdType is the whole packed logoPosition value, as returned by getHDType.
		jo.put("hdType", this.getHDType());
		jo.put("mediaType", this.getMediatype());
		jo.put("hasPassword", hasPasswd());
		jo.put("nBps", getNBps());
		jo.put("nWidth", getNWidth());
		jo.put("nHeight", getNHeight());
		// The boolean is sent as 1 or 0 rather than as true or false.
		jo.put("isOriginal", isOriginal() ? 1 : 0);
		return jo.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Reflection equality compares the non-transient fields, which include cached values such
		// as formatPubDate, formatTotalTime and itemCType. Two items with the same data can
		// therefore differ once one of them has computed a cache.
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public int hashCode() {
		// Uses the same reflection rules as equals, so equal objects get equal hash codes.
		return HashCodeBuilder.reflectionHashCode(this);
	}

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
		if (username == null) {
			return "";
		}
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
		// Formats pubDate (read as epoch milliseconds by Date) as yyyy-MM-dd once and caches the
		// result. setPubDate does not clear the cache, so setFormatPubDate(null) is needed to get
		// a fresh string after the date changes.
		if (formatPubDate == null) {
			formatPubDate = DateUtil.dateToString(new Date(getPubDate()),
					"yyyy-MM-dd");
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
		// Caches whatever Utility.getTime returns for totalTime. Later calls to setTotalTime do
		// not refresh it unless the cache is reset with setFormatTotalTime(null).
		if (formatTotalTime == null) {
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

	public String getBigPicUrl() {
		if (picurl == null) {
			return null;
		}
		// Keeps everything up to and including the last "/" and the extension from the last "."
		// on. The file name in between becomes "w", so "a/b/x12.jpg" becomes "a/b/w.jpg".
		int pos = picurl.lastIndexOf("/");
		int pos1 = picurl.lastIndexOf(".");
		// With no "/", no ".", or a dot that sits before the last slash (such as a dot in the host
		// name only), the URL is returned unchanged.
		if (pos != -1 && pos1 != -1 && pos1 > pos) {
			return picurl.substring(0, pos + 1) + "w"
					+ picurl.substring(pos1);
		} else {
			return picurl;
		}
	}

	/**
	 * 优酷图片规律，小图以0开始，大图以1开头；
	 * 以050D开头的缩略图对应以050E开头的大图
	 * @return
	 */
	public String getYouKuBigPicUrl(){
		if(picurl == null)
			return null;
		// String.replace rewrites every occurrence of the pattern, not just the first. A null
		// picurl gives null, and a URL matching neither pattern comes back unchanged.
		if(picurl.contains(".com/0"))
			return picurl.replace(".com/0", ".com/1");
		if(picurl.contains(".com/050D"))
			return picurl.replace(".com/050D", ".com/050E");
		return picurl;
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
		if (userpic == null) {
			return "";
		}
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
		if (nickname == null) {
			return "";
		}
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getItemID() {
		return itemID;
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

	public int getStatus() {
		return status;
	}

	private int HD;

	public boolean hasPasswd() {
		return hasPassword;
	}

	public void setHasPasswd(boolean val) {
		this.hasPassword = val;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int val) {
		this.scale = val;
	}

	/**
	 * 视频播放页链接
	 */
	public String getPlayLink() {
		// Appends getCode() directly, so a null code puts the text "null" into the path.
		return "http://www.videosite.example/programs/view/" + getCode() + "/";
	}

	private boolean hasPassword;
	private int scale;

	/**
	 * 是否可用，1.isChecked 2.HasPasswd 3.isBanPublic
	 */
	public boolean isAvailable() {
		// The && operators stop at the first failing condition, so the ItemAPIClient check runs
		// only when the item is checked, has no password, and has neither the ban-public nor the
		// all-shield flag.
		return isChecked > 0 && !hasPasswd() && !isBanPublic()
				&& !isAllShield() && !isBanByChecked();
	}

	public boolean isBanByChecked() {
		// The result depends entirely on ItemAPIClient.isBanChecked for the current isChecked
		// value.
		return ItemAPIClient.isBanChecked(isChecked);
	}

	/**
	 * @desc 视频内容安全等级描述, 用来下发前端, 点播走批量获取
	 */
	@JsonIgnore
	private ItemCType itemCType;
	/**
	 * 可以获取视频的内容安全等级
	 * @return
	 */
	public ItemCType getItemCType() {
		// A negative itemFlag means bit 31 is set, and that alone selects _1黑视频. A zero itemFlag
		// has no bits set and gives _3灰视频. Each result is also stored in itemCType.
		if (itemFlag < 0) {
			itemCType = ItemCType._1黑视频;
			return itemCType;
		}
		else if(itemFlag == 0){
			itemCType = ItemCType._3灰视频;
			return itemCType;
		}

		// With itemFlag = FLAG_ITEM_CTYPE_LOW | FLAG_BANPUBLIC (536870916), the value is positive
		// and bit 29 is set, so the result is _2白视频. Other positive values without bit 29 give
		// _3灰视频.
		if ((FLAG_ITEM_CTYPE_LOW & itemFlag) > 0) {
			itemCType = ItemCType._2白视频;
		} else {
			itemCType = ItemCType._3灰视频;
		}
		return itemCType;
	}

	public Map<String, Object> getJsonItemMap4Memcache() {
		// Builds a sparse map: most keys appear only when their value differs from the field's
		// default (0, -1, null or empty string). A reader must treat a missing key as that
		// default.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("itemID", itemID);
		result.put("code", code);
		if (this.status != 0)
			result.put("status", status);
		if (!StringUtils.isEmpty(title))
			result.put("title", title);
		if (this.ownerID != 0)
			result.put("ownerID", ownerID);
		if (!StringUtils.isEmpty(picurl))
			result.put("picurl", picurl);
		if (!StringUtils.isEmpty(mediatype))
			result.put("mediatype", mediatype);
		if (!StringUtils.isEmpty(comments))
			result.put("comments", comments);
		if (this.pubDate != 0)
			result.put("pubDate", pubDate);
		if (this.totalTime != 0)
			result.put("totalTime", totalTime);
		// itemID, code, isChecked and md5 are always written, even when they are zero or null.
		result.put("isChecked", isChecked);
		if (this.channelID != 0)
			result.put("channelID", channelID);
		if (this.isDownEnable != 0)
			result.put("isDownEnable", isDownEnable);
		if (!StringUtils.isEmpty(itemSource))
			result.put("itemSource", itemSource);
		if (this.favorall != 0)
			result.put("favorall", favorall);
		if (this.ratingall != 0)
			result.put("ratingall", ratingall);
		if (this.ratingavg != null && this.ratingavg.floatValue() != 0.0f)
			result.put("ratingavg", ratingavg);
		if (!StringUtils.isEmpty(tag))
			result.put("tag", tag);
		if (this.denyDownload != 0)
			result.put("denyDownload", denyDownload);
		if (this.show_me != -1)
			result.put("show_me", show_me);
		result.put("md5", md5);
		if (this.md5level != 0)
			result.put("md5level", md5level);
		if (this.logoPosition != 0)
			result.put("logoPosition", logoPosition);
		// These three use -1, their initialisers, as the value to omit, so a real 0 is still
		// written.
		if (nWidth != -1) {
			result.put("nWidth", nWidth);
		}
		if (nHeight != -1) {
			result.put("nHeight", nHeight);
		}
		if (nBps != -1) {
			result.put("nBps", nBps);
		}
		if(itemFlag != 0){
			result.put("itemFlag", itemFlag);
		}
		// realStatus appears in this map only; neither toJSON nor toSimpleJSON writes it.
		if(realStatus != 0){
			result.put("realStatus", realStatus);
		}
		return result;
	}

	public static void main(String[] argv) {
		int scaleType = 0;
		int height = 100;
		int width = 300;
		if (height > 0 && width > 0) {
			if (width * 1.0f / height < 1.56f) {
				scaleType = 0;
			} else {
				scaleType = 1;
			}
		} else {
			scaleType = 1;
		}

	}
}
