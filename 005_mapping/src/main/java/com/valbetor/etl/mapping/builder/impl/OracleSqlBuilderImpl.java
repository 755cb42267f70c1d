/*
 * Generates Oracle-dialect ETL SQL from a mapping definition, its source, its column mappings and
 * its related sources, and appends each finished statement to the inherited sqlList. The four
 * builders produce, in turn, an upsert MERGE, an INSERT … MINUS, an insert-only MERGE and a
 * multi-table update-only MERGE. Source expressions come from the inherited buildSrcColumn, chosen
 * by the accumulate type. Filters, FROM lists and queries come from the inherited
 * buildWhereCondition, buildFromTable and buildQuerySql. The class also supplies the Oracle pieces
 * those helpers call back into: SYSDATE and SYSTIMESTAMP, ROWNUM limiting, and function adaptation
 * for DbType.ORACLE.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 构建Oracle数据的ETL SQL.
 */
public class OracleSqlBuilderImpl extends AbstractSqlBuilder {
    private static final Logger logger = LoggerFactory.getLogger(OracleSqlBuilderImpl.class);

    /**
     * Markers inside one column expression that separate its update variant from its insert
     * variant; only getMergeColumn reads them.
     */
    private static final String UPDATE_PREFIX = "UPDATE>";
    private static final String INSERT_PREFIX = "INSERT>";

    /**
     * Builds MERGE INTO target USING (filtered source) ON (condition), with an UPDATE SET branch
     * for matched rows and an INSERT branch for unmatched rows. Each column can give different
     * expressions to the two branches.
     */
    @Override
    public void buildMergeSql(CaEtlDtd ced, CaEtlDtdSrc ceds,
                              List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList) {
        String acctType = ced.getAccuType();

        // A blank accumulate type is rejected before the enum lookup, because buildSrcColumn needs
        // it to pick each column's expression.
        if (StringUtils.isBlank(acctType)) {
            throw new RuntimeException("源累计方式为空！");
        }

        AccumulateType type = AccumulateType.getEnum(acctType);

        String targetTable = ced.getTargetTable();
        String srcTable = ceds.getSrcObj();

        StringBuilder setCol = new StringBuilder(128);
        StringBuilder insertSrcCol = new StringBuilder(128);
        StringBuilder insertTargetCol = new StringBuilder(128);

        // The upper-cased copy is used only for the column-name test below; the ON clause is
        // written with the condition as stored.
        String mergetCondition = ced.getMergeCondition().toUpperCase();

        String insertCol = null;
        String updateCol = null;
        Map<String, String> colMap = null;
        String targetColumn = "";

        for (CaEtlDtdColumnMap cedcm : colMapList) {
            String col = buildSrcColumn(type, cedcm);

            // A blank expression means the column takes no part for this accumulate type, so it is
            // left out of both SET and INSERT.
            if (StringUtils.isBlank(col)) {
                continue;
            }

            // For example, "UPDATE>T.A+S.A;INSERT>S.A" yields update "T.A+S.A" and insert "S.A",
            // while a plain "S.A" is used for both.
            colMap = getMergeColumn(col);
            insertCol = colMap.get(INSERT_PREFIX);
            updateCol = colMap.get(UPDATE_PREFIX);

            targetColumn = cedcm.getTargetColumn().trim().toUpperCase();

            // A target column named in the merge condition is left out of SET, since Oracle
            // rejects updating a column referenced in the ON clause; matching is a whole-name
            // test on the upper-cased condition.
            if (!Pattern.compile("(?<![A-Z0-9_$#])" + Pattern.quote(targetColumn)
                    + "(?![A-Z0-9_$#])").matcher(mergetCondition).find()
                    && !StringUtils.isBlank(updateCol)) {
                setCol.append(targetTable + "." + cedcm.getTargetColumn() + "="
                              + updateCol + ",");
            }

            // A column whose expression carries only an UPDATE> part gets no insert value and is
            // left out of the INSERT lists.
            if (!StringUtils.isBlank(insertCol)) {
                insertTargetCol.append(targetTable + "."
                                       + cedcm.getTargetColumn() + ",");
                insertSrcCol.append(insertCol + ",");
            }
        }

        // The trailing comma is cut off here. If no column added to a builder, substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        String setColStr = setCol.substring(0, setCol.length() - 1);
        String insertTargetColStr = insertTargetCol.substring(0,
            insertTargetCol.length() - 1);
        String insertSrcColStr = insertSrcCol.substring(0,
            insertSrcCol.length() - 1);

        StringBuilder mergeSql = new StringBuilder(1024);
        mergeSql.append("MERGE INTO ").append(targetTable);
        // The filtered subquery is aliased with the source table's own name, so expressions and
        // the merge condition written as srcTable.col still resolve.
        mergeSql.append(" USING ( SELECT * FROM " + srcTable + " "
                        + buildWhereCondition(ceds) + ") " + srcTable);

        mergeSql.append(" ON (").append(ced.getMergeCondition()).append(") ");
        mergeSql.append(" WHEN MATCHED THEN UPDATE SET ");
        mergeSql.append(setColStr);
        mergeSql.append(" WHEN NOT MATCHED THEN INSERT");
        mergeSql.append(" (").append(insertTargetColStr).append(")");
        mergeSql.append(" VALUES(").append(insertSrcColStr).append(")");

        logger.debug("MERGE SQL ==> {}", mergeSql.toString());
        sqlList.add(mergeSql.toString());
    }

