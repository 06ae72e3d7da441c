/*
 * Reads a string through one cursor that every read method shares and advances. It can read a
 * fixed number of chars, or enough chars to reach a width in which CJK and full-width chars count
 * as two and ASCII and Latin-1 as one.
 */
package com.eltevel.itemviewsrv.tool;

public class CharStream {
	
	private String data;
	
	private int index;
	
	public CharStream(String aData)
	{
		this.data = aData;
		this.index = 0;
	}
	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}

	public String read(int aLen)
	{
		int iBegin = index;
		index += aLen;
		// Past the end this returns the remaining tail, and at the end it returns null.
		if (index > data.length()) index = data.length();
		if (iBegin == index) return null;
		return data.substring(iBegin, index);
	}
	
	public String readByBytes(int aLen)
	{
		int byteLen = 0;
		int iBegin = index;
		while(true)
		{
			char c = this.read();
			if ( c == 0xFFFF ) break;
			try{
				byteLen += this.getCharByteLength(  c );
			}
			catch(Exception ex){}
			
			// Stops once the weight reaches aLen, so the result can go over it: with aLen 2 and
			// "a中", weights 1 then 3 give "a中".
			if ( byteLen >= aLen ) break;
		}
		
		return this.subString(iBegin, this.index);
	}
	
	public char read()
	{
		int iBegin = index;
		if ( index >= this.data.length() ) return 0xFFFF;
		index++;
		return this.data.charAt(iBegin);
	}
	
	public String subString(int aBegin,int aEnd)
	{
		return this.data.substring(aBegin, aEnd);
	}
	
	public int getCharByteLength(char c)
	{
		if ( c >= 0x4E00 && c <= 0x9FBB ) return 2; //中文
		else if (c>=0xFF00 && c<=0xFFEF) return 2; //全角ASCII、全角中英文标点、半宽片假名、半宽平假名、半宽韩文字母
		else if(c<=0x007F) return 1; //半角ASCII（含空格与控制字符）
		else if(c>=0x00A1 && c<=0x00FF) return 1; //Latin-1 补充字符
		else 
			return 2;
	}
}
