/*
 * Adds the missing area or date partition to partitioned KPI tables on MySQL. Queries and the
 * ALTER TABLE text are built as strings and passed under the key script to the shared MyBatis
 * statements, with table names used as given. judgeOrCreatePartition runs the check, info,
 * missing-partition, description and build steps in that order. It issues the update without
 * committing.
 */
package com.valbetor.etl.kpicalc.partition.deal;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.kpicalc.partition.util.KpiPartitionUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 处理MYSQL数据库数据的CRUD
 * @ClassName: DealMysql 
 * @Description: 数据表增删改查相关方法
 */
public class DealMysql extends AbsDbDeal {
	/**
	 * Taken from the context; the no-argument constructor leaves it null.
	 */
	private SqlSession sqlSession = null;

	public DealMysql() {
	}

	//从上下文中获取数据库会话
	public DealMysql(ETLContext context) {
		this.sqlSession = context.getSqlSession();
	}

	/**
	 * 判断数据表是否为分区表
	 */
	@Override
	public boolean isPartitionTable(SqlSession sqlSession, String tableName) {
		// SHOW TABLE STATUS reports partitioned in create_options for a partitioned table, so any
		// row returned means true.
		String script = "SHOW TABLE STATUS WHERE NAME = '" + tableName
				+ "' AND create_options = 'partitioned' ";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		Map<String, Object> resutlMap = (Map<String, Object>) sqlSession
				.selectOne("com.valbetor.etl.kpicalc.kpiPartition.select_partion_info",
						map);
		return !KpiPartitionUtil.isMapNullOrEmpty(resutlMap);
	}

	/**
	 * 判断处理的该分区是否存在
	 */
	@Override
	public boolean tablePartitionExists(String tableName, String partitionName) {
		// Returns true when information_schema has no such partition, meaning it still has to be
		// added. The lookup filters on table name and partition name only.
		StringBuffer script = new StringBuffer();
		script.append("SELECT PARTITION_NAME FROM information_schema.PARTITIONS ");
		script.append("WHERE TABLE_NAME='").append(tableName).append("' ");
		script.append("AND PARTITION_NAME='").append(partitionName).append("'");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		Map<String, Object> resutlMap = (Map<String, Object>) sqlSession
				.selectOne("com.valbetor.etl.kpicalc.kpiPartition.select_partion_info",
						map);
		//返回true表示分区不存在
		return KpiPartitionUtil.isMapNullOrEmpty(resutlMap);
	}

	/**
	 * 获取分区表中分区的属性信息Map，Map中包含：part_type分区类型，part_col分区列
	 */
	@Override
	public Map<String, String> getTablePartitionInfo(String tableName) {
		StringBuffer script = new StringBuffer();
		// PARTITIONS holds one row per partition, and each row has the same method and expression,
		// so the first row describes the table. No row gives null.
		script.append("SELECT PARTITION_METHOD part_type,PARTITION_EXPRESSION part_col ");
		script.append("FROM information_schema.PARTITIONS ");
		script.append("WHERE TABLE_NAME='").append(tableName).append("' ");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		List<Map<String, String>> resultList = sqlSession.selectList(
				"com.valbetor.etl.kpicalc.kpiPartition.select_partion_info", map);
		if (KpiPartitionUtil.isListNullOrEmpty(resultList)) {
			return null;
		} else {
			return resultList.get(0);
		}
	}

	/**
	 * 返回分区的语句
	 */
	@Override
	public String addTablePartition(String tableName, Map<String, String> map,
			ETLParameter etlParam, String partDesc) {
		String partType = map.get("part_type");
		String partName = getPartitionName(map.get("part_col"), etlParam);
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ").append(tableName)
				.append(" ADD PARTITION (PARTITION ");
		sql.append(partName).append(" VALUES ");
		// RANGE gets LESS THAN, and any method containing LIST gets IN. Other methods, such as
		// RANGE COLUMNS, get neither keyword. For area 0101 on a LIST table the result is ALTER
		// TABLE PI_ORG_KPI ADD PARTITION (PARTITION P0101 VALUES IN ('0101')).
		if ("RANGE".equalsIgnoreCase(partType)) {
			sql.append("LESS THAN ");
		} else if (partType.toUpperCase().indexOf("LIST") > -1) {
			sql.append("IN ");
		}
		sql.append("(").append(partDesc).append("))");
		return sql.toString();
	}

	@Override
	public String getPartitionDescription(String partitionColumn,
			ETLParameter etlParam) {
		// AREA_NO is tested first and gives the quoted area number as the list value.
		if (partitionColumn.toUpperCase().indexOf("AREA_NO") > -1) {
			return "'" + etlParam.getAreaNo() + "'";
		} else if (partitionColumn.toUpperCase().indexOf("DATA_DATE") > -1) {
			/** 分区上界取数据日期的下一天 */
			Date dateTemp = DatetimeUtils.getDateByDay(etlParam.getDataDate(),
					1);
			String dataDateStr = DatetimeUtils
					.formatDate(dateTemp, "yyyyMMdd");
			// Every DATA_DATE in the expression, in any case and with or without backticks,
			// becomes the quoted next-day date. Under LESS THAN the partition therefore ends just
			// after the data date; to_days(`data_date`) becomes to_days('<next day yyyyMMdd>').
			return partitionColumn.replaceAll("(?i)`?DATA_DATE`?", "'"
					+ dataDateStr + "'");
		}
		// Any other column is an error.
		throw new RuntimeException("获取分区描述错误！");
	}

	@Override
	public void dropPartition(String tableName, String partitionName) {
	}

	/**
	 * 判断分区是否存在，不存在则创建
	 * @Title: judgeOrCreatePartition 
	 * @param kpiTables 指标表数组
	 * @param sqlSession 数据库连接会话
	 * @param etlParam 全局ETL参数
	 */
	@Override
	public void judgeOrCreatePartition(String[] kpiTables,
			SqlSession sqlSession, ETLParameter etlParam) throws Exception {
		try {
			for (int i = 0; i < kpiTables.length; i++) {
				// 判断表是不是分区表
				if (isPartitionTable(sqlSession, kpiTables[i])) {
					Map<String, String> map = getTablePartitionInfo(kpiTables[i]);
					// A partition is built only when tablePartitionExists returns true, meaning it
					// is missing.
					if (tablePartitionExists(kpiTables[i],
							getPartitionName(map.get("part_col"), etlParam))) {
						/** 1、获取分区描述信息 */
						String partDesc = getPartitionDescription(
								map.get("part_col"), etlParam);
						/** 2、为表添加分区 */
						String sql = addTablePartition(kpiTables[i], map,
								etlParam, partDesc);
						// The info map carries the built statement under script into the update.
						map.put("script", sql);
						sqlSession.update(
								"com.valbetor.etl.kpicalc.kpiPartition.create_partion_info",
								map);
					}

				}
			}
		} catch (Exception e) {
			// Rethrows unchanged, so the first failing table ends the loop.
			throw e;
		}
	}

}
