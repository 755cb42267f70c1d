/*
 * Holds the database type names that DBDealFactory matches against, and the one-letter scheme type
 * codes B, C and R.
 */
package com.valbetor.etl.dbbc.deal;

public class DBConstants {
	public static String DBTYPE_ORACLE = "ORACLE";
	public static String DBTYPE_MYSQL = "MYSQL";
	public static String DBTYPE_DB2 = "DB2";
	
	/**
	 * 方案类型 B:备份方案 C:清理方案 R:回收方案
	 */
	public static final String BACKUP = "B";
	public static final String CLEAR = "C";
	public static final String REORG = "R";
	 
	public static String TBSPACE_TYPE_QUARTER = "Q";

}
