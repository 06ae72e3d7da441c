/*
 * Classifies item ids by a fixed threshold into two source types, each carrying an int code of 1
 * or 2.
 */
package com.eltevel.utils.web;

/**
 * 视频来源：itemId从YOUKU_ITEM_ID_START起为优酷视频，其余为土豆视频
 */
public class SourceTypeTool {
	public static final int YOUKU_ITEM_ID_START = 1000000000;

	public enum SourceType {
		TUDOU(1), YOUKU(2);

		private final int value;

		private SourceType(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}

		public boolean isYouku() {
			return this == YOUKU;
		}

		public boolean isTudou() {
			return this == TUDOU;
		}
	}

	public static SourceType getSourceTypeByItemId(int itemId) {
		// For example, 999999999 is TUDOU and 1000000000 is YOUKU; zero and negative ids are
		// TUDOU.
		return itemId >= YOUKU_ITEM_ID_START ? SourceType.YOUKU : SourceType.TUDOU;
	}
}
