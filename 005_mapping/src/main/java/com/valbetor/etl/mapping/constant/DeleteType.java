package com.valbetor.etl.mapping.constant;

/**
 * 在跑履行脚本(ETL)时执行删除操作的类型
 * @see #DONOT_DELETE 不删除表数据
 * @see #DELETE_TABLE_DATA 删除加载的目标表的表记录；
 * @see #DROP_TABLE_PARTITION 删除加载的目标表的表分区；
 * @see #DELETE_TABLE_PARTIION_DATA 删除加载的目标表的分区记录；
 * @see #DROP_TABLE_SUBPARTITION 删除加载的目标表的表子分区；
 *
 */
public enum DeleteType {

	/**
	 * 不删除表数据
	 */
	DONOT_DELETE("0"),
	/**
	 * 删除加载的目标表的表记录；
	 */
	DELETE_TABLE_DATA("1"),
	/**
	 * 删除加载的目标表的表分区；
	 */
	DROP_TABLE_PARTITION("2"),
	/**
	 * 删除加载的目标表的分区记录；
	 */
	DELETE_TABLE_PARTIION_DATA("3"),

	/**
	 * 删除加载的目标表的表子分区；
	 */
	DROP_TABLE_SUBPARTITION("4");

	/**
	 * 枚举类型的值
	 */
	private final String value;

	/**
     * 私有的枚举类型构造方法
     *
     * @param value 枚举类型的值
     */
	DeleteType(String value){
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
     * 根据值返回对应的枚举类型
     *
     * @param value 枚举类型的值
     * @return DeleteType
     */
	public static DeleteType getType(String value){
		for (DeleteType  type : DeleteType.values()) {
			// Matching is exact and case-sensitive, unlike AccumulateType.getEnum. Padded input
			// such as " 1", or null, matches nothing.
			if(type.value.equals(value))
				return type;
		}
		// Any code outside "0" to "4" ends here, so callers reading stored codes must expect this.
		throw new IllegalArgumentException("未知的表删除类型！");
	}
}
