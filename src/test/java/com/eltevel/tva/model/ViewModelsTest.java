/*
 * Fills the view models with known source objects and reads back their JSON, checking the renamed
 * keys, HTML escaping, times turned from milliseconds into minutes and seconds, and keys that
 * flags add or leave out. HotType is looked up by name and by value, and RecommendInfo chooses its
 * play address from whichever codes are set.
 */
package com.eltevel.tva.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.eltevel.albumtop.model.AudioItemModel;
import com.eltevel.itemviewsrv.model.Item;
import com.eltevel.itemviewsrv.model.ItemSumInfo;
import com.eltevel.itemviewsrv.model.UserSumVO;
import com.eltevel.util.encry.IdEncrypter;
import com.eltevel.utils.web.SourceTypeTool.SourceType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

public class ViewModelsTest {

	/**
	 * totalTime is in milliseconds: 100000 is 100 s, which shows as 01:40 and is the base for the
	 * album fractions.
	 */
	private static Item item() {
		Item item = new Item();
		item.setItemID(42);
		item.setCode("abc");
		item.setTitle("<b>Tom & Jerry</b>");
		item.setTotalTime(100000);
		item.setIsChecked(1);
		item.setIsDownEnable(1);
		item.setMediatype("音频");
		item.setPubDate(123L);
		return item;
	}

	/**
	 * Writing the JSON out and parsing it back turns nested values into plain maps and lists and
	 * numbers into Long or Double, which is why the checks compare 2L and doubles.
	 */
	private static JSONObject reparse(JSONObject json) {
		return (JSONObject) JSONValue.parse(json.toJSONString());
	}

	@Test
	public void viewItemTakesTheItemsRules() {
		ViewItem view = new ViewItem();
		// A null item must not throw, and it leaves icode null.
		view.setProperties(null);
		assertNull(view.getIcode());
		view.setProperties(item());
		JSONObject json = view.toJSON();
		assertEquals(42, json.get("iid"));
		assertEquals("01:40", json.get("time"));
		assertEquals("&lt;b&gt;Tom &amp; Jerry&lt;/b&gt;", json.get("kw"));
		assertEquals("au", json.get("mediaType"));
		assertEquals(123L, json.get("pt"));
		// With the default flags none of NA, np or dl is written; setting banDownload and
		// hasPasswd makes the model write dl 0, np 1 and NA 1.
		assertFalse(json.containsKey("NA") || json.containsKey("np") || json.containsKey("dl"));
		Item banned = item();
		banned.setBanDownload(true);
		banned.setHasPasswd(true);
		view.setProperties(banned);
		json = view.toJSON();
		assertEquals(0, json.get("dl"));
		assertEquals(1, json.get("np"));
		assertEquals(1, json.get("NA"));
	}

