/*
 * Abstract serializable base with a type parameter and no members beyond serialVersionUID.
 */
package com.eltevel.utils.lang;

import java.io.Serializable;

/**
 * 可序列化的对象基类
 */
public abstract class BaseObject<T> implements Serializable {
	private static final long serialVersionUID = 1L;
}
