package com.valbetor.etl.task.constant;

/**
 * 任务流列表常量定义
 *
 */
public class TaskFlowConstants {
	/**
	 * 任务流指定参数分隔符
	 */
	public final static String TASK_PARAM_DELIM = "@";
	/**
	 * 任务流指定参数循环分隔符
	 */
	public final static String TASK_PARAM_LOOP_DELIM = ";";
	
	/**
	 * 任务流依赖任务流分隔符
	 */
	public final static String DEPEND_TASKFLOW_DELIM = "#";
	
	/**
	 * 日志字段中程序名称分隔符
	 */
	public final static String LOG_PROGRAMNAME_DELIM = "|";
}
