/*
 * Holds one stored video component as a serializable bean and turns it into JSON or cache maps.
 * Three integer fields pack several values each: itemFlag is a bit mask of ban and state flags
 * read and written with AND, OR and complement, status packs decimal digits (ones = state, tens =
 * HD, hundreds = password, thousands = scale), and logoPosition packs a logo digit and a mark
 * digit. toJSON writes every output field, toSimpleJSON writes a small derived subset, and
 * getJsonItemMap4Memcache writes a sparse map that leaves out fields still at their defaults.
 * Formatted date and duration strings are computed on first read and cached in transient fields.
 */
package com.eltevel.itemviewsrv.model;

import com.eltevel.itemviewsrv.client.ItemAPIClient;
import com.eltevel.itemviewsrv.tool.Utility;
import com.eltevel.utils.lang.DateUtil;
import com.eltevel.utils.web.SourceTypeTool;

import java.io.Serializable;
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
 * 组件基础结构,itemviewsrv只做存储器用，不关注具体内容
 * 
 */
public class Item implements Serializable {

	/**
	 * Java serialization checks this id when reading a stream back, so changing it makes earlier
	 * serialized items unreadable; transient fields are never written to that stream.
	 */
	private static final long serialVersionUID = 3179821116778587352L;

	private static final Logger log = Logger.getLogger(Item.class);

	private static final int BASE_FLAG = 1;

	/** 0:表示组件有效 1:表示组件被删除 */
	public static final int FLAG_CPDELETE = 1; // 第一位 组件有效与否，为1表示组件被删除

	/** 2:表示该组件全部禁播组件 */
	public static final int FLAG_ALLSHIELD = 2; // 是否全部禁播组件 1:为全部禁播

	/** 4:表示该组件禁正式组件 */
	public static final int FLAG_BANPUBLIC = 4; // 是否是禁正式组件 1:为禁正式组件
	/** 8:表示该组件区域组件 */
	public static final int FLAG_AREASHIELD = 8; // 是否是区域组件 1:为区域组件
	/** 16:表示该组件禁止下载 */
	public static final int FLAG_BANDOWNLOAD = 16; // 是否是禁止下载 1:为禁止下载
	/** 32:表示该组件禁止上传 */
	public static final int FLAG_BAN_UPLOAD = 32; // 是否是禁止上传 1:为禁止上传
    /** 64:表示该组件禁止截屏收割 */
    public static final int FLAG_BAN_CLIP = 64;
    /** 128:表示该组件禁止PC端播放 */
    public static final int FLAG_BAN_PC = (1<<7);
    /** 256:表示该组件禁止手机播放 可能为android或ios或其他 */
    public static final int FLAG_BAN_PHONE = (1<<8);
    /** 512:表示该组件禁止手机播放 该手机是第三方的 */
    public static final int FLAG_BAN_PHONE_THIRD_PARTY = (1<<9);
    /** 1024:表示该组件禁止PAD端播放 */
    public static final int FLAG_BAN_PAD = (1<<10);
    /** 2048:表示该组件禁止PC mp4播放 */
    public static final int FLAG_BAN_MP4 = (1<<11);
    /** 4096:表示该组件禁止tv端播放 */
    public static final int FLAG_BAN_TV = (1<<12);
    /** 8192:表示该组件允许PAD端浏览播放 */
    public static final int FLAG_PAD_BROWSER = (1<<13);
    /** 16384:表示该组件禁止社交网络分享 */
    public static final int FLAG_BAN_SNS_SHARE = (1<<14);
    /** 32768:表示该组件只允许客户端播放 不允许web端播放 App用 */
    public static final int FLAG_APP_STORE = (1<<15);
    /** 65536:表示该组件禁止第三方开放api调用 */
    public static final int FLAG_BAN_THIRD_PARTY_OPEN_API = (1<<16);
    /** 131072:表示该组件禁止isp */
    public static final int FLAG_BAN_ISP = (1<<17);
    /** 262144:表示该组件禁止浅链接 */
    public static final int FLAG_BAN_SHALLOW_LINK = (1<<18);
    /** 524288:表示该组件禁止深链接 */
    public static final int FLAG_BAN_DEEP_LINK = (1<<19);
    /** 1073741824:表示该组件禁止UGC */
    public static final int FLAG_BAN_UGC = (1<<30);

