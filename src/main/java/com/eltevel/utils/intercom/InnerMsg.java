/*
 * Serializable abstract base for messages passed between systems; it declares no fields.
 */
package com.eltevel.utils.intercom;

import java.io.Serializable;

/**
 * 系统间传递的消息
 */
public abstract class InnerMsg implements Serializable {
	private static final long serialVersionUID = 1L;
}
