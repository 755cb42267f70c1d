/*
 * Holds the account type, account level and table type for one metadata table. These are the same
 * three classifying fields that MoDadTable carries under the same names, so this class describes a
 * table without its storage and partition settings.
 */
package com.valbetor.etl.entity;

/**
 * 元数据表辅助信息：账户类型、账户级别、表类型
 */
public class MoDadTableAssist {

	private String metadata_table;
	private String acct_type;
	private String acct_level;
	private String table_type;

	public String getMetadata_table() {
		return metadata_table;
	}

	public void setMetadata_table(String metadata_table) {
		this.metadata_table = metadata_table;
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

	public String getTable_type() {
		return table_type;
	}

	public void setTable_type(String table_type) {
		this.table_type = table_type;
	}
}
