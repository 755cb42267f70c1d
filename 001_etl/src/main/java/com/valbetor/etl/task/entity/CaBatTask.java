/*
 * Holds one batch task definition as a mutable bean of plain String fields, with one getter and
 * one setter per field and no validation or conversion in between. Every field starts null, and
 * each getter returns exactly what its setter last stored. Values that look numeric, such as the
 * execution order and concurrency limit, and code values such as the frequency, therefore reach
 * callers as text they must parse themselves.
 */
package com.valbetor.etl.task.entity;

/**
 * 任务定义表Actuary.编号：0020
 * 
 */

public class CaBatTask {

	/** 任务执行标志 **/
	private String flowCode;

	/** 子系统编号 **/
	private String systemCode;

	/** 任务代码 **/
	private String taskCode;

	/** 任务名称 **/
	private String taskName;

	/** 任务组 客服参数 COMMON.TASK_GROUP **/
	private String taskGroup;

	/** 任务类型 参照CA系统客服的任务类型表 客服参数 COMMON.TASK_TYPE **/
	private String taskType;

	/** 自定义的任务参数 用于传输需要的参数 **/
	private String taskPara;

	/** 错误跳过标志 客服参数 COMMON.CHECK_TYPE **/
	private String errorSkip;

	/** 执行顺序号 **/
	private String executeNo;

	/** 最大并发数 **/
	private String maxTime;

	/** 程序编号 来自于程序列表的编号 **/
	private String programCode;

	/** 任务频率 0 分钟 1 小时 2 天 3 月 客服参数 COMMON.EXE_FREQTYPE **/
	private String taskFreq;

	/** 执行时间 与任务频率加在一起就代表该任务的执行时间 **/
	private String exeTime;

	/**
	 * Returns the raw stored value, which is null if setFlowCode was never called.
	 */
	public String getFlowCode() {
		return flowCode;
	}

	public void setFlowCode(String flowCode) {
		this.flowCode = flowCode;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskGroup() {
		return taskGroup;
	}

	public void setTaskGroup(String taskGroup) {
		this.taskGroup = taskGroup;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskPara() {
		return taskPara;
	}

	public void setTaskPara(String taskPara) {
		this.taskPara = taskPara;
	}

	public String getErrorSkip() {
		return errorSkip;
	}

	public void setErrorSkip(String errorSkip) {
		this.errorSkip = errorSkip;
	}

	/**
	 * The order is kept as text, so sorting tasks on this value as a String puts "10" before "9";
	 * parse it to a number first if numeric order is needed.
	 */
	public String getExecuteNo() {
		return executeNo;
	}

	public void setExecuteNo(String executeNo) {
		this.executeNo = executeNo;
	}

	/**
	 * No range or number check is made, so a caller reading this as a limit must handle null and
	 * non-numeric text.
	 */
	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	/**
	 * Returns the frequency as a string code such as "2", not a number; read it together with
	 * getExeTime to know when the task runs.
	 */
	public String getTaskFreq() {
		return taskFreq;
	}

	public void setTaskFreq(String taskFreq) {
		this.taskFreq = taskFreq;
	}

	public String getExeTime() {
		return exeTime;
	}

	public void setExeTime(String exeTime) {
		this.exeTime = exeTime;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

}
