package com.valbetor.etl.mapping.constant;

/**
 * 字段值转换规则类型；
 * 规则配置格式为“规则类型:规则语句”，规则类型即枚举名（忽略大小写）
 * @see #CHARACTER 字符常量
 * @see #NUMERIC 数字常量
 * @see #OTHER 其它
 * @see #CASE 表达式
 * @see #SCASE 代码对照条件表达式
 * @see #SYSDATE 系统时间
 * @see #SYSTIME 系统时间戳
 * @see #FUNCTION 系统函数、运算符
 * @see #MINUS 两列相减
 *
 */
public enum RuleType {
	/**
	 * 字符常量
	 */
	CHARACTER,
	/**
	 * 数字常量
	 */
	NUMERIC,
	/**
	 * 其它
	 */
	OTHER,
	/**
	 * 表达式
	 */
	CASE,
	/**
	 * 代码对照条件表达式
	 */
	SCASE,
	/**
	 * 系统时间
	 */
	SYSDATE,
	/**
	 * 系统时间戳
	 */
	SYSTIME,
	/**
	 * 系统函数、运算符
	 */
	FUNCTION,
	/**
	 * 两列相减
	 */
	MINUS;

	/**
	 * 根据规则类型（忽略大小写）返回对应的枚举类型
	 * @param value 规则类型
	 * @return RuleType
	 */
	public static RuleType getEnum(String value){
		// Names match ignoring case, so "numeric" gives NUMERIC; a null value matches no name.
		for (RuleType type : RuleType.values()) {
			if(type.name().equalsIgnoreCase(value))
				return type;
		}
		// For example "BOGUS" throws here, which is what the builder test expects for an unknown
		// type.
		throw new IllegalArgumentException("未知规则类型！" + value);
	}
}
