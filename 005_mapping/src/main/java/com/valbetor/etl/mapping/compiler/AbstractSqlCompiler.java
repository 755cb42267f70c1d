/*
 * Compiles the cleanup that runs before a mapping loads data into an ordered list of SQL strings,
 * which callers read back through getSqlList. compile dispatches on the mapping's delete flag. It
 * can first queue a CREATE TABLE ... LIKE statement, then either a delete script with its
 * parameters substituted, or partition maintenance that queries table metadata through the DAO and
 * names partitions with SqlCompilerFactory. Dialect-specific SQL text comes from the abstract
 * methods, which subclasses implement and which append to the shared sqlList. Nothing in this
 * class clears that list, so repeated compile calls on one instance accumulate statements.
 */
package com.valbetor.etl.mapping.compiler;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.mapping.constant.DeleteType;
import com.valbetor.etl.mapping.dao.MappingBaseDao;
import com.valbetor.etl.mapping.entity.CaEtlDtd;
import com.valbetor.etl.mapping.exception.MappingExecuteException;
import com.valbetor.etl.mapping.util.DateParamConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL编译抽象类.
 * 
 */
public abstract class AbstractSqlCompiler {

  private static final Logger logger = LoggerFactory.getLogger(AbstractSqlCompiler.class);
  
  /** SQL语句列表. **/
  protected List<String> sqlList = new ArrayList<String>();
  
  /** ETL参数. **/
  protected ETLParameter parameter;
  
  /**
   * Built on the context's SQL session; every metadata lookup made during compilation (table
   * existence, partition and sub-partition info) goes through it, at compile time rather than when
   * the queued SQL runs.
   */
  protected MappingBaseDao baseDao;
  
  /**
   * Bound to the same ETL parameter and used to substitute placeholders in user-supplied delete
   * scripts.
   */
  protected DateParamConverter converter;
  
  /**
   * 构造函数.
   *
   * @param context ETL上下文
   */
  public AbstractSqlCompiler(ETLContext context) {
    // The parameter must be assigned before the converter is created, because the converter is
    // constructed from it.
    parameter = context.getEtlParameter();
    logger.debug(context.getSqlSession().toString());
    baseDao = new MappingBaseDao(context.getSqlSession());
    converter = new DateParamConverter(parameter);
  }

  /**
   * 编译.
   * 
   * @param ced 映射对象
   */
  public void compile(CaEtlDtd ced) {
    // Only the delete/prepare phase is built here; each statement lands in sqlList in the order it
    // must run.
    buildDeleteSql(ced);
  }

  /**
   * 返回SQL列表.
   *
   * @return List<String> 返回SQL列表
   */
  public List<String> getSqlList() {
    // Returns the field itself rather than a copy, so callers see later additions and any change
    // they make affects this compiler.
    return sqlList;
  }
  
  /**
   * 构造删除SQL.
   * 
   * @param ced 映射对象
   */
  private void buildDeleteSql(CaEtlDtd ced) {
    
    String isDelete = ced.getIsDelete();

    // A blank flag means no cleanup at all: nothing is queued, not even the CREATE TABLE LIKE
    // statement.
    if (StringUtils.isBlank(isDelete)) {
      return;
    }

    DeleteType deleteType = DeleteType.getType(isDelete);
    
    String targetTable = ced.getTargetTable();
    // The target table is required for every delete type once a flag is set.
    if (StringUtils.isBlank(targetTable)) {
      throw new MappingExecuteException("目标表字段为空！");
    }
    
    String createReferTable = ced.getCreateReferTable();
    // When a reference table is configured, the CREATE statement is queued ahead of any delete or
    // partition statement so it executes first.
    if (!StringUtils.isBlank(createReferTable)) {
      this.buildCreateTargetLikeReferSql(targetTable, createReferTable);
    }
    
    switch (deleteType) {
      case DELETE_TABLE_DATA:
        String delSql = ced.getDeleteScript();
        if (StringUtils.isBlank(delSql)) {
          throw new MappingExecuteException("目标表删除语句不能为空！");
        }
      
        // Only general parameter substitution is applied here; the partition paths additionally
        // run replaceDataDateYMD first.
        delSql = this.converter.convertParameter(delSql);

        sqlList.add(delSql);
        break;
      case DROP_TABLE_PARTITION:
        this.dropTablePartition(targetTable, ced);
        break;
      case DELETE_TABLE_PARTIION_DATA:
        this.truncateTablePartitionData(targetTable, ced);
        break;
      case DROP_TABLE_SUBPARTITION:
        this.dropTableSubPartition(targetTable);
        break;
      // Any other delete type adds nothing beyond the optional CREATE statement.
      default:
          break;

    }
  
  }
  
