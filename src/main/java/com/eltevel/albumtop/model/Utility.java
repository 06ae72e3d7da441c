/*
 * Maps an item id to its video source type by delegating to SourceTypeTool, so the id threshold
 * rule lives in one place.
 */
package com.eltevel.albumtop.model;

import com.eltevel.utils.web.SourceTypeTool;
import com.eltevel.utils.web.SourceTypeTool.SourceType;

public class Utility {
	public static SourceType sourceTypeByItemId(int itemId) {
		return SourceTypeTool.getSourceTypeByItemId(itemId);
	}
}
