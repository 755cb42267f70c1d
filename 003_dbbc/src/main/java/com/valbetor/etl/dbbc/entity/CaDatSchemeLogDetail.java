/*
 * Plain bean for one detail line of a scheme run log. It is tied to its CaDatSchemeLog through
 * schemeLogid and holds the table acted on, its message and its status.
 */
package com.valbetor.etl.dbbc.entity;

/**
 * 方案执行日志明细 trn_ca_dat_scheme_log_detail
 */
public class CaDatSchemeLogDetail {
	/** 方案执行日志主键 **/
	private String schemeLogid;
	/** 操作日志信息 **/
	private String logDetail;
	/** 表名 **/
	private String tableName;
	/** 表操作状态 1:成功 0:失败 **/
	private String tableStatus;
	public String getSchemeLogid() {
		return schemeLogid;
	}
	public void setSchemeLogid(String schemeLogid) {
		this.schemeLogid = schemeLogid;
	}
	public String getLogDetail() {
		return logDetail;
	}
	public void setLogDetail(String logDetail) {
		this.logDetail = logDetail;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getTableStatus() {
		return tableStatus;
	}
	public void setTableStatus(String tableStatus) {
		this.tableStatus = tableStatus;
	}
}
