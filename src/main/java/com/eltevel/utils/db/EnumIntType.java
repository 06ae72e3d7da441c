/*
 * Contract for enums stored as an int, with a designated null value.
 */
package com.eltevel.utils.db;

/**
 * 以int存储的枚举
 */
public interface EnumIntType<T> {
	T getNull();

	int toInt();
}
