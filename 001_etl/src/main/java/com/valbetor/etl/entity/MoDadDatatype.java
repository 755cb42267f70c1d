/*
 * Maps one general data type to its DB2, Oracle and MySQL spellings, one String per target. All
 * four start null and are stored as given, so a database with no entry yields null from its
 * getter.
 */
package com.valbetor.etl.entity;

/**
 * 通用数据类型与各数据库数据类型的对应 (属性名为 数据库类型小写_dt)
 */
public class MoDadDatatype {

	private String general_dt;
	private String db2_dt;
	private String oracle_dt;
	private String mysql_dt;

	public String getGeneral_dt() {
		return general_dt;
	}

	public void setGeneral_dt(String general_dt) {
		this.general_dt = general_dt;
	}

	public String getDb2_dt() {
		return db2_dt;
	}

	public void setDb2_dt(String db2_dt) {
		this.db2_dt = db2_dt;
	}

	public String getOracle_dt() {
		return oracle_dt;
	}

	public void setOracle_dt(String oracle_dt) {
		this.oracle_dt = oracle_dt;
	}

	public String getMysql_dt() {
		return mysql_dt;
	}

	public void setMysql_dt(String mysql_dt) {
		this.mysql_dt = mysql_dt;
	}
}
