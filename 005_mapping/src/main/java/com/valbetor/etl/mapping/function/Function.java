/*
 * Contract for platform functions that render themselves as SQL text for a given database dialect.
 */
package com.valbetor.etl.mapping.function;

import com.valbetor.etl.common.type.DbType;

/**
 * 功能说明: MappingETL平台函数
 */
public interface Function {
	
	public static enum DateType {
		/** 日	 */
		D,
		/** 月 	 */
		M,
		/** 年 	 */
		Y
	}
	
	public String adapt(DbType dbType);
}
