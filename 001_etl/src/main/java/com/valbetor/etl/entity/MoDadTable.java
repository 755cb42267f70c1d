/*
 * Describes one metadata table: its code and name, table and account type, account level,
 * partition settings, area flag, table and index tablespaces, status, short name and target
 * database, plus a list of its ordinary columns. All scalar fields are Strings stored as given.
 * normcolumns links the table to its MoDadNormColumn rows, so one object carries a table together
 * with its column definitions.
 */
package com.valbetor.etl.entity;

import java.util.List;

/**
 * 元数据表定义 (mo_dad_table)
 */
public class MoDadTable {

	/**
	 * metadata_table is the same key field name used by MoDadNormColumn, MoDadIndex and
	 * MoDadTableAssist.
	 */
	private String metadata_table;
	private String table_name;
	private String table_type;
	private String acct_type;
	private String acct_level;
	/**
	 * The partition settings form a group: a flag, main and sub columns, and an initial value. All
	 * are Strings, and no link between them is enforced.
	 */
	private String partition_flag;
	private String main_column;
	private String sub_column;
	private String partition_init;
	private String area_flag;
	private String table_tbs;
	private String idx_tbs;
	private String status;
	private String shortname;
	private String data_base;
	/**
	 * Null until set. The setter keeps the given list reference, so later changes to that list
	 * show through this object.
	 */
	private List<MoDadNormColumn> normcolumns;

	public String getMetadata_table() {
		return metadata_table;
	}

	public void setMetadata_table(String metadata_table) {
		this.metadata_table = metadata_table;
	}

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public String getTable_type() {
		return table_type;
	}

	public void setTable_type(String table_type) {
		this.table_type = table_type;
	}

	public String getAcct_type() {
		return acct_type;
	}

	public void setAcct_type(String acct_type) {
		this.acct_type = acct_type;
	}

	public String getAcct_level() {
		return acct_level;
	}

	public void setAcct_level(String acct_level) {
		this.acct_level = acct_level;
	}

	public String getPartition_flag() {
		return partition_flag;
	}

	public void setPartition_flag(String partition_flag) {
		this.partition_flag = partition_flag;
	}

	public String getMain_column() {
		return main_column;
	}

	public void setMain_column(String main_column) {
		this.main_column = main_column;
	}

	public String getSub_column() {
		return sub_column;
	}

	public void setSub_column(String sub_column) {
		this.sub_column = sub_column;
	}

	public String getPartition_init() {
		return partition_init;
	}

	public void setPartition_init(String partition_init) {
		this.partition_init = partition_init;
	}

	public String getArea_flag() {
		return area_flag;
	}

	public void setArea_flag(String area_flag) {
		this.area_flag = area_flag;
	}

	public String getTable_tbs() {
		return table_tbs;
	}

	public void setTable_tbs(String table_tbs) {
		this.table_tbs = table_tbs;
	}

	public String getIdx_tbs() {
		return idx_tbs;
	}

	public void setIdx_tbs(String idx_tbs) {
		this.idx_tbs = idx_tbs;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getData_base() {
		return data_base;
	}

	public void setData_base(String data_base) {
		this.data_base = data_base;
	}

	public List<MoDadNormColumn> getNormcolumns() {
		return normcolumns;
	}

	public void setNormcolumns(List<MoDadNormColumn> normcolumns) {
		this.normcolumns = normcolumns;
	}
}
