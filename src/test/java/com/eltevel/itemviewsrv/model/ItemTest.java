/*
 * Unit checks for the derived values of the item model: the digits packed into status, the bit
 * flags, the colour type, the original and availability rules, picture address variants and JSON
 * forms. They also check the same rules on OldItem and JsonTestItem, along with ItemCType,
 * ItemImage, ItemSeg and a serialized clear message. ItemAPIClient's ban list is static, so it is
 * reset after every test.
 */
package com.eltevel.itemviewsrv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eltevel.itemviewsrv.client.ItemAPIClient;
import com.eltevel.itemviewsrv.tool.ItemServiceClearMsgImpl;
import com.eltevel.utils.intercom.InnerMsg;
import com.eltevel.utils.json.JsonTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Test;

public class ItemTest {

	@After
	public void clearBanCheckedValues() {
		ItemAPIClient.setBanCheckedValues(null);
	}

	/**
	 * Baseline item: check value 5 keeps it available, and tests change only what they check.
	 */
	private static Item item(int itemId) {
		Item item = new Item();
		item.setItemID(itemId);
		item.setCode("c" + itemId);
		item.setTitle("title");
		item.setIsChecked(5);
		item.setRatingavg(3.5f);
		return item;
	}

	@Test
	public void statusDigitsHoldStatusHdPasswordAndScale() {
		Item item = item(1);
		// Status 21 splits into status 1 in the units digit and HD 2 in the tens digit. The
		// password adds the hundreds digit and scale the thousands, so the result is 1121, then
		// 1021 once the password is off. Repeating setHasPasswd adds nothing, and setScale
		// replaces the digit.
		item.setStatus(21);
		assertEquals(1, item.getStatus());
		assertEquals(2, item.getHD());
		item.setHasPasswd(true);
		item.setHasPasswd(true);
		assertTrue(item.hasPasswd());
		item.setScale(3);
		item.setScale(1);
		assertEquals(1121, item.getRealStatus());
		item.setHasPasswd(false);
		assertEquals(1021, item.getRealStatus());
		assertEquals(1, item.getScale());
	}

	@Test
	public void flagsSetAndClearTheirOwnBit() {
		Item item = item(1);
		item.setBanDownload(true);
		item.setBanFlag(Item.FLAG_BAN_TV, true);
		assertTrue(item.isBanDownload());
		assertTrue(item.getBanFlag(Item.FLAG_BAN_TV));
		assertFalse(item.getBanFlag(Item.FLAG_BAN_PC));
		item.setBanFlag(Item.FLAG_BAN_TV, false);
		// Once FLAG_BAN_TV is cleared only FLAG_BANDOWNLOAD remains, so each setter touches only
		// its own bit.
		assertEquals(Item.FLAG_BANDOWNLOAD, item.getItemFlag());
		item.setCpDelete(true);
		item.setAreaShield(true);
		item.setBanUGC(true);
		assertTrue(item.isCpDelete() && item.isAreaShield() && item.isBanUGC());
	}

	@Test
	public void colourTypeFollowsItemFlag() {
		Item item = item(1);
		// No flags gives _3灰视频 and -1 gives _1黑视频. FLAG_ITEM_CTYPE_LOW gives _2白视频 even when
		// FLAG_BANDOWNLOAD is also set.
		assertSame(ItemCType._3灰视频, item.getItemCType());
		item.setItemFlag(-1);
		assertSame(ItemCType._1黑视频, item.getItemCType());
		item.setItemFlag(Item.FLAG_ITEM_CTYPE_LOW | Item.FLAG_BANDOWNLOAD);
		assertSame(ItemCType._2白视频, item.getItemCType());
		item.setItemFlag(Item.FLAG_BANDOWNLOAD);
		assertSame(ItemCType._3灰视频, item.getItemCType());
	}

	@Test
	public void originalNeedsSizeAndBitrateAndTudouSource() {
		Item item = item(1);
		item.setNWidth((short) 640);
		item.setNHeight((short) 480);
		assertFalse(item.isOriginal());
		// Width and height alone are not enough; a bitrate is also needed, and item id 1200000000
		// makes the item not original again.
		item.setNBps(800);
		assertTrue(item.isOriginal());
		item.setItemID(1200000000);
		assertFalse(item.isOriginal());
	}

	@Test
	public void availableNeedsCheckAndNoPasswordBanOrBannedCheckValue() {
		Item item = item(1);
		assertTrue(item.isAvailable());
		// Banning check value 5 makes the baseline item unavailable. Each later step turns on one
		// blocker at a time.
		ItemAPIClient.setBanCheckedValues(Collections.singleton(5));
		assertFalse(item.isAvailable());
		ItemAPIClient.setBanCheckedValues(null);
		item.setBanPublic(true);
		assertFalse(item.isAvailable());
		item.setBanPublic(false);
		item.setAllShield(true);
		assertFalse(item.isAvailable());
		item.setAllShield(false);
		item.setHasPasswd(true);
		assertFalse(item.isAvailable());
		item.setHasPasswd(false);
		item.setIsChecked(0);
		assertFalse(item.isAvailable());
	}

