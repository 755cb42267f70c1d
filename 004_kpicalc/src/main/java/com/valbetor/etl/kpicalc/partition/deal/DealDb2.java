/*
 * Adds a one-day range partition to each partitioned KPI table on DB2, using catalog queries and
 * ALTER TABLE statements. Each query is built as text and passed under the key script to the
 * shared MyBatis statement, limited to the schema read from the context. judgeOrCreatePartition
 * runs the steps in order: partition check, partition info, missing-partition test, description,
 * statement build, then update and commit for each table. The new partition's data table space can
 * rotate by quarter through configuration, and its index table space follows the table's.
 */
package com.valbetor.etl.kpicalc.partition.deal;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.kpicalc.partition.util.KpiPartitionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;

/**
 * 处理DB2数据库数据的CRUD
 * @ClassName: DealDb2 
 * @Description: 数据表增删改查相关方法
 */

public class DealDb2 extends AbsDbDeal {
	/**
	 * Kept so that addTbspace can read the configuration properties.
	 */
	private ETLContext context = null;
	/**
	 * Used by every query except isPartitionTable, which uses the session passed to it.
	 */
	private SqlSession sqlSession = null;
	Logger logger = Logger.getLogger(DealDb2.class);
	//数据库模式名
	String schema = null;

	/**
	 * Leaves the context, session and schema null.
	 */
	public DealDb2() {
	}
	
	//从上下文中获取数据库会话和模式名
	public DealDb2(ETLContext context) {
		this.context = context;
		this.sqlSession = context.getSqlSession();
		schema = KpiPartitionUtil.getDBSchema(context);
	}
	
	/**
	 * 判断数据表是否为分区表
	 */
	@Override
	public boolean isPartitionTable(SqlSession sqlSession, String tableName) {
		StringBuffer script = new StringBuffer();
		// Table names are upper-cased to match the catalog. In syscat.tables a partitioned table
		// has a null TBSPACE, so a regular table (type T) with no table space counts as
		// partitioned.
		script.append(" SELECT tabname FROM syscat.tables");
		script.append(" WHERE tabname='").append(tableName.toUpperCase())
				.append("'");
		script.append(" AND tabschema='").append(schema).append("'");
		script.append(" AND type='T' AND tbspace is null");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		Map<String, Object> resutlMap = sqlSession.selectOne(
				MYBATIS_NS_KPIPARTITION + "select_partion_info", map);
		// Any row found means the table is partitioned.
		return !KpiPartitionUtil.isMapNullOrEmpty(resutlMap);
	}

