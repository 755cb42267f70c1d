/*
 * Plain bean that links an account type to a metadata table name and a column code. All three are
 * strings, with getters and setters that add no checks or defaults.
 */
package com.valbetor.etl.kpicalc.entity;

/**
 * 资产负债表
 * 
 */
public class MoDadColumn {

	/** 账户类型 **/
	private String acctType;

	/** 读取数据表 **/
	private String metadataTable;

	/** 列号 **/
	private String columnCode;

	public String getAcctType() {
		return acctType;
	}

	public void setAcctType(String acctType) {
		this.acctType = acctType;
	}

	public String getMetadataTable() {
		return metadataTable;
	}

	public void setMetadataTable(String metadataTable) {
		this.metadataTable = metadataTable;
	}

	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

}
