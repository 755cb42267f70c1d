/*
 * Builds and runs DB2 catalog queries and ALTER TABLE statements that inspect range-partitioned
 * tables and add one partition per data date. Each method assembles SQL text using the upper-cased
 * table name and the schema given at construction. It then passes that text under the key script
 * to the queryScript or updateScript mapped statement in the shared namespace.
 * createTablePartition joins the caller's partition name and range with an optional table space
 * clause from configuration and an index table space clause read from the catalog.
 */
package com.valbetor.etl.common.partition;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.NullEmptyUtils;
import com.valbetor.etl.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;

/**
 * 类描述：Db2处理表对应的分区接口
 **/
public class PartitionDealDb2 implements IPartitionDbDeal {

	private SqlSession sqlSession = null;  //和数据库之间交互
	Logger logger = Logger.getLogger(PartitionDealDb2.class);
	String schema = null;
	ETLContext context = null;

	public PartitionDealDb2(SqlSession sqlSession, String schema, ETLContext context) {
		this.sqlSession = sqlSession;
		this.schema = schema;
		this.context = context;
	}

	/**
	 * 方法描述：查看对应表名称是否有分区操作，如果有，则进行相应的处理
	 **/
	@Override
	public boolean isPartitionTable(String tableName) { //是否存在分区
		// Only an ordinary table (type T) whose catalog row has no table space is counted, which
		// the code takes as the mark of a partitioned table; any returned row means true.
		StringBuffer script = new StringBuffer();
		script.append(" SELECT tabname FROM syscat.tables");
		script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");
		script.append(" AND tabschema='").append(schema).append("'");
		script.append(" AND type='T' AND tbspace is null");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		Map<String, Object> resutlMap = sqlSession.selectOne(EtlPartition.MYBATIS_NS_KPIPARTITION + "queryScript", map);
		return !NullEmptyUtils.isMapEmpty(resutlMap);//如果不为空，及有分区操作
	}

	/**
	 * 方法描述：判断某个表的分区是否存在
	 **/
	@Override
	public boolean tablePartitionExists(String tableName, String partitionName) {
		StringBuffer script = new StringBuffer();
		script.append(" SELECT datapartitionname FROM syscat.datapartitions");
		script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");
		script.append(" AND tabschema='").append(schema).append("'");
		script.append(" AND datapartitionname='").append(partitionName.toUpperCase()).append("'");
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
		// Each expression row comes back as a map with part_type always RANGE and part_col holding
		// the partition expression as text; only the first row is returned, or null when the table
		// has none.
		script.append(" SELECT 'RANGE' \"part_type\", char(datapartitionexpression) \"part_col\" ");//分区类型固定为RANGE，分区字段取分区表达式
		script.append(" FROM syscat.datapartitionexpression ");
		script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");
		script.append("AND tabschema='").append(schema).append("'");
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
	 * 方法描述：获取创建对应分区脚本
	 **/
	@Override
	public String getCreateTablePartitionScript(String tableName, Map<String, String> partInfo, ETLParameter etlParam,
			String partDesc, String partitionName) {
		StringBuffer sql = new StringBuffer();
		// The statement reads ALTER TABLE t ADD PARTITION name desc, followed by the optional IN
		// and INDEX IN clauses, each of which is empty when not configured.
		sql.append("ALTER TABLE ").append(tableName).append(" ADD PARTITION ");
		sql.append(partitionName).append(" ").append(partDesc);
		sql.append(addTbspace(etlParam));
		sql.append(addTbspaceIndex(tableName));
		return sql.toString();
	}

	/**
	 * 方法描述：获取分区所在表空间子句
	 **/
	private String addTbspace(ETLParameter etlParam) {
		String sql = "";
		Properties configProp = context.getConfProperties();
		// db_tbspace is a comma-separated list of table spaces and db_tbspace_type selects the
		// rule; only type Q produces a clause, and any other type returns empty even when names
		// are listed.
		String tbSpace = configProp.getProperty("db_tbspace");
		String tbspace_type = configProp.getProperty("db_tbspace_type");
		String[] tbSpaceArray = null;
		if (!StringUtils.isBlank(tbSpace)) {
			tbSpaceArray = tbSpace.split(","); //表空间名以逗号划分
		}
		if (NullEmptyUtils.isArrayEmpty(tbSpaceArray)) {
			return sql;//为空，则返回不处理，即定义的不符合规范化则退出
		} else {
			if (!StringUtils.isBlank(tbspace_type) && "Q".equals(tbspace_type)) {
				int quarterNo = EtlPartition.getCurrentQuarter(etlParam.getDataDate());
				String currentTbspace = "";
				// With TS1,TS2,TS3,TS4 and an August data date, month 7 gives quarter 3 and index
				// 2, so the clause is IN TS3; with only two names, quarter 3 exceeds the list and
				// falls back to the first name.
				if (quarterNo > tbSpaceArray.length) {
					currentTbspace = tbSpaceArray[0];
				} else {
					currentTbspace = tbSpaceArray[quarterNo - 1];//按季度选择对应的表空间
				}
				sql = " IN " + currentTbspace;
			}
		}
		return sql;
	}

	/**
	 * 方法描述：获取索引对应的扩展表空间
	 **/
	private String addTbspaceIndex(String tableName) {
		String sql = "";
		StringBuffer script = new StringBuffer();
		script.append(" SELECT INDEX_TBSPACE \"index_tbspace\", TBSPACE \"tbspace\" ");
		script.append(" FROM syscat.tables ");
		script.append(" WHERE tabname='").append(tableName.toUpperCase()).append("'");
		script.append(" AND tabschema='").append(schema).append("'").append(" AND type='T'");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("script", script);
		List<Map<String, String>> resultList = sqlSession.selectList(EtlPartition.MYBATIS_NS_KPIPARTITION + "queryScript", map);
		// The index clause is added only when the table's catalog row names an index table space,
		// so the new partition's indexes go to that same space.
		if (!NullEmptyUtils.isListEmpty(resultList) && resultList.get(0).get("index_tbspace") != null) {
			sql = " INDEX IN " + resultList.get(0).get("index_tbspace");//查询索引表空间名称
		}
		return sql;
	}

	/**
	 * 方法描述：获取分区描述
	 **/
	@Override
	public String getPartitionDescription(String partitionColumn, ETLParameter etlParam) {
		// The partition expression from getTablePartitionInfo has DATA_DATE replaced by a one-day
		// range, STARTING 'd' ENDING 'd', where d is the data date as yyyyMMdd; a column without
		// DATA_DATE is rejected with an exception.
		if (partitionColumn.toUpperCase().indexOf("DATA_DATE") > -1) {
			String dataDate = DatetimeUtils.formatDate(etlParam.getDataDate(), "yyyyMMdd");
			return partitionColumn.replace("DATA_DATE",
			    "STARTING '" + dataDate + "' ENDING '" + dataDate + "'");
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
		// The finished statement goes to updateScript through the session, and no commit is issued
		// here, so the session's owner decides when it takes effect.
		String script = getCreateTablePartitionScript(tableName, partInfo, etlParam, partDesc, partitionName);
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("script", script);
		sqlSession.update(EtlPartition.MYBATIS_NS_KPIPARTITION + "updateScript", paraMap);
	}
}
