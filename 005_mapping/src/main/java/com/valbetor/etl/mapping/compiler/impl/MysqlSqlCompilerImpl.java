/*
 * Builds MySQL partition DDL and information_schema queries for the ETL mapping step.
 * buildAddTablePartitionSql fills the partition bound from the run parameters: area number or data
 * date. It appends an ALTER TABLE statement to the inherited sqlList. The other builders return
 * query text scoped to DATABASE(), the current schema. Sub-partition hooks add nothing.
 */
package com.valbetor.etl.mapping.compiler.impl;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.mapping.compiler.AbstractSqlCompiler;

import java.util.Date;
import java.util.Map;

/**
 * mysql数据库SQL动态创建或操作表
 */
public class MysqlSqlCompilerImpl extends AbstractSqlCompiler {
	public MysqlSqlCompilerImpl(ETLContext context) {
		super(context);
	}

	@Override
	protected void buildAddTablePartitionSql(String targetTable,
			String partType, String partName, String partColumn) {
		String partDesc = "";
		// 分区字段是按机构分区
		if (partColumn.toUpperCase().indexOf("AREA_NO") > -1) {
			// Area partitions are keyed by the run's area number, quoted as a string literal.
			partDesc = "'" + parameter.getAreaNo() + "'";
		} else if (partColumn.toUpperCase().indexOf("DATA_DATE") > -1) {
			Date dataDate = parameter.getDataDate();
			// The bound is the data date plus one day, because LESS THAN is exclusive. Rows dated
			// exactly on the data date then fall inside the new partition.
			String dataDateStr =DatetimeUtils.formatDate(DatetimeUtils.getDateByDay(dataDate, 1), "yyyyMMdd");
			// Case-insensitive, and it strips optional backticks. Example: "`data_date`" becomes
			// "'<D+1>'". "to_days(`DATA_DATE`)" becomes "to_days('<D+1>')".
			partDesc = partColumn.replaceAll("(?i)`?DATA_DATE`?", "'"+dataDateStr+"'");
		} else {
			throw new RuntimeException("未知分区描述字段");
		}
		
		StringBuilder sql = new StringBuilder(128);
		sql.append("ALTER TABLE ").append(targetTable).append(" ADD PARTITION (PARTITION ");
		sql.append(partName).append(" VALUES ");
		// RANGE uses LESS THAN, and any type containing LIST (e.g. "LIST COLUMNS") uses IN.
		// Otherwise neither keyword is written. Example: "ALTER TABLE t ADD PARTITION (PARTITION p
		// VALUES LESS THAN ('<D+1>'))".
		if("RANGE".equalsIgnoreCase(partType)){
			sql.append("LESS THAN ");
		}else if(partType.toUpperCase().indexOf("LIST")>-1){
			sql.append("IN ");
		}
		sql.append("(").append(partDesc).append("))");
		sqlList.add(sql.toString());
	}

	/**
	 * Unlike the DB2 and Oracle builders, names are not upper-cased; the lookup is limited to
	 * the current schema.
	 */
	@Override
	protected String buildTablePartitionExistsSql(String targetTable,
			String partName) {
		StringBuilder script = new StringBuilder(128);
		script.append("SELECT PARTITION_NAME FROM information_schema.PARTITIONS ");
		script.append("WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME='").append(targetTable).append("' ");
		script.append("AND PARTITION_NAME='").append(partName).append("'");
		return script.toString();
	}

	@Override
	protected String buildQueryTablePartitionInfoSql(String tableName) {
		StringBuilder script = new StringBuilder(160);
		// information_schema.PARTITIONS has one row per partition. DISTINCT collapses them to one
		// method/expression pair.
		script.append("SELECT DISTINCT PARTITION_METHOD \"partType\",PARTITION_EXPRESSION \"partCol\" ");
		script.append("FROM information_schema.PARTITIONS ");
		script.append("WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME='").append(tableName).append("' ");
		return script.toString();
	}

	@Override
	protected String buildIsPartitionTableSql(String tableName) {
		// The table counts as partitioned only when its create_options is exactly 'partitioned'.
		return "SHOW TABLE STATUS WHERE NAME = '"+tableName+"' AND create_options = 'partitioned'";
	}

	/**
	 * No sub-partition statements are produced. The query hooks below return null and false.
	 */
	@Override
	protected void buildAddTablePartitionAndDefaultSubPartitionSql(String targetTable, String partType,
			String partName, String partColumn,
			Map<String, Object> subPartInfo,boolean isAddAreaSubpartition) {}

	@Override
	protected void buildSubPartitionAddAfterDrop(String targetTable,
			String partName, String subPartName,
			Map<String, Object> subPartInfo) {}

	@Override
	protected String buildQueryTableSubPartitionInfoSql(String tableName) {
		return null;
	}

	@Override
	protected boolean isSubPartitionExists(String tableName, String partNmae,
			String subPartName) {
		return false;
	}

	
}
