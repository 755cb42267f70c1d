package com.valbetor.etl.kpicalc.partition.deal;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.DatetimeUtils;

import java.util.Date;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * 数据库操作抽象类
 * @ClassName: AbsDbDeal 
 * @Description: 数据表增删改查相关抽象方法
 */
public abstract class AbsDbDeal {
	//指标分区命名空间
	static final String MYBATIS_NS_KPIPARTITION = "com.valbetor.etl.kpicalc.kpiPartition.";

	/**
	 * 判断表是否为分区表
	 * @Title: isPartitionTable 
	 * @param sqlSession 数据库连接会话
	 * @param tableName 待处理数据表名
	 * @return boolean 是否为分区表
	 */
	abstract boolean isPartitionTable(SqlSession sqlSession, String tableName);
	/**
	 * 获取当前处理表是否存在指定的分区
	 * @Title: tablePartitionExists 
	 * @param tableName 待处理数据表名
	 * @param partitionName 待处理数据表分区名
	 * @return boolean 是否存在指定分区
	 */
	abstract boolean tablePartitionExists(String tableName,String partitionName);
	/**
	 * 获得待处理分区表的信息
	 * @Title: getTablePartitionInfo 
	 * @param tableName 待处理数据表名
	 * @return Map<String, String> 分区表信息
	 */
	abstract Map<String,String> getTablePartitionInfo(String tableName);
	/**
	 * 为当前处理表添加分区
	 * @Title: addTablePartition 
	 * @param tableName 待处理数据表名
	 * @param map 数据表的相关信息
	 * @param etlParam 全局ETl参数
	 * @param partDesc 分区描述信息
	 * @return String 分区相关SQL脚本
	 */
	abstract String addTablePartition(String tableName,Map<String, String> map, ETLParameter etlParam,String partDesc);
	/**
	 * 获得分区描述
	 * @Title: getPartitionDescription 
	 * @param partitionColumn 待处理数据表分区字段
	 * @param etlParam 全局ETL参数
	 * @return String 分区描述
	 */
	abstract String getPartitionDescription(String partitionColumn,ETLParameter etlParam);
	/**
	 * 删除指定分区
	 * @Title: dropPartition 
	 * @param tableName 待操作数据表名
	 * @param partitionName 待处理数据表分区名字
	 */
	abstract void dropPartition(String tableName,String partitionName);
	
	/**
	 * Each dialect checks every listed table and adds the partition for the current ETL parameters
	 * when it is missing.
	 */
	public abstract void judgeOrCreatePartition(String[] kpiTables,SqlSession sqlSession,ETLParameter etlParam) throws Exception;
	
	/**
	 * Name rule shared by all dialects: "P" plus the area number, or "P" plus the data date as
	 * yyyyMMdd, e.g. P20240305; any other column throws.
	 */
	String getPartitionName(String part_col,ETLParameter etlParam) {
		String areaNo = etlParam.getAreaNo();
		Date dataDate = etlParam.getDataDate();
		if (part_col.toUpperCase().indexOf("AREA_NO") > -1) {
			return "P" + areaNo;
		} else if (part_col.toUpperCase().indexOf("DATA_DATE") > -1) {
			return "P" + DatetimeUtils.formatDate(dataDate, "yyyyMMdd");
		} else {
			throw new RuntimeException("未知的分区字段");
		}
	}

}