  /**
   * 构造创建目标表语句.
   * 
   * @param targetTable 目标表
   * @param referTable 参考表
   */
  protected void buildCreateTargetLikeReferSql(String targetTable, String referTable) {
    // Example: target "T_A" and reference "T_B" produce "CREATE TABLE IF NOT EXISTS T_A LIKE T_B";
    // 64 is only the builder's initial capacity.
    StringBuilder sql = new StringBuilder(64);
    sql.append("CREATE TABLE IF NOT EXISTS ").append(targetTable);
    sql.append(" LIKE ").append(referTable);
    sqlList.add(sql.toString());
  }
  
  /**
   * 删除分区.
   * 
   * @param targetTable 目标表
   * @param ced 映射对象
   */
  private void dropTablePartition(String targetTable, CaEtlDtd ced) {
    
    boolean tableExistsFlag = this.baseDao.isTableExists(targetTable);
    if (!tableExistsFlag) {
      throw new MappingExecuteException("目标表[" + targetTable + "]不存在，无法查询其分区信息！");
    }
      
    String isPartSql = this.buildIsPartitionTableSql(targetTable);
    // Any returned row is taken to mean the table is partitioned; a null result aborts.
    Map<String, Object> isPart = this.baseDao.queryDynamicSqlReturnOne(isPartSql);
      
    if (null == isPart) {
      throw new MappingExecuteException("目标表" + targetTable + "不是分区表！");
    }
    
    String infoSql = this.buildQueryTablePartitionInfoSql(targetTable);
    Map<String, Object> partInfo = this.baseDao.queryDynamicSqlReturnOne(infoSql);

    if (CollectionUtils.sizeIsEmpty(partInfo)) {
      throw new MappingExecuteException("未找到分区表[" + targetTable + "]的分区方式和分区列信息！");
    }

    // The keys "partType" and "partCol" must match the column aliases produced by the subclass's
    // buildQueryTablePartitionInfoSql.
    String partType = (String) partInfo.get("partType");
    String partColumn = (String) partInfo.get("partCol");
    if (!StringUtils.isBlank(partColumn)) {
      
      // The column is trimmed before it is used in the partition name and the add statement; both
      // values must still be non-blank afterwards.
      partColumn = partColumn.trim();

    }
     
    if (StringUtils.isBlank(partType) || StringUtils.isBlank(partColumn)) {
      throw new MappingExecuteException("分区表[" + targetTable + "]的分区方式和分区列不能为空！");
    }
      
    // Example: partition column "AREA_NO" with area number "310" gives partition name "P310".
    String partName = SqlCompilerFactory
        .getPartitionName(partColumn, parameter.getAreaNo(), parameter.getDataDate());
    
    String partSql = buildTablePartitionExistsSql(targetTable, partName);
    // A non-null row here means the partition was found.
    Map<String, Object> partNotExists = baseDao.queryDynamicSqlReturnOne(partSql);

    // When the partition exists, the delete script is converted (YMD date replacement, then
    // general parameters) and queued as the drop step; a blank script queues no drop.
    if (null != partNotExists) {

      String delSql = ced.getDeleteScript();
      if (!StringUtils.isBlank(delSql)) {
        
        delSql = this.converter.replaceDataDateYMD(delSql);
        delSql = this.converter.convertParameter(delSql);

        buildDropTablePartitionSql(targetTable, delSql);

      }
    }

    // The add statement is queued whether or not the partition existed, and after any drop, so the
    // partition is recreated empty.
    buildAddTablePartitionSql(targetTable, partType, partName, partColumn);
    
  }
  
