/*
 * Helper shared by the SQL builders: it reads the run's ETLParameter and configuration from the
 * ETLContext to produce date strings, the schema name and partition names. It also runs ad hoc SQL
 * through MappingBaseDao and turns code-to-value lookup rows into a CASE expression.
 */
package com.valbetor.etl.mapping.builder;

import com.valbetor.etl.common.ETLContext;
import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.common.util.CollectionUtils;
import com.valbetor.etl.common.util.DatetimeUtils;
import com.valbetor.etl.mapping.dao.MappingBaseDao;
import com.valbetor.etl.mapping.entity.ScaseModel;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Mapping 构建过程的帮助类
 *
 */
public class SqlBuilderHelper {
    private ETLContext context;

    private MappingBaseDao baseDao;

    public SqlBuilderHelper(ETLContext context) {
        this.context = context;
        // The DAO is bound to the context's SqlSession once, at construction, and queryDynamicSql
        // reuses it.
        this.baseDao = new MappingBaseDao(context.getSqlSession());
    }

    /**
     * 根据规则查询出的代码对照值，为指定字段构建CASE WHEN语句
     * 
     * @param col
     * @param ruleStr
     * @return
     */
    public String buildScaseRule(String col, String ruleStr) {
        // ruleStr is used as a MyBatis statement id, and each returned row is read as a ScaseModel
        // code/value pair.
        List<ScaseModel> modelList = context.getSqlSession().selectList(ruleStr);
        StringBuilder caseSql = new StringBuilder(128);
        caseSql.append(" CASE ").append(col);
        if (CollectionUtils.isEmpty(modelList)) {
            // 表示没有去匹配值，或搜索到的为空
            caseSql.append(" WHEN NULL THEN NULL ELSE ").append(col).append(" END ");
        } else {
            // 构建CASE WHEN 语句
            for (ScaseModel model : modelList) {
                // Codes and values are wrapped in single quotes, with any single quote inside
                // doubled, so the column is compared as text. For example, code 1 with value A
                // gives WHEN '1' THEN 'A'.
                caseSql.append(" WHEN ").append("'").append(String.valueOf(model.getCode()).replace("'", "''")).append("'");
                caseSql.append(" THEN ").append("'").append(String.valueOf(model.getValue()).replace("'", "''")).append("'");
            }
            // Example: col STATUS with rows (1, A) and (2, B) yields CASE STATUS WHEN '1' THEN 'A'
            // WHEN '2' THEN 'B' ELSE STATUS END, and unmatched values pass through; a null code or
            // value becomes the text 'null' through String.valueOf.
            caseSql.append(" ELSE ").append(col).append(" END");
        }
        return caseSql.toString();
    }

    /**
     *
     * 获取数据日期-长字符串
     * 
     * @return
     */
    public String getDataDateStrLong() {
        return DatetimeUtils.convertDateToStr(getEtlParameter().getDataDate(), "yyyy-MM-dd");
    }

    /**
     *
     * 获取数据日期-短字符串
     * 
     * @return
     */
    public String getDataDateStr() {
        return DatetimeUtils.convertDateToStr(getEtlParameter().getDataDate(), "yyyyMMdd");
    }

    /**
     * 获取ETL参数
     * 
     * @return
     */
    public ETLParameter getEtlParameter() {
        return context.getEtlParameter();
    }

    /**
     * 获取数据库Schema
     * 
     * @return
     */
    public String getDbSchema() {
        Properties prop = context.getConfProperties();
        // db.schema wins when present, otherwise the jdbc.user value is used, and null comes back
        // if neither key exists.
        return prop.getProperty("db.schema", prop.getProperty("jdbc.user"));
    }

    /**
     * 判断表或视图是否存在，当前固定返回false
     * 
     * @param name
     * @return
     */
    public boolean isViewOrTableExists(String name) {
        return false;
    }

    /**
     * 执行指定SQL，并返回结果集
     * 
     * @param sql
     * @return
     */
    public List<Map<String, Object>> queryDynamicSql(String sql) {
        return baseDao.queryDynamicSql(sql);
    }

    /**
     * 根据分区字段名称获取分区名称
     * 
     * @param partitionColumn
     * @return
     */
    public String getPartitionName(String partitionColumn) {
        ETLParameter parameter = getEtlParameter();
        // Matching is by case-insensitive substring and checks AREA_NO first, so a column naming
        // both takes the area branch. Area A01 gives PA01, a data-date column gives P plus the
        // eight-digit yyyyMMdd date, and any other column throws.
        if (partitionColumn.toUpperCase().indexOf("AREA_NO") > -1) {
            return "P" + parameter.getAreaNo();
        } else if (partitionColumn.toUpperCase().indexOf("DATA_DATE") > -1) {
            return "P" + DatetimeUtils.convertDateToStr(parameter.getDataDate(), "yyyyMMdd");
        } else {
            throw new RuntimeException("未知分区字段");
        }
    }
    
    public String replaceSqlParameter(String sql) {
        return null;
    }

    public String replaceDataDateYMD(String sql) {
        return null;
    }

    public boolean containsDBFunction(String col) {
        return false;
    }
}
