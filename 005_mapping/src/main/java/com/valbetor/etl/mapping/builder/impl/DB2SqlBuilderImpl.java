/*
 * Builds DB2 SQL statements for one ETL mapping and appends each finished string to the inherited
 * sqlList. The public builders read the target table, the source object and the merge condition
 * from the mapping entities. They walk the column map list to assemble column lists, then wrap the
 * query from buildQuerySql, or a plain filtered SELECT, into MERGE or INSERT ... EXCEPT text. The
 * protected overrides supply DB2 fragments: row limiting through ROWNUM, the current-date
 * expression, and function adaptation for DbType.DB2.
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
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DB2SqlBuilderImpl extends AbstractSqlBuilder {
  private static final Logger logger = LoggerFactory.getLogger(DB2SqlBuilderImpl.class);

  @Override
  public void buildMergeSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList,
      List<CaEtlDtdRsrc> rsrcList) {
    // The accumulation type must be non-blank. It is passed to buildSrcColumn for every column,
    // and a column whose result is blank is left out of both the SET list and the INSERT lists.
    String acctType = ced.getAccuType();
    if (StringUtils.isBlank(acctType)) {
      throw new RuntimeException("源累计方式为空！");
    }
    AccumulateType type = AccumulateType.getEnum(acctType);
    String targetTable = ced.getTargetTable();
    String srcTable = ceds.getSrcObj();
    StringBuilder setCol = new StringBuilder(128);
    StringBuilder insertSrcCol = new StringBuilder(128);
    StringBuilder insertTargetCol = new StringBuilder(128);
    // Upper-casing the condition and the qualified column name makes the search below
    // case-insensitive. The ON clause still uses the condition text unchanged.
    String mergetCondition = ced.getMergeCondition().toUpperCase();
    String targetColumn;
    for (CaEtlDtdColumnMap cedcm : colMapList) {
      String col = buildSrcColumn(type, cedcm);
      if (StringUtils.isBlank(col)) {
        continue;
      }
      targetColumn = cedcm.getTargetColumn();
      // For target table "t_acct" and column "bal", targetColumn becomes "BAL". It is then
      // prefixed with the table name, so both the SET list and the VALUES list reference a
      // name like srcTable.BAL.
      targetColumn = targetColumn.trim().toUpperCase();
      // Columns that appear in the merge condition are left out of the UPDATE SET list, because a
      // matched row cannot change its own join key. The qualified name must not be followed by
      // further identifier characters in the condition.
      if (!Pattern.compile(Pattern.quote(targetTable.trim().toUpperCase() + "." + targetColumn)
          + "(?![A-Z0-9_$#@])").matcher(mergetCondition).find()) {
        setCol.append(",").append(targetTable).append(".").append(targetColumn);
        setCol.append("=").append(srcTable).append(".").append(targetColumn);
      }
      insertTargetCol.append(",").append(targetTable).append(".").append(targetColumn);
      insertSrcCol.append(",").append(srcTable).append(".").append(targetColumn);
    }
    // substring(1) drops the leading comma. If every column was skipped, or every kept column
    // appears in the merge condition, setCol is empty and substring(1) throws
    // StringIndexOutOfBoundsException.
    String setColStr = setCol.substring(1);
    String insertTargetColStr = insertTargetCol.substring(1);
    String insertSrcColStr = insertSrcCol.substring(1);
    // The query becomes the USING subquery aliased with the source object's name, so the
    // srcTable.COL references in SET and VALUES resolve against that alias.
    String queryStr = buildQuerySql(ced, colMapList, ceds, rsrcList);
    StringBuilder mergeSql = new StringBuilder(1024);
    // Shape, for columns A and B with B in the condition: MERGE INTO T USING (query) S ON (cond)
    // WHEN MATCHED THEN UPDATE SET T.A=S.A WHEN NOT MATCHED THEN INSERT (T.A,T.B) VALUES(S.A,S.B).
    mergeSql.append("MERGE INTO ").append(targetTable);
    mergeSql.append(" USING (").append(queryStr).append(") ").append(srcTable);
    mergeSql.append(" ON (").append(ced.getMergeCondition()).append(") ");
    mergeSql.append(" WHEN MATCHED THEN UPDATE SET ");
    mergeSql.append(setColStr);
    mergeSql.append(" WHEN NOT MATCHED THEN INSERT");
    mergeSql.append(" (").append(insertTargetColStr).append(")");
    mergeSql.append(" VALUES(").append(insertSrcColStr).append(")");
    logger.debug("MERGE SQL ==> {}", mergeSql.toString());
    sqlList.add(mergeSql.toString());
  }

  @Override
  public void buildMinusSql(CaEtlDtd ced, CaEtlDtdSrc ceds, List<CaEtlDtdColumnMap> colMapList,
      List<CaEtlDtdRsrc> rsrcList) {
    // Unlike the merge builders, every column is kept, target names are used as given without
    // trimming or upper-casing, and the second SELECT reads getSrcColumnD from the source object.
    String querySql = buildQuerySql(ced, colMapList, ceds, rsrcList);
    String targetTable = ced.getTargetTable();
    String srcTable = ceds.getSrcObj();
    StringBuilder insertTargetCol = new StringBuilder(128);
    StringBuilder srcCol = new StringBuilder(128);
    StringBuilder minusCondition = new StringBuilder(64);
    for (CaEtlDtdColumnMap cedcm : colMapList) {
      String srcColumnD = cedcm.getSrcColumnD();
      insertTargetCol.append(",").append(cedcm.getTargetColumn());
      srcCol.append(",");
      if (StringUtils.isBlank(cedcm.getRule())) {
        srcCol.append(srcTable).append(".").append(srcColumnD);
        continue;
      }

      // A rule is read as NAME:VALUE. A rule of just "MINUS" has no second element and throws
      // ArrayIndexOutOfBoundsException. Rules other than MINUS select the column unchanged.
      String[] strs = cedcm.getRule().split(":");
      if ("MINUS".equalsIgnoreCase(strs[0])) {
        // Example: rule "MINUS:5" on source column D puts the placeholder $DATA_DATE$ in the
        // select list and adds "S.D = 5" to the filter.
        srcCol.append(" $DATA_DATE$ ");
        // The first MINUS rule opens the WHERE clause and later ones are joined with AND.
        minusCondition.append(minusCondition.length() == 0 ? " WHERE " : " AND ").append(srcTable).append(".");
        minusCondition.append(srcColumnD).append(" = ").append(strs[1]);
      } else {
        srcCol.append(srcTable).append(".").append(srcColumnD);
      }
    }
    // An empty column list leaves both builders empty, so substring(1) throws.
    String insertTargetColStr = insertTargetCol.substring(1);
    String targetColStr = srcCol.substring(1);
    StringBuilder minusSql = new StringBuilder(1024);
    // Rows of the query that also appear in the SELECT from the source object are removed by
    // EXCEPT before the insert. The second select list must line up by position with the query's
    // columns.
    minusSql.append("INSERT INTO ").append(targetTable).append("(");
    minusSql.append(insertTargetColStr).append(") ");
    minusSql.append(querySql);
    minusSql.append(" EXCEPT ");
    minusSql.append(" SELECT ").append(targetColStr);
    minusSql.append(" FROM ").append(srcTable).append(minusCondition);
    logger.debug("MINUS SQL ==> {}", minusSql.toString());
    sqlList.add(minusSql.toString());
  }

  /**
   * Build merge insert sql.
   *
   * @param ced the ced
   * @param ceds the ceds
   * @param colMapList the col map list
   * @param rsrcList the rsrc list
   */
  @Override
  public void buildMergeInsertSql(CaEtlDtd ced, CaEtlDtdSrc ceds,
      List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList) {
    // Same column handling as buildMergeSql, but the statement has only a WHEN NOT MATCHED branch.
    // Matched rows are left alone, and no column is excluded because of the merge condition.
    String acctType = ced.getAccuType();
    if (StringUtils.isBlank(acctType)) {
      throw new RuntimeException("源累计方式为空！");
    }
    AccumulateType type = AccumulateType.getEnum(acctType);
    String targetTable = ced.getTargetTable();
    String srcTable = ceds.getSrcObj();
    StringBuilder insertSrcCol = new StringBuilder(128);
    StringBuilder insertTargetCol = new StringBuilder(128);
    String targetColumn;
    for (CaEtlDtdColumnMap cedcm : colMapList) {
      String col = buildSrcColumn(type, cedcm);
      if (StringUtils.isBlank(col)) {
        continue;
      }
      targetColumn = cedcm.getTargetColumn();
      targetColumn = targetColumn.trim().toUpperCase();
      insertTargetCol.append(",").append(targetTable).append(".").append(targetColumn);
      insertSrcCol.append(",").append(srcTable).append(".").append(targetColumn);
    }
    String insertTargetColStr = insertTargetCol.substring(1);
    String insertSrcColStr = insertSrcCol.substring(1);
    String queryStr = buildQuerySql(ced, colMapList, ceds, rsrcList);
    StringBuilder mergeSql = new StringBuilder(1024);
    mergeSql.append("MERGE INTO ").append(targetTable);
    mergeSql.append(" USING (").append(queryStr).append(") ").append(srcTable);
    mergeSql.append(" ON (").append(ced.getMergeCondition()).append(") ");
    mergeSql.append(" WHEN NOT MATCHED THEN INSERT");
    mergeSql.append(" (").append(insertTargetColStr).append(")");
    mergeSql.append(" VALUES(").append(insertSrcColStr).append(")");
    logger.debug("MERGE INSERT SQL ==> {}", mergeSql.toString());
    sqlList.add(mergeSql.toString());

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String buildLimit(String limitType, String records, String sql) {
    // A blank limit type returns the SQL untouched.
    if (StringUtils.isBlank(limitType)) {
      return sql;
    }
    StringBuilder limitSql = new StringBuilder(sql.length() + 64);
    // With no record count, the only change is the DESC suffix for LMAX.
    if (StringUtils.isBlank(records)) {
      limitSql.append(sql);
      // LMAX appends DESC after the statement only when the SQL ends in its ORDER BY clause.
      if ("LMAX".equals(limitType)
          && endsInOrderBy(sql)) {
        limitSql.append(" DESC ");
      }
    } else {
      // Example: records "10" gives "SELECT * FROM (sql) WHERE ROWNUM <= 10", with DESC placed
      // inside the parentheses for LMAX.
      limitSql.append("SELECT * FROM (").append(sql);
      if ("LMAX".equals(limitType)
          && endsInOrderBy(sql)) {
        limitSql.append(" DESC ");
      }
      limitSql.append(") WHERE ROWNUM <= ").append(records);
    }
    return limitSql.toString();
  }

  @Override
  public void buildMultiUpdateSql(CaEtlDtd ced, CaEtlDtdSrc ceds,
      List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList) {
    // Unlike buildMergeSql, each SET entry takes the expression returned by buildSrcColumn itself,
    // and the target column name is not trimmed or upper-cased.
    String accuType = ced.getAccuType();
    if (StringUtils.isBlank(accuType)) {
      throw new MappingParseException("源累计方式为空！");
    }
    AccumulateType type = AccumulateType.getEnum(accuType);
    String targetTable = ced.getTargetTable();
    String srcTable = ceds.getSrcObj();
    StringBuilder setCol = new StringBuilder(128);
    for (CaEtlDtdColumnMap cedcm : colMapList) {
      String col = buildSrcColumn(type, cedcm);
      if (StringUtils.isBlank(col)) {
        continue;
      }
      setCol.append(",").append(targetTable).append(".").append(cedcm.getTargetColumn());
      setCol.append("=").append(col);
    }
    String setColStr = setCol.substring(1);

    StringBuilder sql = new StringBuilder(1024);
    sql.append(" MERGE INTO ").append(targetTable);
    sql.append(" USING (");
    // The source side is every column of the source object, filtered only by buildWhereCondition
    // and aliased back to the source object's own name.
    sql.append(" SELECT * FROM ").append(srcTable).append(buildWhereCondition(ceds));
    sql.append(" ) ").append(srcTable);
    sql.append(" ON (").append(ced.getMergeCondition()).append(")");
    sql.append(" WHEN MATCHED THEN UPDATE SET ");
    sql.append(setColStr);
    logger.debug("MULTI UPDATE SQL ==> {}", sql.toString());
    sqlList.add(sql.toString());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getSystemTime() {

    // Padded with spaces so it can be concatenated straight into SQL.
    return " current date ";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getSystemTimestamp() {

    // Returns the same date expression as getSystemTime.
    return " current date ";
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
      return type.getAdaptedFunction(DbType.DB2, fb.getArgs());
    } catch (Exception e) {
      throw new MappingParseException("适配数据库函数异常！", e);
    }
  }

}
