package com.valbetor.etl.mapping.constant;

/**
 * 累计类型；
 * 支持的枚举类型有：每天、每月
 * @see #DAY 每天
 * @see #MONTH 每月
 *
 */
public enum AccumulateType {
	/**
	 * 每天的枚举类型，返回的常量值为：D
	 */
	DAY("D"),
	/**
	 * 月份的枚举类型，返回的常量值为：M
	 */
	MONTH("M");

	/**
	 * 枚举类型的值
	 */
	private String value;

	/**
     * 私有的枚举类型构造方法
     *
     * @param value 枚举类型的值
     */
	AccumulateType(String value){
		this.value = value;
	}
    /**
     * 返回该枚举类型的值
     *
     * @return String
     */
	public String getValue(){
		return value;
	}
	/**
     * 根据值（忽略大小写）返回对应的枚举类型
     * @param value 枚举的值
     * @return AccumulateType
     */
	public static AccumulateType getEnum(String value){
		// Matching ignores case, so "d" and "D" both give DAY. A null value never matches and
		// reaches the exception.
		for (AccumulateType  s : AccumulateType.values()) {
			if(s.value.equalsIgnoreCase(value))
				return s;
		}
		throw new IllegalArgumentException("未知枚举类型！");
	}

}
