/*
 * String constants shared by the ETL task dispatch code: table names, dependency, delete and ETL
 * modes, source and database types, accounting types, task status and area flags, and the codes
 * used to read the ETL parameter table. Values are compared as plain strings, so a change here
 * must match what is stored in the tables and parameters. The class is marked deprecated, so every
 * use draws a compiler warning.
 */
package com.valbetor.etl.taskDispatch;

/**
 * Etl工作使用到的常量
 */
@Deprecated
public class TaskConstants {
    /** ca_bat_task_depend 表明 */
    public static final String TABLE_CA_BAT_TASK_DEPEND = "ca_bat_task_depend";
    /** ca_bat_task_instance 表明 */
    public static final String TABLE_CA_BAT_TASK_INSTANCE = "ca_bat_task_instance";
    /** 依赖类型，依赖任务 */
    public static final String DEPENT_TYPE_TASK = "TASK";
    /** 删除方式，删除数据 */
    public static final String DELETE_TYPE_DEL_DATA = "1";
    /** 删除方式，删除分区数据 */
    public static final String DELETE_TYPE_DEL_SUBPARTTION_DATA = "2";
    /**
     * Source object type codes; the stored text must be exactly TABLE or VIEW, case included.
     */
    public static final String SRC_TYPE_TABLE = "TABLE";
    public static final String SRC_TYPE_VIEW = "VIEW";
    /**
     * 任务类型：重算
     */
    public static final String TASK_STAGE_RECA = "RECA";
    /** 记账类型，日记账 */
    public static final String ACCT_TYPE_D = "D";
    /** 记账类型，月记账 */
    public static final String ACCT_TYPE_M = "M";
    /** 源数据类型，MYSQL */
    public static final String DATA_TYPE_MYSQL = "MYSQL";
    /** 源数据类型，ORACLE */
    public static final String DATA_TYPE_ORACLE = "ORACLE";
    /** 源数据类型，DB2 */
    public static final String DATA_TYPE_DB2 = "DB2";
    /** etl方式，INSERT */
    public static final String ETL_TYPE_INSERT = "INSERT";
    /** etl方式，MERGE */
    public static final String ETL_TYPE_MERGE = "MERGE";
    /** etl方式，MERGE_INSERT */
    public static final String ETL_TYPE_MERTE_INSERT = "MERGE_INSERT";
    /** etl方式，UPDATE */
    public static final String ETL_TYPE_UPDATE = "UPDATE";
    /** etl方式，MINUS */
    public static final String ETL_TYPE_MINUS = "MINUS";

    /**
     * Task status codes; each is the literal value a task record carries, so a new status needs a
     * new constant holding its stored text.
     */
    public static final String TASK_STATUS_ONDO = "ONDO";
    public static final String TASK_STATUS_ERROR = "ERROR";
    public static final String TASK_STATUS_PRDO = "PRDO";
    public static final String TASK_STATUS_WAIT = "WAIT";
    public static final String TASK_STATUS_TODO = "TODO";
    public static final String TASK_STATUS_DONE = "DONE";

    /**
     * Execution type, program area and area flag codes; the two flags are the strings 1 and 0, not
     * numbers or booleans.
     */
    public static final String EXEC_TYPE_AGAIN = "AGAIN";
    public static final String PROGRAM_AREA_ALL = "ALL";
    public static final String TASK_AREA_FLAG_1 = "1";
    public static final String TASK_AREA_FLAG_0 = "0";

    /** etl 参数表系统日期code */
    public static final String SYS_DATA_DATE = "sysDataDate";

    /** etl 参数表 ETL系统状态code */
    public static final String SYS_STATUS_ETL = "statusETL";

    /** etl 参数表 ETL参数code */
    public static final String SYS_ETL_PARA = "etlPara";

}