	@Test
	public void listItemTakesThePlaylistItem() {
		com.eltevel.playlist.model.Item data = new com.eltevel.playlist.model.Item();
		data.setItemId(9);
		data.setTitle("title");
		data.setAlias("alias");
		data.setTime(61000);
		data.setTag("a,b");
		data.setOwnerNickname("nick");
		data.setPubDate(new Date(5000));
		ListItem list = new ListItem();
		list.setProperties(data);
		list.setVcode("XMTI");
		list.setCategories("c1");
		JSONObject json = list.toJSON();
		// The alias rather than the title becomes kw, 61000 ms shows as 01:01, and the
		// comma-separated tags are joined with |.
		assertEquals("alias", json.get("kw"));
		assertEquals("01:01", json.get("time"));
		assertEquals("a|b", json.get("k"));
		assertEquals("nick", json.get("onic"));
		assertEquals("c1", json.get("cs"));
		assertEquals("XMTI", json.get("vcode"));
		assertEquals(5000L, json.get("pt"));
		// Once the data is marked not available and set again, vcode is no longer written,
		// although it was set on the list item.
		data.setNotAvailable(true);
		list.setProperties(data);
		assertFalse(list.toJSON().containsKey("vcode"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void albumItemTakesHeadTailFractionsAndAudios() {
		com.eltevel.albumtop.model.AlbumItem data = new com.eltevel.albumtop.model.AlbumItem();
		data.setAlbumId(77);
		data.setOpTime(10);
		data.setEdTime(90);
		data.setCdnTypeEnum(SourceType.YOUKU);
		data.setSourceTypeEnum(SourceType.YOUKU);
		data.setVcode("XMTA");
		data.setItemTitle("episode");
		data.setPicUrl("http://pic.example/1.jpg");
		data.setPublishDate("2012-01-01");
		AudioItemModel audio = new AudioItemModel();
		audio.setLang(1);
		audio.setLanguageName("国语");
		audio.setVcode("XMTB");
		data.setAudioItemList(Arrays.asList(audio));
		AlbumItem album = new AlbumItem();
		album.setProperties(item());
		// A null album item must not throw before the real one is set.
		album.setAlbumItemProperties(null, 31, 0);
		album.setAlbumItemProperties(data, 31, 0);
		JSONObject json = reparse(album.toJSON());
		// Head and tail are fractions of the item's 100 s: an opTime of 10 gives 0.1 and an edTime
		// of 90 gives 0.9, and getSh keeps four decimal places.
		assertEquals(0.1, ((Number) json.get("sh")).doubleValue(), 0);
		assertEquals(0.9, ((Number) json.get("st")).doubleValue(), 0);
		assertEquals(new BigDecimal("0.1000"), album.getSh());
		assertEquals(2L, json.get("cdn"));
		// acode is the album id passed through IdEncrypter.
		assertEquals(IdEncrypter.encrypt(77), json.get("acode"));
		assertEquals("XMTA", json.get("vcode"));
		assertEquals("2012-01-01", json.get("pub"));
		assertEquals("http://pic.example/1.jpg", json.get("pic"));
		Map<String, Object> ymulti = (Map<String, Object>) ((List<Object>) json.get("ymulti")).get(0);
		assertEquals("国语", ymulti.get("language"));
		assertEquals("XMTB", ymulti.get("vcode"));
		assertEquals(1L, ymulti.get("id"));
		data.setSourceTypeEnum(SourceType.TUDOU);
		AlbumItem tudou = new AlbumItem();
		// With the other source type and 22 in place of 31, the vcode, sh and pub keys are all
		// left out.
		tudou.setAlbumItemProperties(data, 22, 0);
		json = tudou.toJSON();
		assertFalse(json.containsKey("vcode") || json.containsKey("sh") || json.containsKey("pub"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void recommendInfoPicksItsPlayAddress() {
		RecommendInfo info = new RecommendInfo();
		info.setIcode("i1");
		// Only icode set gives the program view page, code and icode together give the album play
		// page, and only code gives the album cover page.
		assertEquals("http://www.eltevel.com/programs/view/i1/", info.getPlayURL());
		info.setCode("a1");
		assertEquals("http://www.eltevel.com/albumplay/a1/i1.html", info.getPlayURL());
		info.setIcode(null);
		assertEquals("http://www.eltevel.com/albumcover/a1.html", info.getPlayURL());
		Person person = new Person();
		person.setId(3);
		person.setName("Ann");
		info.setPersons(Arrays.asList(person));
		info.setTitle("A<B");
		JSONObject json = reparse(info.toJSON());
		// The title is HTML-escaped in the JSON, and RelatedPlaylist already escapes in its
		// getter.
		assertEquals("A&lt;B", json.get("title"));
		assertEquals("Ann", ((Map<String, Object>) ((List<Object>) json.get("persons")).get(0)).get("name"));
		assertEquals(0L, json.get("isItem"));
		RelatedPlaylist playlist = new RelatedPlaylist();
		playlist.setListName("\"x\"");
		assertEquals("&quot;x&quot;", playlist.getListName());
	}

	@Test
	public void hotTypeLooksUpByNameAndValue() {
		// An unknown name or value gives the NULL constant, never a null reference.
		assertSame(HotType.剧集, HotType.valueOfByName("album"));
		assertSame(HotType.豆单, HotType.valueOfByValue(2));
		assertSame(HotType.NULL, HotType.valueOfByName("none"));
		assertSame(HotType.NULL, HotType.valueOfByValue(9));
	}

	@Test
	public void sumsRenderUnderTheirJsonNames() {
		UserSumVO user = new UserSumVO();
		user.setItemCount(4);
		// 5000000000 is beyond the int range, so the view count must stay a long through toJSON.
		user.setItemViewCount(5000000000L);
		user.setOnline(1);
		JSONObject json = user.toJSON();
		assertEquals(4, json.get("homepage_programs_count"));
		assertEquals(5000000000L, json.get("homepage_program_views_count"));
		assertEquals(1, json.get("is_online"));
		ItemSumInfo sum = new ItemSumInfo();
		sum.setFavorall(6);
		sum.setIsBury(1);
		json = sum.toJSON();
		// ItemSumInfo writes favorall under favorNum and isBury under m.
		assertEquals(6, json.get("favorNum"));
		assertEquals(1, json.get("m"));
	}
}
