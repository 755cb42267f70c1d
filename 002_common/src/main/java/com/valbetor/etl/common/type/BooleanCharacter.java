/*
 * Maps the single-character flags "1", "0", "Y" and "N" to enum constants, each of which carries
 * its text form and its boolean meaning, and parses text back into a constant.
 */
package com.valbetor.etl.common.type;

/**
 * 使用字符串来表示布尔值
 * 1-true,0-false,Y-true,N-false
 * 
 *
 */
public enum BooleanCharacter{
	TRUE("1",true),
	FALSE("0",false),
	YES("Y",true),
	NO("N",false);
	
	private final String value;
	private final boolean truthValue; //实际上对应的布尔值
	BooleanCharacter(String value,boolean b){
		this.value = value;
		this.truthValue = b;
	}
	public String getValue(){
		return this.value;
	}
	public boolean isTrue(){
		return this.truthValue;
	}

	/**
	 * 根据枚举项取值返回对应枚举项
	 * @param value value为空默认为 FALSE
	 * @return
	 */
	public static BooleanCharacter getBoolean(String value){
		// A null or empty string counts as FALSE rather than an error.
		if(null == value || "".equals(value))
			return FALSE;
		// Matching is exact and case-sensitive, so "Y" gives YES but "y" or "true" reaches the
		// exception below.
		for(BooleanCharacter bc: values()){
			if(bc.value.equals(value))
				return bc;
		}
		throw new IllegalArgumentException("未知的字符布尔类型！1-true,0-false,Y-true,N-false");
	}
	
}
