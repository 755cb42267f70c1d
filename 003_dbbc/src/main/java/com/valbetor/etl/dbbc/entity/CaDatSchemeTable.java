/*
 * Plain bean holding only the table name of one table in a scheme.
 */
package com.valbetor.etl.dbbc.entity;

/**
 * 方案操作表（方案与表的关系），按表优先级查询
 */
public class CaDatSchemeTable {
	/** 表名 **/
	private String tableName;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
