/*
 * Holds one KPI definition as a mutable bean with one private field per column of mo_kpi_info,
 * each read and written through a plain getter and setter with no checks or defaults. Callers fill
 * an instance field by field and can take a shallow copy with clone(). Strings are immutable, so a
 * copy shares state with its source only through the Timestamp in createTime.
 */
package com.valbetor.etl.kpi.entity;

import java.sql.Timestamp;

/**
 * Model class for table: mo_kpi_info
 * 指标信息
 */
public class MoKpiInfo implements Cloneable {

	/**
	 * Boxed, so it reads null until set; kpiCategoryId behaves the same way.
	 */
	private Long kpiId;
	private String sysId;
	private String taskId;
	private String areaNo;
	private String orgNo;
	private String operator;
	private String kpiCode;
	private String kpiName;
	private String kpiType;
	private String bizLine;
	private Integer kpiCategoryId;
	private String kpiUsed;
	private String mainKpiCode;
	private String mainKpiName;
	private String dataSrc;
	private String applyType;
	private String sumWay;
	private String negative;
	private String kpiAttribute;
	private String privateFlag;
	private String exchType;
	private String inputRole;
	private String status;
	/**
	 * Primitive int, so an instance whose setKpiLevel was never called reports 0, and a caller
	 * cannot tell an unset level from level 0.
	 */
	private int kpiLevel;
	/**
	 * A mutable java.sql.Timestamp taken in and handed out by reference, so changing the returned
	 * object changes this instance and every clone made from it.
	 */
	private Timestamp createTime;

	public Long getKpiId() {
		return kpiId;
	}

	public void setKpiId(Long kpiId) {
		this.kpiId = kpiId;
	}

	public String getSysId() {
		return sysId;
	}

	public void setSysId(String sysId) {
		this.sysId = sysId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getKpiCode() {
		return kpiCode;
	}

	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}

	public String getKpiName() {
		return kpiName;
	}

	public void setKpiName(String kpiName) {
		this.kpiName = kpiName;
	}

	public String getKpiType() {
		return kpiType;
	}

	public void setKpiType(String kpiType) {
		this.kpiType = kpiType;
	}

	public String getBizLine() {
		return bizLine;
	}

	public void setBizLine(String bizLine) {
		this.bizLine = bizLine;
	}

	public Integer getKpiCategoryId() {
		return kpiCategoryId;
	}

	public void setKpiCategoryId(Integer kpiCategoryId) {
		this.kpiCategoryId = kpiCategoryId;
	}

	public String getKpiUsed() {
		return kpiUsed;
	}

	public void setKpiUsed(String kpiUsed) {
		this.kpiUsed = kpiUsed;
	}

	public String getMainKpiCode() {
		return mainKpiCode;
	}

	public void setMainKpiCode(String mainKpiCode) {
		this.mainKpiCode = mainKpiCode;
	}

	public String getMainKpiName() {
		return mainKpiName;
	}

	public void setMainKpiName(String mainKpiName) {
		this.mainKpiName = mainKpiName;
	}

	public String getDataSrc() {
		return dataSrc;
	}

	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getSumWay() {
		return sumWay;
	}

	public void setSumWay(String sumWay) {
		this.sumWay = sumWay;
	}

	public String getNegative() {
		return negative;
	}

	public void setNegative(String negative) {
		this.negative = negative;
	}

	public String getKpiAttribute() {
		return kpiAttribute;
	}

	public void setKpiAttribute(String kpiAttribute) {
		this.kpiAttribute = kpiAttribute;
	}

	public String getPrivateFlag() {
		return privateFlag;
	}

	public void setPrivateFlag(String privateFlag) {
		this.privateFlag = privateFlag;
	}

	public String getExchType() {
		return exchType;
	}

	public void setExchType(String exchType) {
		this.exchType = exchType;
	}

	public String getInputRole() {
		return inputRole;
	}

	public void setInputRole(String inputRole) {
		this.inputRole = inputRole;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getKpiLevel() {
		return kpiLevel;
	}

	public void setKpiLevel(int kpiLevel) {
		this.kpiLevel = kpiLevel;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	/**
	 * Narrows the return type to MoKpiInfo so callers need no cast; the copy is independent in
	 * every field except createTime.
	 */
	@Override
	public MoKpiInfo clone() {
		try {
			// Object.clone copies each field value without running a constructor, so reference
			// fields point to the same objects as in the source.
			return (MoKpiInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable and extends Object, so this branch cannot be reached;
			// wrapping the checked exception keeps clone() free of a throws clause.
			throw new IllegalStateException(e);
		}
	}
}