    /**
     * Splits a column expression of the form "UPDATE>x;INSERT>y" into its
     * update and insert parts; without prefixes the whole expression is used for both.
     */
    private Map<String, String> getMergeColumn(String cols) {
        Map<String, String> colMap = new HashMap<String, String>();

        // Only when neither marker appears anywhere is the whole expression shared by both
        // branches.
        if (cols.indexOf(UPDATE_PREFIX) == -1
                && cols.indexOf(INSERT_PREFIX) == -1) {
            colMap.put(UPDATE_PREFIX, cols);
            colMap.put(INSERT_PREFIX, cols);
        } else {
            // Segments without a marker are ignored. When one marker is absent, its key is missing
            // from the map and get returns null for it.
            String[] colArray = cols.split(";");

            for (String col : colArray) {
                String colNoBlank = col.trim();
                if (colNoBlank.startsWith(UPDATE_PREFIX)) {
                    colMap.put(UPDATE_PREFIX, colNoBlank.substring(
                        UPDATE_PREFIX.length(), colNoBlank.length()));
                } else if (colNoBlank.startsWith(INSERT_PREFIX)) {
                    colMap.put(INSERT_PREFIX, colNoBlank.substring(
                        INSERT_PREFIX.length(), colNoBlank.length()));
                }
            }
        }

        return colMap;
    }

    /**
     * Builds INSERT INTO target (columns) <mapping query> MINUS SELECT … FROM source, so that only
     * query rows not already produced from the source table are inserted.
     */
    @Override
    public void buildMinusSql(CaEtlDtd ced, CaEtlDtdSrc ceds,
                              List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList) {
        String querySql = buildQuerySql(ced, colMapList, ceds, rsrcList);

        String targetTable = ced.getTargetTable();
        String srcTable = ceds.getSrcObj();

        StringBuilder insertTargetCol = new StringBuilder(128);
        StringBuilder srcCol = new StringBuilder(128);
        StringBuilder minusCondition = new StringBuilder(64);

        for (CaEtlDtdColumnMap cedcm : colMapList) {
            String srcColumnD = cedcm.getSrcColumnD();
            // Both lists start each entry with a comma, which is stripped at the end. An empty
            // mapping list makes substring(1) throw on the empty builder.
            insertTargetCol.append(",").append(cedcm.getTargetColumn());
            srcCol.append(",");
            if (StringUtils.isBlank(cedcm.getRule())) {
                srcCol.append(srcTable).append(".").append(srcColumnD);
                continue;
            }

            // A rule is split on ':'. A rule of exactly "MINUS" with no ':' part makes strs[1]
            // throw ArrayIndexOutOfBoundsException.
            String[] strs = cedcm.getRule().split(":");
            if ("MINUS".equalsIgnoreCase(strs[0])) {
                //不取源字段，取当前日期
                srcCol.append(" $DATA_DATE$ ");
                // The first MINUS rule opens the WHERE clause and later ones are joined with AND.
                minusCondition.append(minusCondition.length() == 0 ? " WHERE " : " AND ")
                    .append(srcTable).append(".");
                // For example, rule "MINUS:X" on source column D selects " $DATA_DATE$ " in place
                // of D and adds " WHERE SRC.D = X".
                minusCondition.append(srcColumnD).append(" = ").append(strs[1]);
            } else {
                srcCol.append(srcTable).append(".").append(srcColumnD);
            }
        }

        String insertTargetColStr = insertTargetCol.substring(1);
        String targetColStr = srcCol.substring(1);

        StringBuilder minusSql = new StringBuilder(1024);
        minusSql.append("INSERT INTO ").append(targetTable).append("(");
        minusSql.append(insertTargetColStr).append(") ");
        minusSql.append(querySql);
        minusSql.append(" MINUS ");
        minusSql.append(" SELECT ").append(targetColStr);
        minusSql.append(" FROM ").append(srcTable).append(minusCondition);

        logger.debug("MINUS SQL ==> {}", minusSql.toString());
        sqlList.add(minusSql.toString());
    }

