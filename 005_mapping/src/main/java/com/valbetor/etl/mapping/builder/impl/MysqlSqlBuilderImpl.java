/*
 * Builds MySQL SQL statements for one ETL mapping and appends each string to the inherited
 * sqlList. buildMergeSql emulates a merge with REPLACE INTO over the query, left-joined to the
 * target table. buildMinusSql inserts query rows that have no match under a NOT EXISTS filter, and
 * buildMultiUpdateSql uses UPDATE ... INNER JOIN. buildMergeInsertSql adds no statement. The
 * protected overrides supply LIMIT paging, SYSDATE() and DbType.MYSQL function adaptation.
 */
package com.valbetor.etl.mapping.builder.impl;

import com.valbetor.etl.common.type.DbType;
import com.valbetor.etl.common.util.StringUtils;
import com.valbetor.etl.mapping.constant.AccumulateType;
import com.valbetor.etl.mapping.entity.CaEtlDtd;
import com.valbetor.etl.mapping.entity.CaEtlDtdColumnMap;
import com.valbetor.etl.mapping.entity.CaEtlDtdRsrc;
import com.valbetor.etl.mapping.entity.CaEtlDtdSrc;
import com.valbetor.etl.mapping.exception.MappingParseException;
import com.valbetor.etl.mapping.function.FunctionBean;
import com.valbetor.etl.mapping.function.FunctionType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysqlSqlBuilderImpl extends AbstractSqlBuilder {
  private static final Logger logger = LoggerFactory.getLogger(MysqlSqlBuilderImpl.class);

  @Override
  public void buildMergeSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList,
      List<CaEtlDtdRsrc> rsrcList) {
    String querySql = buildQuerySql(ced, colMapList, ceds, rsrcList);
    StringBuilder mergeSql = new StringBuilder(querySql.length() + 100);

    String targetTable = ced.getTargetTable();

    // Every mapped column is listed in list order, with no buildSrcColumn filtering. REPLACE
    // matches these columns to the query's select list by position. Example: columns A, B give
    // "REPLACE INTO T(A, B) ".
    mergeSql.append("REPLACE INTO ").append(targetTable).append("(");
    int len = colMapList.size();
    CaEtlDtdColumnMap cedcm;
    for (int i = 0; i < len; i++) {
      cedcm = colMapList.get(i);
      mergeSql.append(cedcm.getTargetColumn());
      if (i < len - 1) {
        mergeSql.append(", ");
      }
    }
    mergeSql.append(") ");

    // The search for WHERE is case-sensitive and finds the first occurrence, including one inside
    // a subquery or literal. The LEFT JOIN is placed just before it so that any filter stays after
    // the join; with no filter, before the GROUP BY.
    int whereIndex = querySql.indexOf("WHERE");
    if (whereIndex < 0) {
      whereIndex = querySql.indexOf(" GROUP BY ");
    }
    if (whereIndex < 0) {
      mergeSql.append(querySql);
      mergeSql.append(" LEFT JOIN ").append(targetTable).append(" ON ");
      mergeSql.append(ced.getMergeCondition()).append(" ");
    } else {
      // Example: "SELECT ... FROM S WHERE x=1" becomes "SELECT ... FROM S  LEFT JOIN T ON cond
      // WHERE x=1".
      mergeSql.append(querySql.substring(0, whereIndex));
      mergeSql.append(" LEFT JOIN ").append(targetTable).append(" ON ");
      mergeSql.append(ced.getMergeCondition()).append(" ");
      mergeSql.append(querySql.substring(whereIndex));
    }
    logger.debug("MERGE SQL ==> {}", mergeSql.toString());
    sqlList.add(mergeSql.toString());
  }

  @Override
  public void buildMinusSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList,
      List<CaEtlDtdRsrc> rsrcList) {
    String querySql = buildQuerySql(ced, colMapList, ceds, rsrcList);
    StringBuilder minusSql = new StringBuilder(querySql.length() + 128);

    String targetTable = ced.getTargetTable();
    // A blank query adds no statement.
    if (StringUtils.isBlank(querySql)) {
      return;
    }

    StringBuilder intoStr = new StringBuilder(64);
    StringBuilder minusExist = new StringBuilder(64);
    CaEtlDtdColumnMap cedcm;
    String targetColumn;
    int len = colMapList.size();
    for (int i = 0; i < len; i++) {
      cedcm = colMapList.get(i);
      targetColumn = cedcm.getTargetColumn();
      intoStr.append(targetColumn);

      // Each column adds one equality, joined with AND. Any rule containing "MINUS"
      // (case-sensitive, anywhere in the text) supplies its second ':' segment as the compared
      // value. Example: "MINUS:'X'" on column C gives TARGET.C='X'; otherwise TARGET.C=SRC.C.
      minusExist.append("TARGET.").append(targetColumn).append("=");
      String ruleStr = cedcm.getRule();
      if (!StringUtils.isBlank(ruleStr) && ruleStr.indexOf("MINUS") > -1) {
        String[] rules = ruleStr.split(":");
        String col = rules[1];
        minusExist.append(col);
      } else {
        minusExist.append("SRC.").append(targetColumn);
      }
      if (i < len - 1) {
        intoStr.append(", ");
        minusExist.append(" AND ");
      }
    }

    minusSql.append("INSERT INTO ").append(targetTable).append("(");
    // The query is a derived table SRC, so the filter below applies to its whole result, after
    // any WHERE, GROUP BY, ORDER BY or limit of its own.
    minusSql.append(intoStr).append(") SELECT * FROM (").append(querySql).append(") SRC WHERE ");
    // The NOT EXISTS subquery reads the source object under the alias TARGET, not the target
    // table.
    minusSql.append(" NOT EXISTS (SELECT 1 FROM ").append(ceds.getSrcObj());
    minusSql.append(" TARGET ").append(" WHERE ").append(minusExist).append(")");

    logger.debug("MINUS SQL ==> {}", minusSql.toString());
    sqlList.add(minusSql.toString());

  }

  /**
   * Adds nothing to sqlList.
   */
  @Override
  public void buildMergeInsertSql(CaEtlDtd ced, CaEtlDtdSrc ceds,
      List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList) {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String buildLimit(String limitType, String limitNum, String sql) {
    // Both a limit type and a count are required. Without a count, LMAX adds no DESC here, unlike
    // the DB2 builder.
    if (StringUtils.isBlank(limitType) || StringUtils.isBlank(limitNum)) {
      return sql;
    }

    StringBuilder limitSql = new StringBuilder(sql.length() + 32);
    limitSql.append(sql);
    if (StringUtils.isNotBlank(limitType) && "LMAX".equals(limitType) 
        && endsInOrderBy(sql)) {
      limitSql.append(" DESC ");
    }
    if (StringUtils.isNotBlank(limitNum)) {
      // "LIMIT 0,n" skips no rows and returns at most n. Example: count "10" gives "sql LIMIT
      // 0,10".
      limitSql.append(" LIMIT 0,").append(limitNum);
    }
    return limitSql.toString();
  }

  @Override
  public void buildMultiUpdateSql(CaEtlDtd ced, CaEtlDtdSrc ceds,
      List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList) {
    // Only whether buildSrcColumn returns blank matters here. The SET value is always the
    // same-named column of the joined source, not that expression.
    String accuType = ced.getAccuType();
    if (StringUtils.isBlank(accuType)) {
      throw new MappingParseException("源累计方式为空！");
    }
    AccumulateType type = AccumulateType.getEnum(accuType);
    String targetTable = ced.getTargetTable();
    String srcTable = ceds.getSrcObj();
    StringBuilder setCol = new StringBuilder(128);
    String targetColumn;
    for (CaEtlDtdColumnMap cedcm : colMapList) {
      String col = buildSrcColumn(type, cedcm);
      if (StringUtils.isBlank(col)) {
        continue;
      }
      targetColumn = cedcm.getTargetColumn();
      setCol.append(",").append("t0.").append(targetColumn);
      setCol.append("=").append("s0.").append(targetColumn);
    }

    StringBuilder sql = new StringBuilder(512);
    sql.append("UPDATE ").append(targetTable).append(" t0 ");
    sql.append("INNER JOIN ( SELECT ");
    // The source is wrapped in a derived table aliased s0, and the target is aliased t0. The merge
    // condition in ON must therefore refer to them by those aliases.
    sql.append(srcTable).append(".* FROM ").append(buildFromTable(ceds, rsrcList));
    sql.append(" ").append(buildWhereCondition(ceds)).append(") s0 ");
    sql.append(" ON ").append(ced.getMergeCondition());
    // If every column was skipped, setCol is empty and substring(1) throws
    // StringIndexOutOfBoundsException.
    sql.append(" SET ").append(setCol.substring(1));
    logger.debug("MULTI UPDATE SQL ==> {}", sql.toString());
    sqlList.add(sql.toString());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getSystemTime() {
    // MySQL's SYSDATE(), padded with spaces for direct concatenation.
    return " SYSDATE() ";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getSystemTimestamp() {
    // Returns the same expression as getSystemTime.
    return " SYSDATE() ";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String adaptFunction(FunctionBean fb) {
    FunctionType type = fb.getType();
    try {
      // Any failure while adapting is rethrown as MappingParseException with the original cause
      // kept.
      return type.getAdaptedFunction(DbType.MYSQL, fb.getArgs());
    } catch (Exception e) {
      throw new MappingParseException("适配数据库函数异常！", e);
    }
  }

}