  /**
   * Same table and partition checks as dropTablePartition, but the delete script is ignored. A
   * missing partition is created with a default sub-partition; an existing one has only the
   * current sub-partition dropped and re-added.
   */
  private void dropTableSubPartition(String targetTable) {
    boolean tableExistsFlag = this.baseDao.isTableExists(targetTable);
    if (!tableExistsFlag) {
      throw new MappingExecuteException("目标表[" + targetTable + "]不存在！");
    }
      
    String isPartSql = this.buildIsPartitionTableSql(targetTable);
    Map<String, Object> isPart = this.baseDao.queryDynamicSqlReturnOne(isPartSql);
    if (null == isPart) {
      throw new MappingExecuteException("目标表" + targetTable + "不是分区表！");
    }
      
    String infoSql = this.buildQueryTablePartitionInfoSql(targetTable);
    Map<String, Object> partInfo = this.baseDao.queryDynamicSqlReturnOne(infoSql);

    if (CollectionUtils.sizeIsEmpty(partInfo)) {
      throw new MappingExecuteException("未找到分区表[" + targetTable + "]的分区方式和分区列信息！");
    }

    String partType = (String) partInfo.get("partType");
    String partColumn = (String) partInfo.get("partCol");
    if (!StringUtils.isBlank(partColumn)) {
      
      partColumn = partColumn.trim();

    }
    
    if (StringUtils.isBlank(partType) || StringUtils.isBlank(partColumn)) {
      throw new MappingExecuteException("分区表[" + targetTable + "]的分区方式和分区列不能为空！");
    }

    String partName = SqlCompilerFactory
        .getPartitionName(partColumn, parameter.getAreaNo(), parameter.getDataDate());
    
    String partSql = this.buildTablePartitionExistsSql(targetTable, partName);
    Map<String, Object> partNotExists = this.baseDao.queryDynamicSqlReturnOne(partSql);

    String subPartitionSql = this.buildQueryTableSubPartitionInfoSql(targetTable);
    // Sub-partition metadata is fetched for both branches because each subclass hook needs it.
    Map<String, Object> subPartInfo = this.baseDao.queryDynamicSqlReturnOne(subPartitionSql);
    if (null == partNotExists) {
      buildAddTablePartitionAndDefaultSubPartitionSql(
          targetTable, partType, partName, partColumn, subPartInfo, true);
      
    } else {
      
      String subPartitionName = this.getSubPartitionName(partName, subPartInfo);
      
      buildSubPartitionAddAfterDrop(targetTable, partName, subPartitionName, subPartInfo);
  
    }
  }
  
  /**
   * Derives the sub-partition name from the partition name, matching type and column
   * case-insensitively. Example: partName "P310", LIST on AREA_NO, area "310" gives "SUBP310_310".
   * With RANGE on DATA_DATE, the data date is appended as yyyyMMdd. A null map or a missing key
   * throws NullPointerException from toString, and other combinations throw
   * MappingExecuteException.
   */
  public String getSubPartitionName(String partName, Map<String, Object> subPartInfo) {
    String subPartType = subPartInfo.get("subPartType").toString().toUpperCase();
    String subPartCol = subPartInfo.get("subPartCol").toString().toUpperCase();
    if ("LIST".equals(subPartType) && "AREA_NO".equals(subPartCol)) {
      return "SUB" + partName + "_" + parameter.getAreaNo();
    } else if ("RANGE".equals(subPartType) && "DATA_DATE".equals(subPartCol)) {
      return "SUB" + partName + "_"
          + DatetimeUtils.convertDateToStr(parameter.getDataDate(), "yyyyMMdd");
    } else {
      throw new MappingExecuteException("未知子分区类型和字段");
    }
  }
  
  
  /**
   * Unlike dropTablePartition, only one action is queued: the converted delete script when the
   * partition exists, or the add statement when it does not.
   */
  private void truncateTablePartitionData(String targetTable, CaEtlDtd ced) {
    
    boolean tableExistsFlag = this.baseDao.isTableExists(targetTable);
    if (!tableExistsFlag) {
      throw new MappingExecuteException("目标表[" + targetTable + "]不存在，无法查询其分区信息！");
    }
      
    String isPartSql = this.buildIsPartitionTableSql(targetTable);
    Map<String, Object> isPart = this.baseDao.queryDynamicSqlReturnOne(isPartSql);
       
    if (null == isPart) {
      throw new MappingExecuteException("目标表" + targetTable + "不是分区表！");
    }
      
    String infoSql = this.buildQueryTablePartitionInfoSql(targetTable);
    Map<String, Object> partInfo = this.baseDao.queryDynamicSqlReturnOne(infoSql);
      
    if (CollectionUtils.sizeIsEmpty(partInfo)) {
      throw new MappingExecuteException("未找到分区表[" + targetTable + "]的分区方式和分区列信息！");
    }

    String partType = (String) partInfo.get("partType");
    String partColumn = (String) partInfo.get("partCol");
    if (!StringUtils.isBlank(partColumn)) {
      
      partColumn = partColumn.trim();

    }
    
    if (StringUtils.isBlank(partType) || StringUtils.isBlank(partColumn)) {
      throw new MappingExecuteException("分区表[" + targetTable + "]的分区方式和分区列不能为空！");
    }
      
    String partName = SqlCompilerFactory
        .getPartitionName(partColumn, parameter.getAreaNo(), parameter.getDataDate());
    
    String partSql = this.buildTablePartitionExistsSql(targetTable, partName);
    Map<String, Object> partNotExists = this.baseDao.queryDynamicSqlReturnOne(partSql);

    if (null != partNotExists) {
      
      String delSql = ced.getDeleteScript();
      if (!StringUtils.isBlank(delSql)) {
        
        delSql = this.converter.replaceDataDateYMD(delSql);
        delSql = this.converter.convertParameter(delSql);
      
        buildDropTablePartitionSql(targetTable, delSql);
       
      }
    } else {
      // A missing partition has no data to clear, so it is only created.
      buildAddTablePartitionSql(targetTable, partType, partName, partColumn);

    }
    
  }

