/*
 * String keys and integer status codes that JSONResultUtils puts into each response, plus GBK as
 * the default encoding name.
 */
package com.eltevel.itemviewsrv.common;

public interface Constants{
	/*
	 * 设置编码
	 * */
	public static final String DEFAULT_ENCODING="GBK";	
	/*
	 * 执行结果
	 */	
	public static final String SYSTEM="system";	
	public static final String RESULT="result";
	/*
	 * 权限错误返回值
	 */
	public static final String VALIDATE="error";	
	/*
	 * 结果返回值
	 */
	public static final int RIGHT=1;
	public static final int ERROR=0;
	public static final int EXCEPTION=-1;
}
