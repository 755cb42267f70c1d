/*
 * A mutable row describing one column of an ordinary metadata table: owning table, order, name,
 * code, data type, key flag, mandatory flag and user flag, all Strings stored without checks. It
 * carries the same three attributes that MedaDataColumn.compairCol compares (key flag, data type,
 * mandatory) under snake_case names. MoDadTable holds a list of these as its columns.
 */
package com.valbetor.etl.entity;

/**
 * 普通字段定义 (mo_dad_norm_column)
 */
public class MoDadNormColumn {

	private String metadata_table;
	/**
	 * column_seq is text, so ordering by it is lexical unless a caller converts it to a number.
	 */
	private String column_seq;
	private String column_name;
	private String column_code;
	private String data_type;
	private String table_key;
	private String mandatory;
	private String user_flag;

	public String getMetadata_table() {
		return metadata_table;
	}

	public void setMetadata_table(String metadata_table) {
		this.metadata_table = metadata_table;
	}

	public String getColumn_seq() {
		return column_seq;
	}

	public void setColumn_seq(String column_seq) {
		this.column_seq = column_seq;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getColumn_code() {
		return column_code;
	}

	public void setColumn_code(String column_code) {
		this.column_code = column_code;
	}

	public String getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public String getTable_key() {
		return table_key;
	}

	public void setTable_key(String table_key) {
		this.table_key = table_key;
	}

	public String getMandatory() {
		return mandatory;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	public String getUser_flag() {
		return user_flag;
	}

	public void setUser_flag(String user_flag) {
		this.user_flag = user_flag;
	}
}
