/*
 * XORs an id with a fixed key and writes the unsigned 32-bit result in base 36.
 */
package com.eltevel.util.encry;

/**
 * id与文本code的可逆转换
 */
public class IdEncrypter {
	private static final int KEY = 0x5A3C96E1;

	public static String encrypt(int id) {
		return Long.toString((id ^ KEY) & 0xFFFFFFFFL, 36);
	}
}
