/*
 * Carries one row of an imported KPI spreadsheet through parsing and checking. The spreadsheet
 * columns go into the first group of fields, the check outcome into successFlag and errorMsg, and
 * the values to be saved into the last group. Every field is a String with a plain getter and
 * setter, so nothing is converted or validated here, and a field left unset reads as null.
 */
package com.valbetor.etl.entity;

/**
 * MoKpi导入解析用中间对象
 */
public class MoKpiInputMid {
	// excel表格属性
	private String sysId;			//临时表-主键
	private String taskId;			//临时表的外键-属于哪次导入
	/**
	 * Cell values that hold codes or ids are still kept as raw text, so a malformed value is
	 * stored as read and any conversion falls to the caller.
	 */
	private String areaNo;
	private String orgNo;
	private String managerNo;
	private String kpiType;
	private String bizLine;
	private String kpiCategoryId;		//kpi分类
	private String kpiUsed;				//kpi数据用途小类
	private String kpiName;
	/**
	 * Three apply-type fields are kept side by side. Nothing here derives applyType from
	 * applyTypeOrg or applyTypeManager, so each must be set on its own.
	 */
	private String applyTypeOrg;
	private String applyTypeManager;
	private String applyType;			//考核适用员工
	private String isminu;
	private String remark;
	private String rolecode;
	private String mainKpiCode;		//主指标代码
	private String mainKpiName;		//主指标名称
	
	// 公共效验结果属性
	private String successFlag;			//校验结果标识
	private String errorMsg;			//失败的错误信息
	
	// 保存值
	private String privateFlag;
	/**
	 * This kpiCode is separate from mainKpiCode, and setting one leaves the other unchanged.
	 */
	private String kpiCode;
	/**
	 * The value is held as a String, so numeric parsing and range checks are left to whoever reads
	 * it.
	 */
	private String kpiValue;
	private String allFlag;
	
	public String getKpiValue() {
		return kpiValue;
	}
	public void setKpiValue(String kpiValue) {
		this.kpiValue = kpiValue;
	}
	public String getAllFlag() {
		return allFlag;
	}
	public void setAllFlag(String allFlag) {
		this.allFlag = allFlag;
	}
	public String getPrivateFlag() {
		return privateFlag;
	}
	public void setPrivateFlag(String privateFlag) {
		this.privateFlag = privateFlag;
	}
	public String getKpiCode() {
		return kpiCode;
	}
	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}
	/**
	 * successFlag and errorMsg stay null until a check sets them, so a row read before checking
	 * reports neither success nor failure.
	 */
	public String getSuccessFlag() {
		return successFlag;
	}
	public void setSuccessFlag(String successFlag) {
		this.successFlag = successFlag;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	/**
	 * The accessors spell the property rolecode with a lowercase c. Any code that maps properties
	 * by name must use that exact spelling.
	 */
	public String getRolecode() {
		return rolecode;
	}
	public void setRolecode(String rolecode) {
		this.rolecode = rolecode;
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
	public String getManagerNo() {
		return managerNo;
	}
	public void setManagerNo(String managerNo) {
		this.managerNo = managerNo;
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
	public String getKpiCategoryId() {
		return kpiCategoryId;
	}
	public void setKpiCategoryId(String kpiCategoryId) {
		this.kpiCategoryId = kpiCategoryId;
	}
	public String getKpiUsed() {
		return kpiUsed;
	}
	public void setKpiUsed(String kpiUsed) {
		this.kpiUsed = kpiUsed;
	}
	public String getKpiName() {
		return kpiName;
	}
	public void setKpiName(String kpiName) {
		this.kpiName = kpiName;
	}
	public String getApplyTypeOrg() {
		return applyTypeOrg;
	}
	public void setApplyTypeOrg(String applyTypeOrg) {
		this.applyTypeOrg = applyTypeOrg;
	}
	public String getApplyTypeManager() {
		return applyTypeManager;
	}
	public void setApplyTypeManager(String applyTypeManager) {
		this.applyTypeManager = applyTypeManager;
	}
	public String getApplyType() {
		return applyType;
	}
	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}
	/**
	 * The bean property name is isminu as written, because the getter is getIsminu and returns a
	 * String rather than a boolean.
	 */
	public String getIsminu() {
		return isminu;
	}
	public void setIsminu(String isminu) {
		this.isminu = isminu;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * mainKpiCode and mainKpiName are set independently, and nothing here checks that the name
	 * belongs to the code.
	 */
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
}
