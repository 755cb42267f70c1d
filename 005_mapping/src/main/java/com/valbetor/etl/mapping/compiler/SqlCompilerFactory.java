/*
 * Chooses a dialect-specific SQL compiler for a database type and derives the partition names that
 * every compiler uses. The class cannot be instantiated; both methods are static.
 */
package com.valbetor.etl.mapping.compiler;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.exception.UnknowDBTypeException;
import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.mapping.compiler.impl.DB2SqlCompilerImpl;
import com.valbetor.etl.mapping.compiler.impl.MysqlSqlCompilerImpl;
import com.valbetor.etl.mapping.compiler.impl.OracleSqlCompilerImpl;
import com.valbetor.etl.mapping.exception.MappingExecuteException;

import java.util.Date;

/**
 * SQL编译器工厂.
 * 
 */
public class SqlCompilerFactory {

  private SqlCompilerFactory() {
  }
  
  /**
   * 返回编译器对象.
   * 
   * @param context 上下文对象
   * @param dbType 数据库类型
   * @return AbstractSqlCompiler 抽象SQL编译器
   */
  public static AbstractSqlCompiler newInstance(ETLContext context, DbType dbType) {
    
    // MYSQL, ORACLE and DB2 get a compiler; HIVE, MSSQL and INCEPTOR return null, so callers must
    // handle null. Any other value throws UnknowDBTypeException.
    switch (dbType) {
      case MYSQL:
        return new MysqlSqlCompilerImpl(context);
      case HIVE:
        return null;
      case MSSQL:
        return null;
      case ORACLE:
        return new OracleSqlCompilerImpl(context);
      case DB2:
        return new DB2SqlCompilerImpl(context);
      case INCEPTOR:
        return null;
      default:
        break;
    }
    throw new UnknowDBTypeException("未知数据库类型:" + dbType);
  }
  
  /**
   * 返回分区名称.
   * 
   * @param partitionColumn 分区字段
   * @param areaNo 地区码
   * @param dateDate 日期
   * @return String 分区名
   */
  public static String getPartitionName(String partitionColumn, String areaNo, Date dateDate) {
    // This is a case-insensitive substring match with AREA_NO tested first, so a column mentioning
    // both uses the area. Example: "data_date" gives "P" plus the date as eight yyyyMMdd digits.
    if (partitionColumn.toUpperCase().indexOf("AREA_NO") > -1) {
      return "P" + areaNo;
    } else if (partitionColumn.toUpperCase().indexOf("DATA_DATE") > -1) {
      return "P" + DatetimeUtils.convertDateToStr(dateDate, "yyyyMMdd");
    } else {
      throw new MappingExecuteException("未知分区字段");
    }
  }
}