    /**
     * Builds an insert-only MERGE whose USING subquery is the full mapping query aliased as the
     * source table name; matched rows are left untouched.
     */
    @Override
    public void buildMergeInsertSql(CaEtlDtd ced, CaEtlDtdSrc ceds,
                                    List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList) {
        String acctType = ced.getAccuType();

        if (StringUtils.isBlank(acctType)) {
            throw new RuntimeException("源累计方式为空！");
        }

        AccumulateType type = AccumulateType.getEnum(acctType);

        String targetTable = ced.getTargetTable();
        String srcTable = ceds.getSrcObj();

        StringBuilder insertSrcCol = new StringBuilder(128);
        StringBuilder insertTargetCol = new StringBuilder(128);

        for (CaEtlDtdColumnMap cedcm : colMapList) {
            // The expression decides only whether the column takes part; the value inserted is
            // srcTable.<target column>. This relies on the mapping query exposing its columns
            // under the target names.
            String col = buildSrcColumn(type, cedcm);

            if (StringUtils.isBlank(col)) {
                continue;
            }

            String targetColumn = cedcm.getTargetColumn();
            // The upper-cased name is prefixed with its own table on the target and the source
            // side.
            targetColumn = targetColumn.trim().toUpperCase();
            insertTargetCol.append(",").append(targetTable).append(".")
                .append(targetColumn);
            insertSrcCol.append(",").append(srcTable).append(".")
                .append(targetColumn);
        }

        // With no participating columns the builders are empty and substring(1) throws.
        String insertTargetColStr = insertTargetCol.substring(1);
        String insertSrcColStr = insertSrcCol.substring(1);

        String queryStr = buildQuerySql(ced, colMapList, ceds, rsrcList);

        StringBuilder mergeSql = new StringBuilder(1024);
        mergeSql.append("MERGE INTO ").append(targetTable);
        mergeSql.append(" USING (").append(queryStr).append(") ")
            .append(srcTable);

        mergeSql.append(" ON (").append(ced.getMergeCondition()).append(") ");
        mergeSql.append(" WHEN NOT MATCHED THEN INSERT");
        mergeSql.append(" (").append(insertTargetColStr).append(")");
        mergeSql.append(" VALUES(").append(insertSrcColStr).append(")");

        logger.debug("MERGE INSERT SQL ==> {}", mergeSql.toString());
        sqlList.add(mergeSql.toString());
    }

    /**
     * Applies LMIN or LMAX limiting to a query. A blank limit type returns the SQL unchanged, and
     * a blank record count only flips LMAX ordering to descending.
     */
    @Override
    protected String buildLimit(String limitType, String records, String sql) {
        if (StringUtils.isBlank(limitType)) {
            return sql;
        }

        StringBuilder limitSql = new StringBuilder(sql.length() + 64);

        if (StringUtils.isBlank(records)) {
            limitSql.append(sql);
            // DESC is added only when the SQL ends in its ORDER BY clause, not for the word ORDER
            // inside an identifier or literal.
            if ("LMAX".equals(limitType) && endsInOrderBy(sql)) {
                limitSql.append(" DESC ");
            }
        } else {
            // 构建LMIN和LMAX
            limitSql.append("SELECT * FROM (").append(sql);
            if ("LMAX".equals(limitType) && endsInOrderBy(sql)) {
                limitSql.append(" DESC ");
            }
            limitSql.append(") WHERE ROWNUM <= ").append(records);
        }
        return limitSql.toString();
    }

    /**
     * Builds an update-only MERGE whose source joins the tables from buildFromTable under the
     * filter, selecting only the source table's columns. Each participating column is set directly
     * to its buildSrcColumn expression, with no UPDATE>/INSERT> split.
     */
    @Override
    public void buildMultiUpdateSql(CaEtlDtd ced, CaEtlDtdSrc ceds,
                                    List<CaEtlDtdColumnMap> colMapList, List<CaEtlDtdRsrc> rsrcList) {
        String accuType = ced.getAccuType();

        if (StringUtils.isBlank(accuType)) {
            // Unlike the other builders, this one reports a blank accumulate type as
            // MappingParseException.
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

            setCol.append(",").append(targetTable).append(".")
                .append(cedcm.getTargetColumn()).append("=").append(col);
        }

        // An empty SET list makes substring(1) throw.
        String setColStr = setCol.substring(1);

        StringBuilder sql = new StringBuilder(1024);
        sql.append(" MERGE INTO ").append(targetTable);
        sql.append(" USING (");
        sql.append("  SELECT ").append(srcTable).append(".* FROM ")
            .append(buildFromTable(ceds, rsrcList));
        sql.append(buildWhereCondition(ceds));
        sql.append(" ) ").append(srcTable);
        sql.append(" ON (").append(ced.getMergeCondition()).append(")");
        sql.append(" WHEN MATCHED THEN UPDATE SET ");
        sql.append(setColStr);

        logger.debug("MULTI UPDATE SQL ==> {}", sql.toString());
        sqlList.add(sql.toString());
    }

    /**
     * The surrounding spaces let the keyword be concatenated straight into expressions without
     * extra padding.
     */
    @Override
    protected String getSystemTime() {
        return " SYSDATE ";
    }

    @Override
    protected String getSystemTimestamp() {
        return " SYSTIMESTAMP ";
    }

    /**
     * Any failure while translating a function for Oracle is rethrown as MappingParseException
     * with the original cause attached.
     */
    @Override
    protected String adaptFunction(FunctionBean fb) {
        FunctionType type = fb.getType();

        try {
            return type.getAdaptedFunction(DbType.ORACLE, fb.getArgs());
        } catch (Exception e) {
            throw new MappingParseException("适配数据库函数异常！", e);
        }
    }
}
