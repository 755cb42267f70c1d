/*
 * One PDM table: name and code, its columns, its indexes and its primary key. The indexes and the
 * primary key hold their own PDMColumn lists, separate from the columns list, and nothing here
 * checks that they refer to columns of this table.
 */
package com.valbetor.etl.entity;

import java.util.List;

/**
 * PDM文件中的表
 */
public class PDMTable {

	private String name;
	private String code;
	private List<PDMColumn> columns;
	private List<PDMIndex> indexs;
	private PDMKey primaryKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<PDMColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<PDMColumn> columns) {
		this.columns = columns;
	}

	public List<PDMIndex> getIndexs() {
		return indexs;
	}

	public void setIndexs(List<PDMIndex> indexs) {
		this.indexs = indexs;
	}

	public PDMKey getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(PDMKey primaryKey) {
		this.primaryKey = primaryKey;
	}
}
