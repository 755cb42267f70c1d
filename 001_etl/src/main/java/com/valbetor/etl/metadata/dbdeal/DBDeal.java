/*
 * Abstract dialect strategy for the partition clauses and partition-table primary keys that
 * SqlScriptGenerator inserts into DDL; subclasses build the PARTITION BY text and decide how key
 * statements end.
 */
package com.valbetor.etl.metadata.dbdeal;

import com.valbetor.etl.entity.MoDadTable;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class DBDeal {
	
	
	public abstract StringBuilder getListPartScriptSingle(String partColumn,
			String partName, String partValue);

	public abstract String getListPartScriptMap(String partColumn,
			Map<String, Object> partMap);

	public abstract String addPartitionTableKey(String tableName,
			Object[] keys);

	public abstract String addPartitionTableKey(String part);
	
	/**
	 * Partition column names that DBDealOracle compares exactly, case included, to choose between
	 * range and list partitioning.
	 */
	public static final String PARTITION_COLUMN_DATA_DATE = "DATA_DATE";
	
	public static final String PARTITION_COLUMN_AREA_NO = "AREA_NO";

	/**
	 * Leaves the statement without a terminator so each dialect can append its own suffix and
	 * semicolon; the constraint is named PK_ plus the table name.
	 */
	public String addTablekey(String tableName, Object[] keys) {
		StringBuilder builder = new StringBuilder("ALTER TABLE ");
		builder.append(tableName).append(" ADD CONSTRAINT ");
		builder.append("PK_").append(tableName).append(" PRIMARY KEY(");
		builder.append(StringUtils.join(keys, ",")).append(")");
		return builder.toString();
	}

	public abstract String getPartitionScript(MoDadTable table);
}
