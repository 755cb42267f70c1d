package com.valbetor.etl.mapping.constant;

/**
 * 多表关联的连接方式；
 * 枚举名为CA_ETL_DTD_RSRC.JOIN_TYPE中配置的值（忽略大小写），枚举值为拼入SQL的连接关键字
 * @see #LEFT 左连接
 * @see #RIGHT 右连接
 * @see #INNER 内连接
 * @see #FULL 全连接
 *
 */
public enum JoinType {
	/**
	 * 左连接，返回的常量值为：LEFT JOIN
	 */
	LEFT("LEFT JOIN"),
	/**
	 * 右连接，返回的常量值为：RIGHT JOIN
	 */
	RIGHT("RIGHT JOIN"),
	/**
	 * 内连接，返回的常量值为：INNER JOIN
	 */
	INNER("INNER JOIN"),
	/**
	 * 全连接，返回的常量值为：FULL JOIN
	 */
	FULL("FULL JOIN");

	/**
	 * 枚举类型的值
	 */
	private String value;

	/**
	 * 私有的枚举类型构造方法
	 *
	 * @param value 枚举类型的值
	 */
	JoinType(String value){
		this.value = value;
	}

	/**
	 * 返回该枚举类型的值
	 *
	 * @return String
	 */
	public String getValue(){
		// The keyword is spliced into the SQL as it stands, e.g. LEFT gives "LEFT JOIN".
		return value;
	}
}