    /** 536870912:表示该组件ctype=4 */
    public static final int FLAG_ITEM_CTYPE_LOW = (1<<29);
	
        
    /** 用于确定组件 */
	private int itemID;
	/** 组件code */
	private String code;
	// 组件状态，个位为状态，十位为HD，百位为密码，千位为scale
	private int status;
	/** 组件title */
	private String title;

	/** 组件拥有者用户id */
	private int ownerID;

	/**
     * 组件拥有者的用户名
     */
	@JsonIgnore
	private transient String nickname;

	/** 上传者帐号名 */
	@JsonIgnore
	private transient String username;

	/** 用户角色，0是普通用户，1是长视频用户 */
	@JsonIgnore
	private transient int director;

	/** 组件图片url */
	private String picurl;

	/** 组件类型，如：音樂、原創、雜誌、電影 */
	private String mediatype;

	/** 组件描述 */
	private String comments;

	/** 格式化发布时间 */
	@JsonIgnore
	private transient String formatPubDate;

	/** 发布时间 */
	private long pubDate;

	/** 发布时间 */
	@JsonIgnore
	private transient Timestamp oldpubDate;

	/**
     * 组件上传者头像链接
     */
	@JsonIgnore
	private transient String userpic;

	/**
     * 组件播放时长（由视频播放控件计算得出，）
     */
	private int totalTime;

	/**
     * 组件播放时长，（比如：10:19）
     */
	@JsonIgnore
	private transient String formatTotalTime;

	/** 是否审核，-1未审核，0审核不通过，大于0为分类id */
	private int isChecked;

	/**
     * 一级频道id
     */
	private int channelID;

	/**
     * 是否允许被分享
     */
	@JsonIgnore
	private transient int isShareEnable = -1; // 1允许 0不允许

	/** 是否允许被下载 2:自动按原来的控制;1:都可下载;0:都不能下载 */
	private int isDownEnable = 0; // 2允许 1允许 0不允许

	/**
     * 组件源
     */
	private String itemSource;

	/** 收藏次数 */
	private int favorall;

	/** 评价次数 */
	private int ratingall;

	/**
     * 评分
     */
	private Float ratingavg;

	/** 原始总评分 */
	@JsonIgnore
	private transient int formatRatingavg;

	/** 拥有组件数量 */
	@Deprecated
	@JsonIgnore
	private transient int ownerItemCount;

	/** 组件标签 */
	@JsonIgnore
	private transient List<HashMap> tags;
	/** 组件标签 */
	private String tag;
	/** 组件标签 */
	@JsonIgnore
	private transient String formatTag;

	/** 组件cpinfo */
	@JsonIgnore
	private transient String cpInfo;

	/** 是否允许下载，0：允许下载；1：禁止下载 2：强制下载（主要用于版权客户） */
	private int denyDownload;

	/**
     * 是否为3g合作方抓取的组件
     */
	@Deprecated
	@JsonIgnore
	private transient String is3gParnerItem;

	/**
	 * -1 marks "not set"; getJsonItemMap4Memcache leaves the key out while it is -1.
	 */
	private int show_me = -1;
	
	/**
	 * Packs two digits: getLogoPosition reads the ones digit and getMarkPosition the rest, so 23
	 * gives logo 3 and mark 2; getHDType and setHDType read and write the whole raw value.
	 */
	private int logoPosition;

	/**
     * md5
     */
	private String md5;
	
	/**
	 * md5校验规则的级别
	 */
	private int md5level;

	/**
	 * Transient and ignored by Jackson, so it is never serialized and none of the JSON or map
	 * builders output it.
	 */
	@JsonIgnore
	private transient int playNum;

