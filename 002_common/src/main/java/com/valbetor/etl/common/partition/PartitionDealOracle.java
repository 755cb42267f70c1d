/*
 * Oracle handler for the same partition operations: it queries the user_* dictionary views and
 * issues ALTER TABLE ... ADD PARTITION through the injected SqlSession, each statement passed as
 * "script" to the EtlPartition queryScript or updateScript mapping. Table and partition names are
 * upper-cased for dictionary lookups because Oracle stores unquoted identifiers that way, but they
 * are used as given in the generated DDL.
 */
package com.valbetor.etl.common.partition;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.NullEmptyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 类描述：Oracle处理对应的分区接口
 */
public class PartitionDealOracle implements IPartitionDbDeal {

	private SqlSession sqlSession = null;

	public PartitionDealOracle(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}

	/**
	 * 方法描述：查看对应表名称是否有分区操作，如果有，则进行相应的处理
	 **/
	@Override
	public boolean isPartitionTable(String tableName) {
		StringBuffer script = new StringBuffer();
		script.append("SELECT TABLE_NAME FROM user_tables ");
		script.append("WHERE TABLE_NAME='").append(tableName.toUpperCase()).append("' ");
		script.append("AND PARTITIONED='YES'");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		// Only tables in the current user's schema are visible through user_tables; with no row,
		// selectOne returns null and the result is false.
		Map<String, Object> resutlMap = sqlSession.selectOne(EtlPartition.MYBATIS_NS_KPIPARTITION + "queryScript", map); //查询该表是否为分区表
		return !NullEmptyUtils.isMapEmpty(resutlMap);
	}

	/**
	 *   方法描述：判断某个表的分区是否存在
	 **/
	@Override
	public boolean tablePartitionExists(String tableName, String partitionName) {
		StringBuffer script = new StringBuffer();
		script.append("SELECT PARTITION_NAME FROM user_tab_partitions ");
		script.append("WHERE TABLE_NAME='").append(tableName.toUpperCase()).append("' ");
		script.append("AND PARTITION_NAME='").append(partitionName.toUpperCase()).append("'");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		Map<String, Object> resutlMap = sqlSession.selectOne(EtlPartition.MYBATIS_NS_KPIPARTITION + "queryScript", map);
		return NullEmptyUtils.isMapEmpty(resutlMap);
	}

	/**
	 * 方法描述：获取分区表名称属性
	 **/
	@Override
	public Map<String, String> getTablePartitionInfo(String tableName) {
		StringBuffer script = new StringBuffer();
		script
		    .append(" SELECT a.partitioning_type \"part_type\", b.column_name \"part_col\" ");
		script.append(" FROM user_part_tables a, user_part_key_columns b ");
		// Joins the partition type with the partitioning key columns; a multi-column key returns
		// several rows and only the first is kept, and the method returns null for a table that is
		// not partitioned.
		script.append(" WHERE a.table_name = b.name and a.table_name='").append(
		    tableName.toUpperCase()).append("'");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		List<Map<String, String>> resultList = sqlSession.selectList(EtlPartition.MYBATIS_NS_KPIPARTITION + "queryScript", map);
		if (NullEmptyUtils.isListEmpty(resultList)) {
			return null;
		} else {
			return resultList.get(0);
		}
	}

	/**
	 * 方法描述：获取创建分区表脚本
	 **/
	@Override
	public String getCreateTablePartitionScript(String tableName, Map<String, String> partInfo, ETLParameter etlParam,
			String partDesc, String partitionName) {
		String partType = partInfo.get("part_type");
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ").append(tableName).append(" ADD PARTITION ");
		sql.append(partitionName).append(" VALUES ");
		// Only RANGE adds LESS THAN; LIST and other types get plain VALUES (partDesc). Example:
		// table T, partition P1, RANGE, partDesc 10 gives "ALTER TABLE T ADD PARTITION P1 VALUES
		// LESS THAN  (10)", and the doubled spaces do no harm.
		if ("RANGE".equalsIgnoreCase(partType)) {
			sql.append(" LESS THAN ");
		}
		sql.append(" (").append(partDesc).append(")");
		return sql.toString();
	}

	/**
	 * 方法描述：获取分区描述字段
	 **/
	@Override
	public String getPartitionDescription(String partitionColumn, ETLParameter etlParam) {
		// AREA_NO is checked before DATA_DATE, so a column name containing both yields the quoted
		// area number.
		if (partitionColumn.toUpperCase().indexOf("AREA_NO") > -1) {
			return "'" + etlParam.getAreaNo() + "'";
		} else if (partitionColumn.toUpperCase().indexOf("DATA_DATE") > -1) {
			String dataDateStr = DatetimeUtils.formatDate(DatetimeUtils
			    .getDateByDay(etlParam.getDataDate(), 1), "yyyyMMdd");
			// Unlike the MySQL version, this replacement is case-sensitive and matches only
			// upper-case DATA_DATE, which turns into to_date('<yyyyMMdd>','yyyyMMdd') for the date
			// from getDateByDay(dataDate, 1).
			return partitionColumn.replace("DATA_DATE", "to_date('" + dataDateStr + "','yyyyMMdd')");
		} else
			throw new RuntimeException("未知分区描述字段");
	}

	/**
	 * 方法描述：删除分区
	 **/
	@Override
	public void dropPartition(String tableName, String partitionName) {
	}

	/**
	 * 方法描述：创建分区操作
	 **/
	@Override
	public void createTablePartition(String tableName, Map<String, String> partInfo, ETLParameter etlParam,
			String partDesc, String partitionName) throws Exception {
		String script = getCreateTablePartitionScript(tableName, partInfo, etlParam, partDesc, partitionName);
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("script", script);
		// Runs on the constructor's session; no commit is issued here.
		sqlSession.update(EtlPartition.MYBATIS_NS_KPIPARTITION + "updateScript", paraMap);
	}
}
