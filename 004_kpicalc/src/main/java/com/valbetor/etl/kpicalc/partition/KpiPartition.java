/*
 * Makes sure each KPI table has a partition for the run's area number or data date before
 * calculation. The constructor reads the database product name and picks a matching AbsDbDeal.
 * dealPartition does its work through the handler it gets from EtlPartition. For each table it
 * checks that the table is partitioned and reads the partition column. It then derives the
 * partition name from the ETL parameters and creates the partition only when the check reports it
 * missing.
 */
package com.valbetor.etl.kpicalc.partition;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.partition.EtlPartition;
import com.valbetor.etl.common.partition.IPartitionDbDeal;
import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.DbTypeUtils;
import com.valbetor.etl.common.util.NullEmptyUtils;
import com.valbetor.etl.kpicalc.partition.deal.AbsDbDeal;
import com.valbetor.etl.kpicalc.partition.deal.DealDb2;
import com.valbetor.etl.kpicalc.partition.deal.DealMysql;
import com.valbetor.etl.kpicalc.partition.deal.DealOracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理指标表PI_ORG_KPI,PI_ORG_KPI_PERSON,PI_ORG_KPI_PERSON_DETAIL的分区。
 * @ClassName: KpiPartition 
 * @Description: 处理指标表分区类
 */
public class KpiPartition {

	/**
	 * Supplies the SQL session used for the product-name lookup and the ETL parameters used when
	 * naming partitions.
	 */
	private ETLContext context;
	
	private static Logger logger = LoggerFactory.getLogger(KpiPartition.class);

	/**
	 * Set by getDBDeal during construction; it stays null when the product name maps to none of
	 * the three handled types.
	 */
	private AbsDbDeal dbDeal = null;

	public KpiPartition(ETLContext context) {
		this.context = context;
		dbDeal = getDBDeal();
	}	

	/**
	 * 取到的表放入set集合
	 * @Title: initPartitionSet 
	 * @param partitionArray 指标表数组
	 * @return Set<String> 指标表集合
	 */
	private Set<String> initPartitionSet(String[] partitionArray) {
		// The three KPI tables are always processed, and callers can add more. The HashSet removes
		// duplicates, so each table is handled once, in no fixed order.
		Set<String> partitionSet = new HashSet<String>();
		partitionSet.add("PI_ORG_KPI");
		partitionSet.add("PI_ORG_KPI_PERSON");
		partitionSet.add("PI_ORG_KPI_PERSON_DETAIL");
		if(!NullEmptyUtils.isArrayEmpty(partitionArray)){
			for (String str :partitionArray){
				partitionSet.add(str);
			}
		}
		return partitionSet;
	}

	/**
	 * 处理分区
	 * @Title: dealPartition 
	 * @param partitionArray 表数组
	 */
	public void dealPartition(String[] partitionArray) throws Exception{
		logger.info("开始处理指标表PI_ORG_KPI,PI_ORG_KPI_PERSON,PI_ORG_KPI_PERSON_DETAIL的分区！");
		//将需要处理分区的表数组初始化为一个Set集合
		Set<String> partitionSet = initPartitionSet(partitionArray);
		/*获取ETL分区实例（单例模式）*/
		EtlPartition etlPartition = EtlPartition.getInstance(context);
		/*对处理分区表框架的获取*/
		IPartitionDbDeal partitionDeal = etlPartition.getEtlPartitionDbDeal();
		ETLParameter etlParam = context.getEtlParameter();
		for (String tableName : partitionSet) {
			/*判断表是否为分区表 */
			if (partitionDeal.isPartitionTable(tableName)) {
				Map<String, String> map = partitionDeal.getTablePartitionInfo(tableName);
				/*根据条件获取分区名字*/				
				String partitionName = getPartitionName(map.get("part_col"),etlParam);
				/*判断该分区存在与否*/
				if(!partitionDeal.tablePartitionExists(tableName,partitionName)){
					logger.info("数据表"+tableName+"的表分区"+partitionName+"已经存在");
					continue;
				}
				// The name and the description both come from the same part_col value read above.
				String partDesc = partitionDeal.getPartitionDescription(
						map.get("part_col"), etlParam);
				partitionDeal.createTablePartition(tableName, map, etlParam, partDesc, partitionName);
				logger.info("数据表"+tableName+"创建表分区"+partitionName+"成功！");	
			}
			else{
				logger.info("数据表"+tableName+"不是分区表！");
			}

		}
	}

	/**
	 * 根据数据库类型获取对应的分区处理类
	 * @Title: getDBDeal 
	 * @return AbsDbDeal 分区处理类，未知数据库时为null
	 */
	private AbsDbDeal getDBDeal() {
		// MYSQL, ORACLE and DB2 each get their own subclass, built from the same context.
		switch (queryDBType()) {
		case MYSQL:
			dbDeal = new DealMysql(context);
			break;
		case ORACLE:
			dbDeal = new DealOracle(context);
			break;
		case DB2:
			dbDeal = new DealDb2(context);
			break;
		// Any other type returns null without assigning the field.
		default:
			return null;
		}
		return dbDeal;
	}

	/**
	 * 查询数据库
	 * @Title: queryDBType 
	 * @return DbType数据库种类	
	 */
	public DbType queryDBType() {
		Connection conn = context.getSqlSession().getConnection();
		String dbType = "";
		try {
			dbType = conn.getMetaData().getDatabaseProductName();
		} catch (SQLException e) {
			// On a metadata failure the error is only printed, and the empty string goes on to
			// DbTypeUtils.
			e.printStackTrace();
		}
		return DbTypeUtils.getDbType(dbType);
	}


	/**
	 * 获得分区名称
	 * @Title: getPartitionName 
	 * @param part_col 分区字段
	 * @param etlParam 全局ETL参数
	 * @return 分区名称
	 */
	String getPartitionName(String part_col,ETLParameter etlParam) {
		String areaNo = etlParam.getAreaNo();
		Date dataDate = etlParam.getDataDate();
		//判断是否为区域号
		if (part_col.toUpperCase().indexOf("AREA_NO") > -1) {
			return "P" + areaNo;
		}
		//判断是否为数据日期
		else if (part_col.toUpperCase().indexOf("DATA_DATE") > -1) {
			// Otherwise the name is P followed by the data date in yyyyMMdd form, which gives one
			// partition per day.
			return "P" + DatetimeUtils.formatDate(dataDate, "yyyyMMdd");
		} else {
			// Any other partition column stops the run with an unchecked exception.
			throw new RuntimeException("未知的分区字段");
		}
	}

}