	@Test
	public void pictureAddressVariants() {
		Item item = item(1);
		assertNull(item.getBigPicUrl());
		item.setPicurl("http://g2.img.example/b2c7/p_2.jpg");
		// The big picture swaps p_ for w_ in the file name, and the other form turns the leading 0
		// of the last path part into 1.
		assertEquals("http://g2.img.example/b2c7/w_2.jpg", item.getBigPicUrl());
		item.setPicurl("http://r1.ykimg.com/0100");
		assertEquals("http://r1.ykimg.com/1100", item.getYouKuBigPicUrl());
		assertEquals("http://www.eltevel.com/programs/view/c1/", item.getPlayLink());
	}

	@Test
	public void jsonFormsCarryTheItem() {
		Item item = item(7);
		item.setStatus(100);
		item.setNWidth((short) 640);
		// 86400000 ms is one day after the epoch, and 65000 ms formats as 01:05.
		item.setPubDate(86400000L);
		item.setTotalTime(65000);
		JSONObject json = item.toJSON();
		assertEquals(7, json.get("itemID"));
		assertEquals("", json.get("nickname"));
		JSONObject simple = (JSONObject) JSONValue.parse(item.toSimpleJSON());
		// Status 100 has a hundreds digit of 1, so the simple JSON reports hasPassword true.
		assertEquals(Boolean.TRUE, simple.get("hasPassword"));
		assertEquals(0L, simple.get("isOriginal"));
		// The memcache map leaves out nHeight and ownerID, yet it still reads back through
		// JsonTool as an equal Item.
		Map<String, Object> map = item.getJsonItemMap4Memcache();
		assertFalse(map.containsKey("nHeight"));
		assertFalse(map.containsKey("ownerID"));
		assertEquals(item, JsonTool.readValue(JsonTool.writeValueAsString(map), Item.class));
		assertEquals("1970-01-02", item.getFormatPubDate());
		assertEquals("01:05", item.getFormatTotalTime());
	}

	@Test
	public void oldAndJsonTestItemsKeepTheSameRules() {
		OldItem old = new OldItem();
		old.setIsChecked(5);
		old.setHasPasswd(true);
		old.setScale(2);
		// Scale 2 in the thousands digit and a password in the hundreds digit give 2100.
		assertEquals(2100, old.getRealStatus());
		assertFalse(old.isAvailable());
		old.setItemFlag(Item.FLAG_ITEM_CTYPE_LOW);
		assertSame(ItemCType._2白视频, old.getItemCType());
		JsonTestItem test = new JsonTestItem();
		test.setIsChecked(5);
		assertTrue(test.isAvailable());
		test.setBanPublic(true);
		assertFalse(test.isAvailable());
		test.setItemFlag(-5);
		assertSame(ItemCType._1黑视频, test.getItemCType());
		test.setNWidth((short) 1);
		test.setNHeight((short) 1);
		test.setNBps(1);
		assertTrue(test.isOriginal());
	}

	@Test
	public void colourTypeLookUps() {
		assertSame(ItemCType._2白视频, ItemCType.value2Obj(2));
		// Unknown values and null both map to ItemCType.NULL.
		assertSame(ItemCType.NULL, ItemCType.value2Obj(99));
		assertSame(ItemCType.NULL, ItemCType.value2Obj(null));
		assertEquals(4, ItemCType.getAllEnume().size());
		assertSame(ItemCType.NULL, ItemCType._4其他视频.getNull());
	}

	@Test
	public void imageInfoReadsFormatTokensAndMediaType() {
		ItemImage image = new ItemImage();
		image.setPicInfo("{\"p\":\"/a/p.jpg\",\"t_i\":\"/a/t.jpg\",\"media_type\":2}");
		assertEquals(2, image.getItemImageInfo().getMediaType());
		assertEquals("/a/t.jpg", image.getItemImageInfo().getPicTokens().get("t_i"));
		ItemImage empty = new ItemImage();
		empty.setPicInfo("");
		// Empty pic info gives null rather than an exception.
		assertNull(empty.getItemImageInfo());
	}

	@Test
	public void segPlayerTypesAreMapped() {
		ItemSeg seg = new ItemSeg();
		seg.setPlayerType(12);
		// Player type 12 maps to 2 and 19 maps to 99, while 7 is kept.
		assertEquals(2, seg.getPlayerType());
		seg.setPlayerType(19);
		assertEquals(99, seg.getPlayerType());
		seg.setPlayerType(7);
		assertEquals(7, seg.getPlayerType());
	}

	@Test
	public void clearMessageTravelsSerialized() throws Exception {
		ItemServiceClearMsgImpl msg = new ItemServiceClearMsgImpl();
		msg.setMsgType("clear");
		msg.setItemIdStr("1,2");
		msg.setPfStr("p");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Round-trips the message through Java serialization and checks each field against the
		// original.
		new ObjectOutputStream(bytes).writeObject(msg);
		InnerMsg read = (InnerMsg) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		ItemServiceClearMsgImpl copy = (ItemServiceClearMsgImpl) read;
		assertEquals("clear", copy.getMsgType());
		assertEquals("1,2", copy.getItemIdStr());
		assertEquals("p", copy.getPfStr());
	}
}
