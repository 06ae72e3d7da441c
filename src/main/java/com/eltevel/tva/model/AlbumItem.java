/*
 * Maps an album record from the albumtop model onto this view item and serializes it to JSON for
 * output. setAlbumItemProperties copies ids, CDN type, audio tracks and two time ratios from the
 * record. Those ratios divide by getDateTime(), so the date time must be set before that call.
 * toJSON then extends the parent's JSON, adding optional keys only when they hold a usable value.
 */
package com.eltevel.tva.model;

import com.eltevel.albumtop.model.AudioItemModel;
import com.eltevel.tva.common.AppConstant;
import com.eltevel.util.encry.IdEncrypter;
import com.eltevel.utils.math.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;

public class AlbumItem extends ViewItem{
	private static final long serialVersionUID = 2373909240877797169L;

	private int aid;
	
	private String acode;
	
	private int cdn;
		
	/**
	 * Starts at zero, so toJSON omits "sh" until setAlbumItemProperties or setSh gives it a
	 * positive value; "st" below behaves the same way.
	 */
	private BigDecimal sh = new BigDecimal(0);
	
	private BigDecimal st = new BigDecimal(0);
	
	private String vcode;
	
	private String pub;
		
	private List<Person> characterList;
	
	private int delType;
	
	/**
	 * Starts as an empty list, so the loop in setAlbumItemProperties can append to it without a
	 * null check.
	 */
	private List<Audio> audios = new LinkedList<>();
		
	
	
	public void setAlbumItemProperties(com.eltevel.albumtop.model.AlbumItem data, int channelId, int cartoonType) {
		// A null record returns at once and leaves every field as it was.
		if(data == null) {
			return;
		}
		// The op time is multiplied by 1000 (movePointRight(3)) and divided by this item's date
		// time, with 4 passed as the scale. For example, op time 30 and date time 600000 give
		// 30000 / 600000 = 0.0500.
		this.sh = BigDecimalUtils.divide(new BigDecimal(data.getOpTime()).movePointRight(3),new BigDecimal(this.getDateTime()), 4);
		this.st = BigDecimalUtils.divide(new BigDecimal(data.getEdTime()).movePointRight(3),new BigDecimal(this.getDateTime()), 4);
		this.cdn = data.getCdnTypeEnum().toInt();
		this.aid = data.getAlbumId();
		// Derived from aid, so it must come after the line above.
		this.acode = IdEncrypter.encrypt(this.aid);
		this.delType = data.getDelType();
		this.kw = data.getItemTitle();
		List<AudioItemModel> audioItemModelList = data.getAudioItemList();
		if(CollectionUtils.isNotEmpty(audioItemModelList)){
			// Tracks are appended to whatever audios already holds, so calling this method twice
			// repeats them.
			for(AudioItemModel audioItem: audioItemModelList){
				Audio audio = new Audio();
				audio.setLanguage(audioItem.getLanguageName());
				audio.setVcode(audioItem.getVcode());
				audio.setId(audioItem.getLang());
				this.audios.add(audio);
			}
		}
		// For tudou sources vcode keeps its earlier value.
		if(!data.getSourceTypeEnum().isTudou()) {
			this.vcode = data.getVcode();
		}
		// Only the AppConstant.综艺 channel takes the picture URL and publish date. Other channels
		// keep their earlier pic and pub values.
		if(channelId == AppConstant.综艺) {
			this.kw = data.getItemTitle();
			this.pic = data.getPicUrl();
			this.pub = data.getPublishDate();
		}
	}
	
    public JSONObject toJSON() {
    	JSONObject result = super.toJSON();
    	result.put("aid", aid);
    	result.put("acode", acode);
    	result.put("cdn", cdn);
    	// Zero, blank, null, empty or non-positive values leave their key out of the result
    	// entirely.
    	if(this.delType!=0){
			result.put("del", delType);
		}
    	if(StringUtils.isNotBlank(this.vcode)) {
    		result.put("vcode", this.vcode);
    	}
    	if(this.sh != null && this.sh.doubleValue() > 0) {
    		result.put("sh", this.sh);
    	}
    	if(this.st != null && this.st.doubleValue() > 0) {
    		result.put("st", this.st);
    	}
    	if (StringUtils.isNotBlank(this.pub)) {
			result.put("pub", this.pub);
		}
    	if(CollectionUtils.isNotEmpty(this.characterList)) {
    		result.put("characterList", characterList);
    	}
		if(CollectionUtils.isNotEmpty(this.audios)) {
			// The audio list is written under the key "ymulti".
			result.put("ymulti",audios);
		}
    	return result;
    }
	
	/**
	 * Reads and writes the same field as getCdn and setCdn.
	 */
	public int getCdnType() {
		return cdn;
	}

	public void setCdnType(int cdnType) {
		this.cdn = cdnType;
	}

	public BigDecimal getSh() {
		return sh;
	}

	public void setSh(BigDecimal sh) {
		this.sh = sh;
	}

	public BigDecimal getSt() {
		return st;
	}

	public void setSt(BigDecimal st) {
		this.st = st;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public String getPub() {
		return pub;
	}

	public void setPub(String pub) {
		this.pub = pub;
	}

	public void setCharacterList(List<Person> characterList) {
		this.characterList = characterList;
	}

	public List<Person> getCharacterList() {
		return characterList;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getAcode() {
		return acode;
	}

	public void setAcode(String acode) {
		this.acode = acode;
	}

	public int getCdn() {
		return cdn;
	}

	public void setCdn(int cdn) {
		this.cdn = cdn;
	}

	public int getDelType() {
		return delType;
	}

	public void setDelType(int delType) {
		this.delType = delType;
	}

	public List<Audio> getAudios() {
		return audios;
	}

	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}
}
