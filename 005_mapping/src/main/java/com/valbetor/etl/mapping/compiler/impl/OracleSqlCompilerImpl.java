/*
 * Builds Oracle DDL and data-dictionary queries for the ETL mapping step. It copies a template
 * table's structure, adds range or list partitions bounded by the run's area number or next-day
 * data date, and optionally adds default and run-specific sub-partitions. It can also replace one
 * sub-partition. Statement builders append to the inherited sqlList. Query builders return text
 * that reads the current user's user_* views with upper-cased names. Sub-partition builders expect
 * the subPartType/subPartCol map produced by buildQueryTableSubPartitionInfoSql.
 * buildSubPartitionAddAfterDrop queries the database directly through isSubPartitionExists.
 */
package com.valbetor.etl.mapping.compiler.impl;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.mapping.compiler.AbstractSqlCompiler;
import com.valbetor.etl.mapping.exception.MappingParseException;

import java.util.Map;

/**
 * Oracle数据库SQL动态创建或操作表
 */
public class OracleSqlCompilerImpl extends AbstractSqlCompiler {
	public OracleSqlCompilerImpl(ETLContext context) {
		super(context);
	}

	@Override
	protected void buildCreateTargetLikeReferSql(String targetTable,
			String referTable) {

		// An existing target is dropped before recreation, so CREATE can reuse the name.
		if (baseDao.isTableExists(referTable)) {
            if (baseDao.isTableExists(targetTable)) {
            	sqlList.add(" DROP TABLE " + targetTable);
            }
        	StringBuilder sql = new StringBuilder(128);
            sql.append("CREATE TABLE ").append(targetTable);
            sql.append(" AS SELECT * FROM ").append(referTable);
            // WHERE 1=2 matches no rows, so CREATE TABLE AS SELECT copies only the columns.
            sql.append(" WHERE 1=2");
            sqlList.add(sql.toString());
        } else {
        	throw new MappingParseException("目标表不存在，并且参照模板表也不存在！");
        }
	}

	@Override
	protected void buildAddTablePartitionSql(String targetTable, String partType,String partName, String partColumn) {
		String partDesc = "";
		// 分区字段是按机构分区
		if (partColumn.toUpperCase().indexOf("AREA_NO") > -1) {
			partDesc = "'" + parameter.getAreaNo() + "'";
		} else if (partColumn.toUpperCase().indexOf("DATA_DATE") > -1) {
			// Data date plus one day, because LESS THAN excludes its bound. Example: DATA_DATE
			// becomes to_date('<D+1>','yyyyMMdd').
			String dataDateStr = DatetimeUtils.formatDate(DatetimeUtils.getDateByDay(parameter.getDataDate(), 1), "yyyyMMdd");
			partDesc = partColumn.replace("DATA_DATE", "to_date('"+dataDateStr+"','yyyyMMdd')");
		} else {
			throw new RuntimeException("未知分区描述字段");
		}
		StringBuilder sql = new StringBuilder(128);
		sql.append("ALTER TABLE ").append(targetTable).append(" ADD PARTITION ");
		sql.append(partName).append(" VALUES ");
		// Only RANGE adds LESS THAN. Any other type yields "VALUES (...)", which is list-partition
		// syntax.
		if("RANGE".equalsIgnoreCase(partType)){
			sql.append(" LESS THAN ");
		}
		sql.append(" (").append(partDesc).append(")");
		sqlList.add(sql.toString());
	}

	@Override
	public String buildTablePartitionExistsSql(String targetTable,String partName) {
		StringBuilder script = new StringBuilder(150);
		script.append("SELECT PARTITION_NAME FROM user_tab_partitions ");
		// user_tab_partitions covers only the connected user's tables, so no schema filter is
		// needed.
		script.append("WHERE TABLE_NAME='").append(targetTable.toUpperCase()).append("' ");
		script.append("AND PARTITION_NAME='").append(partName.toUpperCase()).append("'");
		return script.toString();
	}

	@Override
	public String buildQueryTablePartitionInfoSql(String tableName) {
		StringBuilder script = new StringBuilder(200);
		script.append("SELECT a.partitioning_type \"partType\", b.column_name \"partCol\" ");
		script.append("FROM user_part_tables a, user_part_key_columns b ");
		// Joins the partition table to its key columns by table name. A multi-column key returns
		// one row per column.
		script.append("WHERE a.table_name = b.name and a.table_name='");
		script.append(tableName.toUpperCase()).append("'");
		return script.toString();
	}

	@Override
	public String buildQueryTableSubPartitionInfoSql(String tableName) {
		StringBuilder script = new StringBuilder(200);
		script.append("SELECT a.subpartitioning_type \"subPartType\", b.column_name \"subPartCol\" ");
		script.append("FROM user_part_tables a, user_subpart_key_columns b ");
		script.append("WHERE a.table_name = b.name and a.table_name='");
		script.append(tableName.toUpperCase()).append("'");
		return script.toString();
	}

	@Override
	public String buildIsPartitionTableSql(String tableName) {
		StringBuilder script = new StringBuilder(120);
		script.append("SELECT TABLE_NAME FROM user_tables ");
		script.append("WHERE TABLE_NAME='").append(tableName.toUpperCase()).append("' ");
		script.append("AND PARTITIONED='YES'");
		return script.toString();
	}

