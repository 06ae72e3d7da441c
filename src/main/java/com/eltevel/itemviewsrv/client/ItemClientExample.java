/*
 * Command-line demo that builds an ItemAPIClient from a config URL and sets its app name. It then
 * prints one item's summary, its play count and its "p" picture URL.
 */
package com.eltevel.itemviewsrv.client;

import com.eltevel.itemviewsrv.model.Item;

/**
 * 示例：按配置创建ItemAPIClient，打印一个视频、它的播放次数和图片地址。
 * 参数：配置文件的URL（默认file:src/main/webapp/itemclient.properties）与视频id（默认1）
 */
public class ItemClientExample {
	public static void main(String[] args) {
		String config = args.length > 0 ? args[0] : "file:src/main/webapp/itemclient.properties";
		// A non-numeric second argument makes parseInt throw NumberFormatException before any
		// client is built.
		int itemId = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		ItemAPIClient client = new ItemAPIClient(config);
		client.setApp("example");
		Item item = client.getItemById(itemId);
		// A missing item prints as "item: null" instead of failing on its fields.
		System.out.println("item: " + (item == null ? null : item.getItemID() + " " + item.getTitle() + " ("
				+ item.getMediatype() + ", " + item.getFormatTotalTime() + ")"));
		System.out.println("play times: " + client.getPlayTimes(itemId));
		System.out.println("picture: " + client.getItemPicUrl(itemId, "p"));
	}
}
