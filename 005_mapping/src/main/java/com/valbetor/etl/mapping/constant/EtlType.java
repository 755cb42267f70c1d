package com.valbetor.etl.mapping.constant;

/**
 * 结果集表加载的方式；
 * @see #INSERT 插入(追加)
 * @see #UPDATE 更新
 * @see #MERGE 合并
 * @see #MINUS 集合的差集操作
 * @see #LINK 集合的连接操作
 * @see #MERGER_INSERT 插入
 *
 */
public enum EtlType {
	/**
	 * 	插入(追加)
	 */
	INSERT,
	/**
	 * 更新
	 */
	UPDATE,
	/**
	 * 合并
	 */
	MERGE,
	/**
	 * 集合的差集操作
	 */
	MINUS,
	/**
	 * 集合的连接操作
	 */
	LINK,
	/**
	 * These constants carry no code value. Reordering them changes their ordinals.
	 */
	MERGER_INSERT,
}