	@Override
	public void buildAddTablePartitionAndDefaultSubPartitionSql(String targetTable, String partType,
			String partName, String partColumn,
			Map<String, Object> subPartInfo,boolean isAddAreaSubpartition) {
		// The partition clause is built the same way as in buildAddTablePartitionSql; the
		// sub-partition list is then appended to it.
		String partDesc = "";
		// 分区字段是按机构分区
		if (partColumn.toUpperCase().indexOf("AREA_NO") > -1) {
			partDesc = "'" + parameter.getAreaNo() + "'";
		} else if (partColumn.toUpperCase().indexOf("DATA_DATE") > -1) {
			String dataDateStr = DatetimeUtils.formatDate(DatetimeUtils.getDateByDay(parameter.getDataDate(), 1), "yyyyMMdd");
			partDesc = partColumn.replace("DATA_DATE", "to_date('"+dataDateStr+"','yyyyMMdd')");
		} else {
			throw new RuntimeException("未知分区描述字段");
		}
		StringBuilder sql = new StringBuilder(128);
		sql.append("ALTER TABLE ").append(targetTable).append(" ADD PARTITION ");
		sql.append(partName).append(" VALUES ");
		if("RANGE".equalsIgnoreCase(partType)){
			sql.append(" LESS THAN ");
		}
		sql.append(" (").append(partDesc).append(")");
		
		// subPartInfo must hold non-null subPartType and subPartCol values, or toString throws.
		String subPartType = subPartInfo.get("subPartType").toString().toUpperCase();
		String subPartCol = subPartInfo.get("subPartCol").toString().toUpperCase();
		StringBuilder subScript = new StringBuilder();
		// List sub-partitions on AREA_NO always get a DEFAULT member. Example with partName P1 and
		// area A: "SUBPARTITION SUBP1_A VALUES ('A')" is added too when isAddAreaSubpartition is
		// set.
		if("LIST".equals(subPartType) && "AREA_NO".equals(subPartCol)){
			subScript.append("(SUBPARTITION SUB"+partName+"_DEFAULT VALUES ('----')");
			if(isAddAreaSubpartition){
				subScript.append(", SUBPARTITION SUB"+partName+"_"+ parameter.getAreaNo() +" VALUES ('" + parameter.getAreaNo() + "')");
			}
			subScript.append(")");
		}else if("RANGE".equals(subPartType) && "DATA_DATE".equals(subPartCol)){
			String dataDateStr = DatetimeUtils.formatDate(DatetimeUtils.getDateByDay(parameter.getDataDate(), 1), "yyyyMMdd");
			subScript.append("(SUBPARTITION SUB"+partName+"_DEFAULT VALUES LESS THAN (TO_DATE('20121231','yyyyMMdd'))");
			if(isAddAreaSubpartition){
				subScript.append(", SUBPARTITION SUB"+partName+"_"+dataDateStr+" VALUES LESS THAN (TO_DATE('"+dataDateStr+"','yyyyMMdd'))");
			}
			subScript.append(")");
		}
		sql.append(subScript);
		sqlList.add(sql.toString());
	}

	@Override
	public void buildSubPartitionAddAfterDrop(String targetTable,String partName, String subPartName,
			Map<String, Object> subPartInfo) {
		
		// The existence check runs at build time. DROP is queued only if the sub-partition exists,
		// and always before the ADD that reuses its name.
		boolean subPartFlag = isSubPartitionExists(targetTable,partName,subPartName);
		
		if(subPartFlag){
			String dropSubPartSql = "ALTER TABLE " + targetTable + " DROP SUBPARTITION " + subPartName;
    		sqlList.add(dropSubPartSql);
		}
		
		String subPartType = subPartInfo.get("subPartType").toString().toUpperCase();
		String subPartCol = subPartInfo.get("subPartCol").toString().toUpperCase();
		String subScript = null;
		if ("LIST".equals(subPartType)
				&& "AREA_NO".equals(subPartCol)) {
			// The new sub-partition takes either the run's area number or the next-day date bound,
			// matching the table's sub-partition key.
			subScript = " VALUES ('" + parameter.getAreaNo() + "')";
		} else if ("RANGE".equals(subPartType)
				&& "DATA_DATE".equals(subPartCol)) {
			String dataDateStr = DatetimeUtils.formatDate(DatetimeUtils.getDateByDay(parameter.getDataDate(), 1),"yyyyMMdd");
			subScript = " VALUES LESS THAN (TO_DATE('"+dataDateStr+"','yyyyMMdd')) ";
		}

		String addSubPartitionSql = "ALTER TABLE " + targetTable
				+ " MODIFY PARTITION "
				+ partName
				+ " ADD SUBPARTITION " + subPartName + subScript;
    	sqlList.add(addSubPartitionSql);
	}

	@Override
	protected boolean isSubPartitionExists(String tableName,String partName,String subPartName) {
		StringBuilder script = new StringBuilder(120);
		script.append("SELECT TABLE_NAME FROM USER_TAB_SUBPARTITIONS ")
		.append(" WHERE table_name = ").append("'" + tableName.toUpperCase() + "'")
		.append(" AND PARTITION_name = ").append("'" + partName.toUpperCase() + "'")
		.append(" AND subpartition_name = ").append("'" + subPartName.toUpperCase() + "'");
		Map<String, Object> map = baseDao.queryDynamicSqlReturnOne(script.toString());
		return map != null;
	}

}
