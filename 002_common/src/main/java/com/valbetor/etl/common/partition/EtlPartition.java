/*
 * Gives ETL components one shared entry point that picks the partition handler for the configured
 * database type, plus helpers that turn job parameters into a quarter or a partition name.
 * getInstance must be called first: it copies the context's session, database type and properties
 * into static fields that getEtlPartitionDbDeal reads, and each call replaces them for every
 * holder of the instance.
 */
package com.valbetor.etl.common.partition;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.DatetimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.ibatis.session.SqlSession;

/**
 * 类描述：ETL组件处理分区的工具类，按数据库类型返回各自数据库的分区处理类
 **/
public class EtlPartition {
	private static EtlPartition etlPartition = null;
	public static final String MYBATIS_NS_KPIPARTITION = "com.valbetor.etl.common.kpiPartition."; //各自配置文件的个性id
	private static DbType dbName = null;
	private static Properties configProp = null;
	private static SqlSession sqlSession = null;
	private static ETLContext context = null;

	private EtlPartition() {
	}

	/**
	 * 方法描述：获取公共参数
	 **/
	public static EtlPartition getInstance(ETLContext context) {
		// Creation is guarded by a lock on the class and a second null check, so concurrent first
		// calls build only one instance.
		if (etlPartition == null) {
			synchronized (EtlPartition.class) {
				if (etlPartition == null)
					etlPartition = new EtlPartition();
			}
		}
		EtlPartition.context = context;
		sqlSession = context.getSqlSession();
		dbName = context.getDbName();
		configProp = context.getConfProperties();
		return etlPartition;
	}

	/**
	 * 方法描述：获取分区处理类
	 **/
	public IPartitionDbDeal getEtlPartitionDbDeal() {
		// MYSQL and ORACLE handlers get only the session, while DB2 also needs the db.schema
		// property and the context for its table space settings; any other type yields null.
		switch (dbName) {
		case MYSQL:
			return new PartitionDealMysql(sqlSession);
		case ORACLE:
			return new PartitionDealOracle(sqlSession);
		case DB2:
			String schema = configProp.getProperty("db.schema");
			return new PartitionDealDb2(sqlSession, schema, context);
		default:
			return null;
		}
	}

	/**
	 * 方法描述：从日期中返回季度，1-3月为1季度，4-6月为2季度，7-9月为3季度，10-12月为4季度
	 **/
	public static int getCurrentQuarter(Date dataDate) { //获取季度
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dataDate);
		// Calendar months run from 0 to 11, so May gives 4 and falls in quarter 2.
		int month = calendar.get(Calendar.MONTH);//月份，从0开始
		if (month >= 0 && month <= 2) {
			return 1;
		} else if (month >= 3 && month <= 5) {
			return 2;
		} else if (month >= 6 && month <= 8) {
			return 3;
		} else if (month >= 9 && month <= 11) {
			return 4;
		} else
			return 0;
	}

	public static String getPartitionName(String part_col, ETLParameter etlParam) { //分区名称配置
		String areaNo = etlParam.getAreaNo();
		Date dataDate = etlParam.getDataDate();
		// AREA_NO is tested first, so a column naming both fields gets the area form, such as P10
		// for area 10; the date form is P followed by eight yyyyMMdd digits.
		if (part_col.toUpperCase().indexOf("AREA_NO") > -1)//地区参数配置
			return "P" + areaNo;
		else if (part_col.toUpperCase().indexOf("DATA_DATE") > -1)//日期参数配置
			return "P" + DatetimeUtils.formatDate(dataDate, "yyyyMMdd"); //分区名称按表期格式化
		else
			throw new RuntimeException("未知的分区字段");
	}
}