	@JsonIgnore
	private transient boolean packed;
	
	/**
	 * -1 means the size is unknown; isOriginal needs width, height and bitrate all above 0, and
	 * the cache map omits any that are still -1.
	 */
	private short nWidth = -1;
	
	private short nHeight = -1;
	
	private int nBps = -1;
	
	/**
     * 组件标记， 用户控制组件区域和禁播
     */
	private int itemFlag;

	/**
	 * setStatus and setRealStatus set this and status together, but setHasPasswd and setScale
	 * change only status, so the two can differ afterwards; getRealStatus returns status, not this
	 * field.
	 */
	private int realStatus;

	/**
	 * Cache for getItemCType, which recomputes and overwrites it on every call.
	 */
	@JsonIgnore
	private transient ItemCType itemCType;

	public boolean isCpDelete() {
		// FLAG_CPDELETE is bit 0, so any itemFlag with that bit set gives a positive AND.
		return (FLAG_CPDELETE & itemFlag) > 0;
	}

	public void setCpDelete(boolean flag) {
		if (flag) {
			itemFlag |= FLAG_CPDELETE;
		} else {
			// ANDing with the complement clears only this bit and leaves every other flag as it
			// was.
			itemFlag &= ~FLAG_CPDELETE;
		}
	}

    /**
     * flagPos is a mask and may combine several FLAG_ constants; the result is true if any of them
     * is set, and because the test is > 0, a mask whose only matching bit is the sign bit gives
     * false.
     */
    public boolean getBanFlag(int flagPos) {
        return (flagPos & itemFlag) > 0;
    }

    public void setBanFlag(int flagPos, boolean value) {
        if (value) {
            // OR sets every bit in the mask; the else branch clears every bit in the mask.
            itemFlag |= flagPos;
        } else {
            itemFlag &= ~flagPos;
        }
    }

    /**
     * This lower-case n accessor pair and the getNWidth pair further down read and write the same
     * field, so either naming works with bean tools.
     */
    public short getnWidth() {
        return nWidth;
    }

    public void setnWidth(short nWidth) {
        this.nWidth = nWidth;
    }

    public short getnHeight() {
        return nHeight;
    }

    public void setnHeight(short nHeight) {
        this.nHeight = nHeight;
    }

    public int getnBps() {
        return nBps;
    }

    public void setnBps(int nBps) {
        this.nBps = nBps;
    }

    public void setRealStatus(int realStatus) {
        // Sets both fields, the same as setStatus.
        this.status = realStatus;
        this.realStatus = realStatus;
    }

