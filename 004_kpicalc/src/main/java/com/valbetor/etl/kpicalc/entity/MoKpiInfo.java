/*
 * Holds one record of mostly String properties plus two Long ids and an Integer level, exposed
 * through getters and setters that store and return values unchanged. The only thing beyond plain
 * storage is the pair of setKpiLevel overloads, one taking Integer and one taking int, which both
 * write the same boxed field. No defaults are set and no field is derived from another, so
 * mainKpiCode and mainKpiName, for instance, are not filled from kpiCode or kpiName.
 */
package com.valbetor.etl.kpicalc.entity;

public class MoKpiInfo {
	
	private String sysId;
	private String taskId;
	
	/**
	 * kpiId and kpiCategoryId are boxed Long values that start null, so comparisons should use
	 * equals rather than ==, which only matches reliably inside the small cached range.
	 */
	private Long kpiId;	
	private String areaNo;
	private String kpiCode;
	private String kpiName;
	private String kpiType;
	private String bizLine;
	private Long kpiCategoryId;
	private String kpiUsed;
	private String dataSrc; 
	private String applyType;
	/**
	 * kpiLevel is a boxed Integer, so it can stay null; unboxing the result of getKpiLevel() into
	 * an int throws NullPointerException when no level was set.
	 */
	private Integer kpiLevel;
	private String period;
	private String sumRange;
	private String sumOrg;
	private String sumWay;
	private String targetFlag;
	private String negative;
	private String kpiAttribute;
	private String kpiAttributeSeq;
	private String privateFlag;
	private String orgNo;
	private String status;
	/**
	 * status and delFlag are independent strings; setting one never updates the other.
	 */
	private String delFlag;
	private String exchType;
	/**
	 * isByPostdate is a String despite its is prefix, so its accessors are getIsByPostdate and
	 * setIsByPostdate rather than a boolean isX getter, and any flag value is compared as text.
	 */
	private String isByPostdate;
	private String periodCalcType;
	
	private String inputRole;
	
	private String mainKpiCode;
	private String mainKpiName;
	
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
	public Long getKpiId() {
		return kpiId;
	}
	public void setKpiId(Long kpiId) {
		this.kpiId = kpiId;
	}
	public Long getKpiCategoryId() {
		return kpiCategoryId;
	}
	public void setKpiCategoryId(Long kpiCategoryId) {
		this.kpiCategoryId = kpiCategoryId;
	}
	/**
	 * This overload takes Integer: setKpiLevel(null) compiles only against it and clears the
	 * level, while setKpiLevel(3) with an int literal picks the int overload, because an exact
	 * primitive match is chosen before boxing.
	 */
	public void setKpiLevel(Integer kpiLevel) {
		this.kpiLevel = kpiLevel;
	}
	public String getAreaNo() {
		return areaNo;
	}
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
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
	public String getKpiUsed() {
		return kpiUsed;
	}
	public void setKpiUsed(String kpiUsed) {
		this.kpiUsed = kpiUsed;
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
	public Integer getKpiLevel() {
		return kpiLevel;
	}
	/**
	 * Takes a primitive and autoboxes it into the Integer field, so values set through this path
	 * are never null; setKpiLevel(2) stores Integer 2 and getKpiLevel() then returns it.
	 */
	public void setKpiLevel(int kpiLevel) {
		this.kpiLevel = kpiLevel;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public String getSumRange() {
		return sumRange;
	}
	public void setSumRange(String sumRange) {
		this.sumRange = sumRange;
	}
	public String getSumOrg() {
		return sumOrg;
	}
	public void setSumOrg(String sumOrg) {
		this.sumOrg = sumOrg;
	}
	public String getTargetFlag() {
		return targetFlag;
	}
	public void setTargetFlag(String targetFlag) {
		this.targetFlag = targetFlag;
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
	public String getKpiAttributeSeq() {
		return kpiAttributeSeq;
	}
	public void setKpiAttributeSeq(String kpiAttributeSeq) {
		this.kpiAttributeSeq = kpiAttributeSeq;
	}
	public String getPrivateFlag() {
		return privateFlag;
	}
	public void setPrivateFlag(String privateFlag) {
		this.privateFlag = privateFlag;
	}
	public String getOrgNo() {
		return orgNo;
	}
	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDelFlag() {
		return delFlag;
	}
	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}
	public String getExchType() {
		return exchType;
	}
	public void setExchType(String exchType) {
		this.exchType = exchType;
	}
	public String getIsByPostdate() {
		return isByPostdate;
	}
	public void setIsByPostdate(String isByPostdate) {
		this.isByPostdate = isByPostdate;
	}
	public String getPeriodCalcType() {
		return periodCalcType;
	}
	public void setPeriodCalcType(String periodCalcType) {
		this.periodCalcType = periodCalcType;
	}
	public String getInputRole() {
		return inputRole;
	}
	public void setInputRole(String inputRole) {
		this.inputRole = inputRole;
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
	public String getSumWay() {
		return sumWay;
	}
	public void setSumWay(String sumWay) {
		this.sumWay = sumWay;
	}
	
}
