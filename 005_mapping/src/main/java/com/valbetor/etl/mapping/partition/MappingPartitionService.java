/*
 * Makes sure the partition for the current area number and data date exists on each target table
 * whose transform definition has subpartitions, and adds it with its default subpartition when it
 * is missing. The service builds its own ETLContext from a fixed MyBatis config, and all queries
 * and DDL run through one DAO on that context's session. deal finds the tables and then handles
 * them one at a time. Each table is checked in order: it must exist, be partitioned and have a
 * partition type and column. Only then is the partition name built and tested, and the Oracle
 * compiler generates the statements that run.
 */
package com.valbetor.etl.mapping.partition;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.mapping.compiler.SqlCompilerFactory;
import com.valbetor.etl.mapping.compiler.impl.OracleSqlCompilerImpl;
import com.valbetor.etl.mapping.dao.MappingBaseDao;
import com.valbetor.etl.mapping.entity.CaEtlDtd;
import com.valbetor.etl.mapping.exception.MappingExecuteException;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mapping分区维护服务
 *
 */
public class MappingPartitionService {

	private static Logger logger = LoggerFactory.getLogger(MappingPartitionService.class);

	/**
	 * Classpath location of the MyBatis configuration that the context is built from.
	 */
	private static final String DEFAULT_MYBATIS_CONFIG = "com/valbetor/etl/mapping/db/mybatis-config.xml";

	private ETLContext context;

	private ETLParameter etlParam = null;

	/** Mapping规则解析-数据查询类 */
	private MappingBaseDao baseDao;

	/**
	 * 构造函数
	 * @param parameter
	 */
	public MappingPartitionService(ETLParameter parameter) {

		this.etlParam = parameter;

		context = new ETLContext(null, DEFAULT_MYBATIS_CONFIG);

		context.setEtlParameter(parameter);

		baseDao = new MappingBaseDao(context.getSqlSession());
	}

	/**
	 * 分区维护处理
	 *
	 * @throws Exception
	 */
	public void deal() throws Exception {

		// 查询存在子分区处理的表
		String taskGroup = null;
		List<CaEtlDtd> groupTasks = baseDao.queryAllSubpartitionCaEtlDtdInGroup(taskGroup);

		// With no matching definitions the service only logs and returns, and no compiler is
		// created.
		if (CollectionUtils.isEmpty(groupTasks)) {
			logger.info("不存在子分区处理的表，不处理！");
			return;
		}

		// The cast is needed because the partition SQL builders used below exist only on the
		// Oracle implementation.
		OracleSqlCompilerImpl oracleImpl = (OracleSqlCompilerImpl) SqlCompilerFactory.newInstance(context, DbType.ORACLE);

		for (CaEtlDtd ced : groupTasks) {

			String tableName = ced.getTargetTable();

			// An exception from one table ends the loop, so later tables are not handled.
			dropTableSubPartition(tableName, oracleImpl);
		}
	}

	/**
	 * 为表创建当前分区及默认子分区，分区已存在时不处理
	 *
	 * @param targetTable
	 * @param oracleImpl
	 */
	private void dropTableSubPartition(String targetTable, OracleSqlCompilerImpl oracleImpl) {

		// 表是否存在
		boolean tableExistsFlag = baseDao.isTableExists(targetTable);
		if (!tableExistsFlag) {
			throw new MappingExecuteException("目标表[" + targetTable + "]不存在！");
		}

		// 查询表是否是分区表
		String isPartSql = oracleImpl.buildIsPartitionTableSql(targetTable);
		Map<String, Object> isPart = baseDao.queryDynamicSqlReturnOne(isPartSql);
		// A null row from the check query means the table is not partitioned.
		if (null == isPart) {
			throw new MappingExecuteException("目标表" + targetTable + "不是分区表！");
		}

		// 获取表的分区方式和分区列信息
		String infoSql = oracleImpl.buildQueryTablePartitionInfoSql(targetTable);
		Map<String, Object> partInfo = baseDao.queryDynamicSqlReturnOne(infoSql);
		if (CollectionUtils.sizeIsEmpty(partInfo)) {
			throw new MappingExecuteException("未找到分区表[" + targetTable + "]的分区方式和分区列信息！");
		}
		// The keys partType and partCol must match the column aliases of the SQL built by
		// buildQueryTablePartitionInfoSql.
		String partType = (String) partInfo.get("partType");
		String partColumn = (String) partInfo.get("partCol");
		// The column is trimmed before the blank check and before it is used in the partition
		// name.
		if (!StringUtils.isBlank(partColumn)) {
			partColumn = partColumn.trim();
		}

		if (StringUtils.isBlank(partType) || StringUtils.isBlank(partColumn)) {
			throw new MappingExecuteException("分区表[" + targetTable + "]的分区方式和分区列不能为空！");
		}

		// 根据批量表的分区列，法人，批量日期，生成批量表的分区名称
		String partName = SqlCompilerFactory.getPartitionName(partColumn, etlParam.getAreaNo(), etlParam.getDataDate());

		// 判断是否存在分区,已存在不处理
		String partSql = oracleImpl.buildTablePartitionExistsSql(targetTable, partName);
		Map<String, Object> partNotExists = baseDao.queryDynamicSqlReturnOne(partSql);
		// Despite the variable name, a returned row means the partition already exists, so nothing
		// is added.
		if (null != partNotExists) {
			logger.info(targetTable + "表分区已经存在：");
			return;
		}

		// 获取表的子分区信息
		String subPartitionSql = oracleImpl.buildQueryTableSubPartitionInfoSql(targetTable);
		Map<String, Object> subPartInfo = baseDao.queryDynamicSqlReturnOne(subPartitionSql);

		// 构建创建表分区及子分区语句
		oracleImpl.buildAddTablePartitionAndDefaultSubPartitionSql(targetTable, partType, partName, partColumn, subPartInfo, false);
		List<String> sqlList = oracleImpl.getSqlList();

		// The statements run one by one in list order, and each one is logged first.
		for (String sql : sqlList) {
			logger.info("创建分区语句：" + sql);
			baseDao.updateScript(sql);
		}
	}

}
