/*
 * Records one run of a task flow: its flow id and parent flow id, batch identity, data date, start
 * and end times, status and launch way. The values are plain state with no derived logic. The ids
 * are Long wrappers, so they read null until assigned, and status and launch way are held as
 * string codes.
 */
package com.valbetor.etl.task.entity;

import java.util.Date;

/**
 * 任务流执行表 ActuaryABA. 编号：0017
 * 
 */
public class CaBatTaskFlowExecute {
	/** 任务流程号 PK **/
	private Long flowId;

	/** 任务流名称 **/
	private String flowCode;

	/** 系统编号 **/
	private String systemCode;

	/** 批量日期 **/
	private Date dataDate;

	/** 批量编号 **/
	private String batchNo;

	/** 法人机构号 **/
	private String corpCode;

	/** 开始时间 **/
	private Date startTime;

	/** 结束时间 **/
	private Date endTime;

	/**
	 * 执行状态 客服参数 A01.EXE_STATUS 0-运行中 1-成功 -1-停止 -2-失败
	 **/
	private String executeStatus;

	/** 启动方式 客服参数 A01.DISPATCH_WAY 0-手动启动 1-自动调度 **/
	private String dispatchWay;

	/** 数据日期规则 规则编号 **/
	private String dataDateRule;

	/** 父任务流编号**/
	private Long parentFlowId;

	public String getFlowCode() {
		return flowCode;
	}

	public void setFlowCode(String flowCode) {
		this.flowCode = flowCode;
	}

	public String getSystemCode() {
		return systemCode;
	}

	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}

	public Date getDataDate() {
		return dataDate;
	}

	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Null until setEndTime is called.
	 */
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Status codes are strings, so the failure code must be compared as the text "-2" with equals,
	 * not as the number -2.
	 */
	public String getExecuteStatus() {
		return executeStatus;
	}

	public void setExecuteStatus(String executeStatus) {
		this.executeStatus = executeStatus;
	}

	public String getDispatchWay() {
		return dispatchWay;
	}

	public void setDispatchWay(String dispatchWay) {
		this.dispatchWay = dispatchWay;
	}

	public String getCorpCode() {
		return corpCode;
	}

	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}

	public String getDataDateRule() {
		return dataDateRule;
	}

	public void setDataDateRule(String dataDateRule) {
		this.dataDateRule = dataDateRule;
	}

	public Long getFlowId() {
		return flowId;
	}

	public void setFlowId(Long flowId) {
		this.flowId = flowId;
	}

	/**
	 * Null when no parent has been set; because this is a Long, unboxing a null into a long throws
	 * NullPointerException.
	 */
	public Long getParentFlowId() {
		return parentFlowId;
	}

	public void setParentFlowId(Long parentFlowId) {
		this.parentFlowId = parentFlowId;
	}

}