	/**
	 * 判断处理的该分区是否存在
	 */
	@Override
	public boolean tablePartitionExists(String tableName, String partitionName) {
		// Returns true when the catalog has no row for the upper-cased partition name, that is,
		// when the partition is still missing. judgeOrCreatePartition depends on this inverted
		// sense.
		StringBuffer script = new StringBuffer();
		script.append(" SELECT datapartitionname FROM syscat.datapartitions");
		script.append(" WHERE tabname='").append(tableName.toUpperCase())
				.append("'");
		script.append(" AND tabschema='").append(schema).append("'");
		script.append(" AND datapartitionname='")
				.append(partitionName.toUpperCase()).append("'");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		Map<String, Object> resutlMap = (Map<String, Object>) sqlSession
				.selectOne(MYBATIS_NS_KPIPARTITION + "select_partion_info",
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
		// Only range partitioning is handled, so part_type is fixed to RANGE. part_col is the
		// partition expression text cast to char.
		script.append(" SELECT 'RANGE' \"part_type\", char(datapartitionexpression) \"part_col\" ");
		script.append(" FROM syscat.datapartitionexpression ");
		script.append(" WHERE tabname='").append(tableName.toUpperCase())
				.append("'");
		script.append("AND tabschema='").append(schema).append("'");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		List<Map<String, String>> resultList = sqlSession.selectList(
				MYBATIS_NS_KPIPARTITION + "select_partion_info", map);
		// A table with no partition expression gives null; otherwise the first row is used.
		if (KpiPartitionUtil.isListNullOrEmpty(resultList)) {
			return null;
		} else {
			return resultList.get(0);
		}
	}

	/**
	 * 返回分区以及表空间的语句
	 */
	@Override
	public String addTablePartition(String tableName,
			Map<String, String> map, ETLParameter etlParam,String partDesc) {
		// The statement is the name, the description, an optional data table space clause and an
		// optional index table space clause. For example: ALTER TABLE PI_ORG_KPI ADD PARTITION
		// P<yyyyMMdd> STARTING '<yyyyMMdd>' ENDING '<yyyyMMdd>' IN TS2 INDEX IN IDX1.
		String partName = getPartitionName(map.get("part_col"),etlParam);
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ").append(tableName).append(" ADD PARTITION ");
		sql.append(partName).append(" ").append(partDesc);
		sql.append(addTbspace(etlParam));
		sql.append(addTbspaceIndex(tableName));
		return sql.toString();
	}

	/**
	 * 按季度选择分区所在的表空间
	 * @Title: addTbspace 
	 * @param etlParam 
	 * @return String 表空间子句
	 */
	private String addTbspace(ETLParameter etlParam){
		String sql = "";
		Properties configProp = context.getConfProperties();
		String tbSpace = configProp.getProperty("db_tbspace");
		String tbspace_type = configProp.getProperty("db_tbspace_type");
		String[] tbSpaceArray = null;
		// db_tbspace is a comma-separated list of table spaces. Without it the statement gets no
		// IN clause.
		if(!KpiPartitionUtil.isStringNullOrEmpty(tbSpace)){
			tbSpaceArray =  tbSpace.split(",");
		}
		if(KpiPartitionUtil.isArrayNullOrEmpty(tbSpaceArray)){
			return sql;
		}
		//Q表示为按季度划分表空间
		if(!KpiPartitionUtil.isStringNullOrEmpty(tbspace_type) && "Q".equals(tbspace_type)){
			//获得当前数据所处季度
			int quarterNo = KpiPartitionUtil.getCurrentQuarter(etlParam.getDataDate());
			String currentTbspace = "";
			// The quarter selects the list entry by position, and a list shorter than the quarter
			// falls back to the first entry. With TS1,TS2, quarter 2 gives TS2 and quarter 3 gives
			// TS1.
			if(quarterNo > tbSpaceArray.length){
				currentTbspace = tbSpaceArray[0];
			}else{
				currentTbspace = tbSpaceArray[quarterNo-1];
			}
			sql = " IN " + currentTbspace;
		}
		return sql;
	}
	/**
	 * 获取索引所在的表空间子句
	 * @Title: addTbspaceIndex 
	 * @param tableName 数据库表名
	 * @return String
	 */
	private String addTbspaceIndex(String tableName){
		String sql = "";
		StringBuffer script = new StringBuffer();
		script.append(" SELECT INDEX_TBSPACE \"index_tbspace\", TBSPACE \"tbspace\" ");
		script.append(" FROM syscat.tables ");
		script.append(" WHERE tabname='").append(tableName.toUpperCase())
				.append("'");
		script.append(" AND tabschema='").append(schema).append("'")
				.append(" AND type='T'");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		List<Map<String, String>> resultList = sqlSession.selectList(
				MYBATIS_NS_KPIPARTITION + "select_partion_info", map);
		// No row, or an empty index table space, leaves the clause empty.
		if (!KpiPartitionUtil.isListNullOrEmpty(resultList)
				&& !KpiPartitionUtil.isStringNullOrEmpty(resultList.get(0).get("index_tbspace"))) {
			// The new partition's indexes go into the table's existing index table space, if it has one.
			sql = " INDEX IN " + resultList.get(0).get("index_tbspace");
		}
		return sql;
	}

	/**
	 *DB2描述为日期：YYYYMMDD
	 */
	@Override
	public String getPartitionDescription(String partitionColumn,
			ETLParameter etlParam) {
		// Only DATA_DATE expressions are supported. The literal DATA_DATE is replaced so the
		// partition starts and ends on the same data date and covers just that day.
		if (partitionColumn.toUpperCase().indexOf("DATA_DATE") > -1) {
			String dataDate = DatetimeUtils.formatDate(etlParam.getDataDate(),
					"yyyyMMdd");
			return partitionColumn.replace("DATA_DATE", "STARTING '"
					+ dataDate + "' ENDING '" + dataDate + "'");
		} else {
			throw new RuntimeException("未知分区描述字段");
		}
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
		// Each table is handled on its own. The session passed in drives the partition check, the
		// update and the commit, while the field session serves the other queries.
		for (int i = 0; i < kpiTables.length; i++) {
			// 判断表是不是分区表
			if (isPartitionTable(sqlSession, kpiTables[i])) {
				Map<String, String> map = getTablePartitionInfo(kpiTables[i]);
				String partitionName = getPartitionName(map.get("part_col"), etlParam);
				//获取当前处理表是否存在指定的分区
				if (!tablePartitionExists(kpiTables[i], partitionName)) {
					logger.info("数据表" + kpiTables[i] + "的表分区" + partitionName
							+ "已经存在");
					continue;
				}
				String partDesc = getPartitionDescription(map.get("part_col"),
						etlParam);
				// The description is trimmed before it is appended after the partition name.
				String sql = addTablePartition(kpiTables[i], map, etlParam,
						partDesc.trim());
				// The info map is reused as the parameter object, so the update statement sees
				// script alongside part_type and part_col.
				map.put("script", sql);
				logger.info("创建分区语句：" + sql);
				//添加表分区
				sqlSession.update(MYBATIS_NS_KPIPARTITION
						+ "create_partion_info", map);
				// Commits after each table, so every partition already added is kept even if a
				// later table fails.
				sqlSession.commit();
				logger.info("数据表" + kpiTables[i] + "创建表分区" + partitionName
						+ "成功！");
			}
		}
	}

}
