/*
 * Builds DB2 DDL and catalog queries for an ETL mapping step: it creates a target table from a
 * template, detaches and adds range partitions, and checks partition metadata. Statement builders
 * append their output to the inherited sqlList rather than running it. Methods returning a String
 * give catalog queries to the caller, which runs them. The schema resolved once in the constructor
 * scopes every syscat lookup, and names are upper-cased to match how DB2 stores unquoted
 * identifiers. Sub-partition hooks add nothing for DB2.
 */
package com.valbetor.etl.mapping.compiler.impl;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.mapping.compiler.AbstractSqlCompiler;
import com.valbetor.etl.mapping.exception.MappingParseException;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * DB2数据库SQL动态创建或操作表
 */
public class DB2SqlCompilerImpl extends AbstractSqlCompiler {

	/**
	 * Upper-cased schema name that filters every syscat query in this class.
	 */
	private String dbSchema ;
	
	public DB2SqlCompilerImpl(ETLContext context) {
		super(context);
		Properties prop = context.getConfProperties();
		// Uses db.schema, else the JDBC user name. If both properties are missing, getProperty
		// returns null and toUpperCase throws, so construction fails.
		dbSchema =prop.getProperty("db.schema", prop.getProperty("jdbc.username")).toUpperCase();
	}

	@Override
	protected void buildCreateTargetLikeReferSql(String targetTable,
			String referTable) {
		// The template must exist. An existing target is dropped first, because CREATE ... LIKE
		// fails when the name is taken.
		if (baseDao.isTableExists(referTable)) {
            if (baseDao.isTableExists(targetTable)) {
            	sqlList.add(" DROP TABLE " + targetTable);
            }
        	StringBuilder sql = new StringBuilder(64);
            sql.append("CREATE TABLE ").append(targetTable);
            sql.append(" LIKE ").append(referTable);
            sqlList.add(sql.toString());
        } else {
        	throw new MappingParseException("目标表不存在，并且参照模板表也不存在！");
        }
	}

	@Override
	protected void buildDropTablePartitionSql(String targetTable,String delSql) {
		// Example: target "fact_sales" gives the scratch table TMP_DETACH_FACT_SALES.
		String tempTableName ="TMP_DETACH_"+targetTable.toUpperCase();
		StringBuilder script = new StringBuilder(128);
        script.append("SELECT tabname FROM syscat.tables ");
        script.append("WHERE tabname='").append(tempTableName).append("' ");
        script.append("AND tabschema='").append(dbSchema).append("' ");
        script.append("AND type='T'");
		// Any row here means a base table (type 'T') with the scratch name already exists in this
		// schema.
		List<Map<String,Object>> list = baseDao.queryDynamicSql(script.toString());
		if(CollectionUtils.isNotEmpty(list)){
			// The DROP is queued before delSql so that its INTO clause below names a table that no
			// longer exists.
			sqlList.add("DROP TABLE "+tempTableName);
		}
		sqlList.add(delSql+" INTO "+tempTableName);
	}

	@Override
	protected void buildAddTablePartitionSql(String targetTable, String partType,String partName, String partColumn) {
		StringBuilder script = new StringBuilder(180);
		script.append(" SELECT INDEX_TBSPACE \"index_tbspace\", TBSPACE \"tbspace\" ");
		script.append(" FROM syscat.tables ");
		script.append(" WHERE tabname='").append(targetTable.toUpperCase()).append("'");
		script.append(" AND tabschema='").append(dbSchema).append("'");
		script.append(" AND type='T'");
		// Looks up the table's tablespaces; only index_tbspace is read below. The quoted aliases
		// keep the map keys lower case.
		Map<String,Object> resultList = baseDao.queryDynamicSqlReturnOne(script.toString());
		
		String partDesc = "";
		// Example: partColumn "DATA_DATE" becomes "STARTING '<d>' ENDING '<d>'", where <d> is
		// converter.getDataDateLong(). The partition spans that single value.
		if(partColumn.toUpperCase().indexOf("DATA_DATE")>-1){
			String dataDate = converter.getDataDateLong();
			partDesc = partColumn.replace("DATA_DATE", "STARTING '"+dataDate+"' ENDING '"+dataDate+"'");
			StringBuilder sql = new StringBuilder(128);
			sql.append("ALTER TABLE ").append(targetTable).append(" ADD PARTITION ");
			sql.append(partName).append(" ").append(partDesc);
    		// With no catalog row, the INDEX IN clause is left off.
    		if(null!=resultList){
    			sql.append(" INDEX IN ").append(resultList.get("index_tbspace"));
    		}
    		sqlList.add(sql.toString());
		}else{
			throw new RuntimeException("未知分区描述字段");
		}
	}
	
	@Override
	protected String buildTablePartitionExistsSql(String targetTable, String partName) {
		StringBuilder script = new StringBuilder(180);
		script.append(" SELECT datapartitionname FROM syscat.datapartitions");
		script.append(" WHERE tabname='").append(targetTable.toUpperCase()).append("'");
		script.append(" AND tabschema='").append(dbSchema).append("'");
		script.append(" AND datapartitionname='").append(partName.toUpperCase()).append("'");
		return script.toString();
	}

	@Override
	protected String buildQueryTablePartitionInfoSql(String tableName) {
		StringBuilder script = new StringBuilder(180);
		// Always reports 'RANGE' as the partition type. partCol is the partitioning expression
		// text, cast with char().
		script.append("SELECT 'RANGE' \"partType\", char(datapartitionexpression) \"partCol\" ");
		script.append("FROM syscat.datapartitionexpression ");
		script.append("WHERE tabname='").append(tableName.toUpperCase()).append("' ");
		script.append("AND tabschema='").append(dbSchema).append("'");
		return script.toString();
	}
	
	@Override
	protected String buildIsPartitionTableSql(String tableName) {
		StringBuilder script = new StringBuilder(150);
		script.append(" SELECT tabname FROM syscat.tables");
		script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");
		script.append(" AND tabschema='").append(dbSchema).append("'");
		// This query treats a base table with a null tbspace as partitioned.
		script.append(" AND type='T' AND tbspace is null");
		return script.toString();
	}

	/**
	 * No sub-partition statements are produced for DB2. The two query hooks below return null and
	 * false.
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