    public boolean isAllShield() {
		// FLAG_ALLSHIELD is bit 1; the remaining isX and setX pairs follow the same test, set and
		// clear pattern for their own bit.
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
        // FLAG_BAN_UGC is bit 30 (1073741824), still a positive int, so the > 0 test works.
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
     * 获取 itemFlag.
     * 
     * @return itemFlag
     */
	public int getItemFlag() {
		return itemFlag;
	}

	/**
     * 设置 itemFlag.
     * 
     * @param itemFlag
     *            itemFlag
     */
	public void setItemFlag(int itemFlag) {
		// Replaces the whole mask, so it overwrites every flag set earlier by the individual
		// setters.
		this.itemFlag = itemFlag;
	}

	public boolean isOriginal(){
		// SourceTypeTool classifies the source from the item id; for the one source type checked
		// here the item is never original, whatever its size.
		if(SourceTypeTool.getSourceTypeByItemId(itemID).isYouku()){
			return false;
		}		
		// Example: width 1280, height 720, bps -1 gives false because the bitrate was never set.
		return nWidth>0 && nHeight>0 && nBps>0;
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

	public int getStatus() {
		// Returns only the ones digit: status 1123 gives 1. A negative status gives a negative
		// remainder.
		return status % 10;
	}
	
	public int getRealStatus() {
		return status;
	}
	
	public int getHDType(){
		// Returns the raw packed logoPosition, not the HD digit of status; for that, see getHD.
		return logoPosition;
	}
	
	public void setHDType(int logoPosition){
		this.logoPosition = logoPosition;
	}

	public int getHD() {
		// Tens digit of status: 1123 % 100 = 23, then 23 / 10 = 2.
		return status % 100 / 10;
	}

	public void setStatus(int status) {
		this.status = status;
		realStatus = status;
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
     * 组件完整信息的json
     * 
     * @return
     */
	public JSONObject toJSON() {
		// json-simple's JSONObject takes raw values, so null strings are stored as nulls, except
		// nickname, username and userpic, which go through notNull and become "".
		JSONObject result = new JSONObject();
		result.put("itemID", getItemID());
		result.put("code", getCode());
		result.put("show_me", show_me);
		result.put("md5", md5);
		result.put("md5level", md5level);
		result.put("logoPosition", logoPosition);
		// Writes the whole packed status value, not the ones digit returned by getStatus.
		result.put("status", status);
		result.put("title", getTitle());
		result.put("ownerID", getOwnerID());
		result.put("nickname", notNull(getNickname()));
		// Always 0, whatever the director field holds.
		result.put("director", 0);
		result.put("username", notNull(getUsername()));
		result.put("isChecked", getIsChecked());
		result.put("picurl", getPicurl());
		result.put("channelID", getChannelID());
		result.put("isShareEnable", getIsShareEnable());
		result.put("isDownEnable", getIsDownEnable());
		result.put("mediatype", getMediatype());
		result.put("comments", getComments());
		// The key here is "pubdate"; the cache map uses "pubDate".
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
		result.put("itemFlag", itemFlag);
		return result;
	}

	private String notNull(String value) {
		if (value == null) {
			return "";
		} else {
			return value;
		}
	}

	/**
     * 提供给外部使用的简要信息的json
     * 
     * @return
     */
    public String toSimpleJSON() {
        // Keys here are camelCase ("channelId", "mediaType"), unlike toJSON.
        JSONObject jo = new JSONObject();
        jo.put("title", title);
        jo.put("tag", tag);
        jo.put("channelId", getChannelID());
        jo.put("totalTime", totalTime);
        // hdType is the raw logoPosition, and hasPassword comes from the hundreds digit of status.
        jo.put("hdType", getHDType());
        jo.put("mediaType", getMediatype());
        jo.put("hasPassword", hasPasswd());
        jo.put("nBps", getNBps());
        jo.put("nWidth", getNWidth());
        jo.put("nHeight", getNHeight());
        // Boolean sent as an int: 1 for original, 0 otherwise.
        jo.put("isOriginal", isOriginal() ? 1 : 0);
        return jo.toString();
    }

	@Override
    public boolean equals(Object obj) {
		// Commons Lang's reflective equals compares each non-static, non-transient field, so the
		// cached format strings and the other transient fields do not affect equality.
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
    public int hashCode() {
		// Built from the same non-transient fields, so changing any of them changes the hash; an
		// item should not be changed while it sits in a hash-based collection.
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
    public String toString() {
		// The reflective output also skips transient fields by default.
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
		// Computed once from pubDate, read as epoch milliseconds, in yyyy-MM-dd form; a later
		// setPubDate does not refresh the cached string unless setFormatPubDate(null) is called.
		if (formatPubDate == null) {
			formatPubDate = DateUtil.dateToString(
					new Date(getPubDate()), "yyyy-MM-dd");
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
		// Cached on first use like getFormatPubDate, so a later setTotalTime leaves the old string
		// in place.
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

	public int getLogoPosition() {
		// Ones digit only: 23 gives 3.
		return logoPosition % 10;
	}

	public int getMarkPosition() {
		// Integer division keeps every digit above the ones: 23 gives 2, 123 gives 12.
		return logoPosition / 10;
	}

	public void setLogoPosition(int logoPosition) {
		this.logoPosition = logoPosition;
	}

	public String getBigPicUrl() {
		if (picurl == null)
			return null;
		int pos = picurl.lastIndexOf("/");
		int pos1 = picurl.lastIndexOf(".");
		// If the URL has no '/' or '.', or its last dot comes before its last slash (so the last
		// segment has no extension), it is returned unchanged.
		if (pos == -1 || pos1 == -1 || pos1 < pos) {
			return picurl;
		}
		String pfd = "";
		try {
			pfd = picurl.substring(pos + 1, pos1);
		} catch (Exception e) {
			return null;
		}
		if (StringUtils.isEmpty(pfd)) {
			return picurl;
		}
		// Replaces every 'p' in the file's base name with 'w': ".../p_2.jpg" becomes
		// ".../w_2.jpg", while the directory part and the extension are kept.
		return picurl.substring(0, pos + 1) + pfd.replace("p", "w")
				+ picurl.substring(pos1);
	}
	
	public String getYouKuBigPicUrl() {
        if (picurl == null){
            return null;
        }
        // String.replace changes every occurrence: "x.com/0ab" becomes "x.com/1ab".
        if(picurl.contains(".com/0")){
            return picurl.replace(".com/0", ".com/1");
        }
        if(picurl.contains(".com/050D")){
            return picurl.replace(".com/050D", ".com/050E");
        }
        return picurl;
    }

	public boolean hasPasswd() {
		// Hundreds digit must be exactly 1: 1123 gives true, 1023 and 1223 give false.
		return status % 1000 / 100 == 1;
	}

	public void setHasPasswd(boolean val) {
		if (val) {
			// Changes status only when the digit is 0 or 1, so 1023 becomes 1123; any other digit
			// is left alone, and realStatus is not updated.
			if (status % 1000 / 100 == 0) {
				status += 100;
			}
		} else {
			if (status % 1000 / 100 == 1) {
				status -= 100;
			}
		}
	}

	public int getScale() {
		// Thousands digit: 2123 % 10000 = 2123, then 2123 / 1000 = 2.
		return status % 10000 / 1000;
	}

	public void setScale(int val) {
		int nowScale = getScale();
		if (nowScale == 0) {
			// Example: status 123 and val 1 give 1123; a val above 9 carries into the
			// ten-thousands digit.
			status += 1000 * val;
		} else {
			// Takes out the old digit and adds the new one: status 2123, nowScale 2, val 1 gives
			// 1123.
			status = status - nowScale * 1000 + val * 1000;
		}
	}

	/**
     * 获得播放页链接地址
     * 
     * @return
     */
	public String getPlayLink() {
		// Built from code alone; a null code puts the text "null" into the link.
		return "http://www.eltevel.com/programs/view/" + this.getCode() + "/";
	}

	/**
     * 组件是否有效
     * 
     * @return
     */
	public boolean isAvailable() {
		// Needs isChecked above 0 (-1 and 0 both fail) and none of: password set, banned from
		// public, fully shielded, or banned for its check value by ItemAPIClient.
		return isChecked > 0 && !(hasPasswd() || isBanPublic() || isAllShield()
				|| isBanByChecked());
	}

	/**
     * 是否因为审核状态而被禁播
     * 
     * @return
     */
	public boolean isBanByChecked() {
		return ItemAPIClient.isBanChecked(this.isChecked);
	}
	
	
	/**
     * 根据itemFlag计算组件的颜色类型
     * 
     * @return
     */
	public ItemCType getItemCType() {
		// A negative itemFlag means bit 31 is set, and that case wins over all the others. A flag
		// of 0 gives the third type, a flag with FLAG_ITEM_CTYPE_LOW set (536870912) gives the
		// second, and anything else, for example 16, also gives the third.
		if ((this.itemFlag)<0) {
			itemCType = ItemCType._1黑视频;
		}else if ((this.itemFlag)==0) {
			itemCType = ItemCType._3灰视频;
		}else if((FLAG_ITEM_CTYPE_LOW & this.itemFlag)>0){
			itemCType = ItemCType._2白视频;
		}else{
			itemCType = ItemCType._3灰视频;
		}
		return itemCType;
	}
	
	public Map<String,Object> getJsonItemMap4Memcache(){
		// Sparse form: numbers at 0, empty strings and the -1 size and show_me markers are left
		// out, so readers must treat a missing key as the default. itemID, code, isChecked,
		// ratingavg and md5 are always written, even when null or 0.
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("itemID", itemID);
		result.put("code", code);
		if(status != 0){
			result.put("status", status);
		}
		if(!StringUtils.isEmpty(title)){
			result.put("title", title);
		}
		if(ownerID != 0){
			result.put("ownerID", ownerID);
		}
		if(!StringUtils.isEmpty(picurl)){
			result.put("picurl", picurl);
		}
		if(!StringUtils.isEmpty(mediatype)){
			result.put("mediatype", mediatype);
		}
		if(!StringUtils.isEmpty(comments)){
			result.put("comments", comments);
		}
		if(pubDate != 0){
			result.put("pubDate", pubDate);
		}
		if(totalTime != 0){
			result.put("totalTime", totalTime);
		}
		// Written even when 0, so 0 (not passed) and -1 (not checked) are both kept.
		result.put("isChecked", isChecked);
		if(channelID != 0){
			result.put("channelID", channelID);
		}
		if(isDownEnable != 0){
			result.put("isDownEnable", isDownEnable);
		}
		if(!StringUtils.isEmpty(itemSource)){
			result.put("itemSource", itemSource);
		}
		if(favorall != 0){
			result.put("favorall", favorall);
		}
		if(ratingall != 0){
			result.put("ratingall", ratingall);
		}
		result.put("ratingavg", ratingavg);
		if(!StringUtils.isEmpty(tag)){
			result.put("tag", tag);
		}
		if(denyDownload != 0){
			result.put("denyDownload", denyDownload);
		}
		if(show_me != -1){
			result.put("show_me", show_me);
		}
		result.put("md5", md5);
		if(md5level != 0){
			result.put("md5level", md5level);
		}
		if(logoPosition != 0){
			result.put("logoPosition", logoPosition);
		}
		if(nWidth!=-1){
			result.put("nWidth", nWidth);
		}
		if(nHeight!=-1){
			result.put("nHeight", nHeight);
		}
		if(nBps!=-1){
			result.put("nBps", nBps);
		}
		if(itemFlag != 0){
			result.put("itemFlag", itemFlag);
		}
		if(realStatus != 0){
			// realStatus is stored apart from status because the two can differ after setHasPasswd
			// or setScale.
			result.put("realStatus", realStatus);
		}
		return result;
	}
	
	public static void main(String[] argv) {
		// Runs the width-to-height rule on fixed sizes: 300 / 100 = 3.0, which is at least 1.56,
		// so scaleType becomes 1 (landscape).
		int  scaleType = 0;
		int heightV = 100;
		int widthV = 300;
		if (heightV > 0 && widthV > 0) {
			// 如果宽高比小于1.56，则为长竖版，大于等于1.56为横版
			if (widthV * 1.0f / heightV < 1.56f) {
				scaleType = 0;
			} else {
				scaleType = 1;
			}
		} else {
			scaleType = 1;
		}
		String picurl = "http://g2.tdimg.com/b2c75a492d160d8f7f2ad6bc5140bd9b/w_2.jpg";
		int pos = picurl.lastIndexOf("/");
		int pos1 = picurl.lastIndexOf(".");
		if (pos == -1 || pos1 == -1) {
			System.out.println(picurl);
		}
		// Repeats the getBigPicUrl rewrite on a sample URL and prints the result.
		String pfd = picurl.substring(pos + 1, pos1);
		if (StringUtils.isEmpty(pfd)) {
			System.out.println(picurl);
		}
		System.out.println(picurl.substring(0, pos + 1) + pfd.replace("p", "w")
				+ picurl.substring(pos1));
	}

	public int getMd5level() {
		return md5level;
	}

	public void setMd5level(int md5level) {
		this.md5level = md5level;
	}
	
}
