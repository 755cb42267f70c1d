/*
 * Holds the constants shared across the KPI calculation code: table names, currency codes, regular
 * expressions for reading formulas, and the codes for parameter, conversion and database types.
 * Every member is a static final literal, so the compiler copies each value into the classes that
 * use it, and those classes must be recompiled after any change. KPI_PARAMS_PATTERN above matches
 * a dollar-delimited name such as $bizDate$, with at least one character between the dollar signs.
 */
package com.valbetor.etl.kpicalc.constant;

/**
 * 指标常量
 */
public final class KpiConstants {
    /**
     * 指标导入表
     */
    public static final String KPI_INPUT_TABLE = "pi_org_input";
    /**
     * 汇率表
     */
    public static final String EXCHANGE_TABLE = "pi_biz_exch";
    /**
     * CNY币种
     */
    public static final String EXCHANGE_CNY = "CNY";
    /**
     * USD币种
     */
    public static final String EXCHANGE_USD = "USD";
    /**
     * 指标样式模式
     */
    public static final String KPI_PATTERN = "K\\([^\\(\\)]+\\)";
    /**
     * KPI_PATTERN above matches a reference such as K(ABC): the letter K, an opening parenthesis,
     * one or more characters that are not parentheses, then a closing parenthesis, so a nested
     * reference is not matched as a whole. This pattern matches either parenthesis alone, so
     * splitting "K(ABC)" on it with String.split gives "K" and "ABC".
     */
    public static final String KPI_CODE_PATTERN = "\\(|\\)";
    /**
     * 参数匹配模式
     */
    public static final String KPI_PARAMS_PATTERN = "\\$[^\\$]+\\$";
    /**
     * 主指标分类（指标所属系统）
     */
    public static final String MAIN_KPI_ATTRIBUTE = "00";
    /**
     * 岗位任务标识分割符
     */
    public static final char TASK_PARAMETER_DELIM = '@';

    /**
     * The tables come in pairs: each base name also appears with a _w suffix.
     */
    public static final String KPI_ORG_TABLE = "pi_org_kpi";
    public static final String KPI_ORG_WIDE_TABLE = "pi_org_kpi_w";
    public static final String KPI_PERSON_TABLE = "pi_org_kpi_person";
    public static final String KPI_PERSON_WIDE_TABLE = "pi_org_kpi_person_w";
    public static final String KPI_PERSON_DETAIL_TABLE = "pi_org_kpi_person_detail";
    public static final String KPI_PERSON_DETAIL_WIDE_TABLE = "pi_org_kpi_person_detail_w";

    /**
     * 机构-岗位汇总任务标识
     */
    public static final String KPI_SUMMARIZE_TASK = "sumPDeptKpiValue";


    /** 参数类型: organization **/
    public static final String PA_TYPE_ORG = "10";
    /** 个人 **/
    public static final String PA_TYPE_PER = "20";

    /** 参数类型COL **/
    public static final String PARAM_TYPE_O = "O";
    /** 参数类型UDF **/
    public static final String PARAM_TYPE_U = "U";
    /** 参数类型电算 **/
    public static final String PARAM_TYPE_D = "D";

    /** 不换算 **/
    public static final String CONVERT_TYPE_NONE = "0";
    /** 事前安全换算 **/
    public static final String CONVERT_TYPE_SAFE = "1";
    /** 上述不足1个月时 **/
    public static final String CONVERT_TYPE_MID = "2";
    /** 自定义换算 **/
    public static final String CONVERT_TYPE_CUSTOM = "3";

    /** 执行库HIVE **/
    public static final String DB_HIVE = "HIVE";
    /** 执行库SQL **/
    public static final String DB_SQL = "SQL";

    /** HIVE队列名 **/
    public static final String HIVE_EXEC_QUEUE_NAME = "hive.execQueue";

    public static final String HIVE_TABLE_PREFIX = "";

    public static final String TABLE_PARTITION_KEY = "";
}