  /**
   * The default queues the already-converted script unchanged; it is protected and non-final, so a
   * dialect subclass can override it.
   */
  protected void buildDropTablePartitionSql(String targetTable, String delSql) {
    sqlList.add(delSql);
    return;
  }
  
  /**
   * 构造创建表分区SQL.
   *
   * @param targetTable 目标表
   * @param partType 分区方式
   * @param partName 分区名
   * @param partColumn 分区字段
   */
  protected abstract void buildAddTablePartitionSql(String targetTable, 
      String partType, String partName, String partColumn);
  
  /**
   * 构造创建表分区SQL.
   * 
   * @param targetTable 目标表
   * @param partType 分区方式
   * @param partName 分区名
   * @param partColumn 分区字段
   * @param subPartInfo 子分区信息
   * @param defaultSubPartition 默认子分区标志
   */
  protected abstract void buildAddTablePartitionAndDefaultSubPartitionSql(String targetTable, 
      String partType, String partName, String partColumn,
      Map<String, Object> subPartInfo, boolean defaultSubPartition);
  
  
  /**
   * 是否存在分区语句.
   * 
   * @param targetTable 目标表
   * @param partName 分区名
   * @return String 返回是否存在分区SQL语句
   */
  protected abstract String buildTablePartitionExistsSql(String targetTable, String partName);

  /**
   * 构造查询分区信息SQL语句.
   *
   * @param targetTable 目标表
   * @return String 返回查询SQL语句
   */
  protected abstract String buildQueryTablePartitionInfoSql(String targetTable);
  
  /**
   * 查询子分区语句.
   * 
   * @param targetTable 目标表
   * @return String 返回子分区语句
   */
  protected abstract String buildQueryTableSubPartitionInfoSql(String targetTable);
  
  /**
   * 构造是否为分区表SQL.
   *
   * @param targetTable 目标表
   * @return String 查询是否为分区表的SQL
   */
  protected abstract String buildIsPartitionTableSql(String targetTable);
  
  /**
   * 分区已存在时，构造先删除后添加子分区的SQL.
   * 
   * @param targetTable 目标表
   * @param partName 分区名
   * @param subPartitionName 子分区名
   * @param subPartInfo 子分区信息
   */
  protected abstract void buildSubPartitionAddAfterDrop(String targetTable, String partName,
      String subPartitionName, Map<String, Object> subPartInfo);
  
  /**
   * 子分区是否存在.
   * 
   * @param targetTable 目标表
   * @param partName 分区名
   * @param subPartitionName 子分区名
   * @return boolean 是否存在
   */
  protected abstract boolean isSubPartitionExists(
      String targetTable, String partName, String subPartitionName);
  
}
