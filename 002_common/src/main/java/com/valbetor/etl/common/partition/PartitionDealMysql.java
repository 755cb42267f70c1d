/*
 * Runs MySQL partition queries and DDL as raw SQL strings through the injected SqlSession, each
 * passed under the key "script" to the queryScript or updateScript statement of the EtlPartition
 * namespace. Table and partition names are concatenated unquoted, so they must already be valid
 * identifiers. createTablePartition builds its ALTER TABLE text with getCreateTablePartitionScript
 * and executes it.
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
 * 类描述：Mysql处理表对应的分区接口
 **/
public class PartitionDealMysql implements IPartitionDbDeal {

	/**
	 * sqlSession：和数据库交互的sqlSession会话层
	 **/
	private SqlSession sqlSession = null;

	public PartitionDealMysql(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}

	/**
	 * 方法描述：查看对应表名称是否有分区操作，如果有，则进行相应的处理
	 **/
	@Override
	public boolean isPartitionTable(String tableName) { //是否存在分区表
		// A table counts as partitioned only when SHOW TABLE STATUS returns a row whose
		// create_options is exactly 'partitioned'; with no matching row, selectOne returns null.
		String script = "SHOW TABLE STATUS WHERE NAME = '" + tableName + "' AND create_options = 'partitioned' ";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);//MYSQL中根据表名进行查找
		Map<String, Object> resutlMap = sqlSession.selectOne(EtlPartition.MYBATIS_NS_KPIPARTITION + "queryScript", map);
		return !NullEmptyUtils.isMapEmpty(resutlMap);
	}

	/**
	 * 方法描述：判断某个表的分区是否存在
	 **/
	@Override
	public boolean tablePartitionExists(String tableName, String partitionName) {
		StringBuffer script = new StringBuffer();
		script.append("SELECT PARTITION_NAME FROM information_schema.PARTITIONS ");
		// The lookup filters by table and partition name only, not by schema.
		script.append("WHERE TABLE_NAME='").append(tableName).append("' ");
		script.append("AND PARTITION_NAME='").append(partitionName).append("'");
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
		script.append("SELECT PARTITION_METHOD part_type,PARTITION_EXPRESSION part_col ");
		script.append("FROM information_schema.PARTITIONS ");
		script.append("WHERE TABLE_NAME='").append(tableName).append("' ");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		// information_schema.PARTITIONS has one row per partition, and all of them share the same
		// method and expression, so the first row is enough; the method returns null when the
		// table has no rows there.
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
		sql.append("ALTER TABLE ").append(tableName).append(" ADD PARTITION (PARTITION ");
		sql.append(partitionName).append(" VALUES ");
		// RANGE gives LESS THAN, any type containing LIST (LIST COLUMNS too) gives IN, and other
		// types get no keyword. Example: table t, partition p1, RANGE, partDesc 10 gives ALTER
		// TABLE t ADD PARTITION (PARTITION p1 VALUES LESS THAN (10)).
		if ("RANGE".equalsIgnoreCase(partType))
			sql.append("LESS THAN ");
		else if (partType.toUpperCase().indexOf("LIST") > -1)
			sql.append("IN ");
		sql.append("(").append(partDesc).append("))");
		return sql.toString();
	}

	/**
	 * 方法描述：获取分区描述字段属性
	 **/
	@Override
	public String getPartitionDescription(String partitionColumn, ETLParameter etlParam) { //分区描述
		// AREA_NO is tested first, so an expression that mentions both columns yields the quoted
		// area number.
		if (partitionColumn.toUpperCase().indexOf("AREA_NO") > -1) {
			return "'" + etlParam.getAreaNo() + "'";
		} else if (partitionColumn.toUpperCase().indexOf("DATA_DATE") > -1) {
			String dataDateStr = DatetimeUtils.formatDate(DatetimeUtils
			    .getDateByDay(etlParam.getDataDate(), 1), "yyyyMMdd");
			// Every DATA_DATE in the expression, with or without backticks and in any case, is
			// replaced by the quoted yyyyMMdd form of getDateByDay(dataDate, 1); e.g.
			// TO_DAYS(`data_date`) becomes TO_DAYS('<that date>').
			return partitionColumn.replaceAll("(?i)`?DATA_DATE`?", "'" + dataDateStr + "'");
		}
		throw new RuntimeException("获取分区描述错误！");
	}

	/**
	 * 方法描述：删除分区
	 **/
	@Override
	public void dropPartition(String tableName, String partitionName) {
	}


	/**
	 *  方法描述：创建分区操作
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
