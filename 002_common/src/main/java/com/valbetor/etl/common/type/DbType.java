/*
 * Names the database kinds the ETL code distinguishes.
 */
package com.valbetor.etl.common.type;

public enum DbType {
	ORACLE,MYSQL,DB2,MSSQL,HIVE,INCEPTOR
}
