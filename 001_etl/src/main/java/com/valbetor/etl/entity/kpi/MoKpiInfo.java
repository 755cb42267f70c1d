/*
 * Deprecated holder for one KPI definition record. It covers ids, area and organisation, code and
 * name, type, business line, category, usage, data source, apply type, level, period and summary
 * settings, several flags, audit fields, and the main KPI code and name. Beyond accessors, its
 * only behavior is XML output: toXml delegates to toXmlList, which passes the object to XmlUtil.
 */
package com.valbetor.etl.entity.kpi;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.jdom.Element;

/**
 * The annotation only makes the compiler warn where the class is referenced. The class still
 * compiles and runs unchanged.
 */
@Deprecated
public class MoKpiInfo implements XmlAble {

	private String sysID;
	private String taskID;
	/**
	 * kpiID and kpiCategoryID are BigDecimal, so equality checks need compareTo rather than
	 * equals, since 5 and 5.0 are unequal under equals.
	 */
	private BigDecimal kpiID;
	private String areaNo;
	private String kpiCode;
	private String kpiName;
	private String kpiType;
	private String bizLine;
	private BigDecimal kpiCategoryID;
	private String kpiUsed;
	private String dataSrc;
	private String applyType;
	/**
	 * kpiLevel is the only primitive field, so it reads 0 when unset while every other field reads
	 * null.
	 */
	private int kpiLevel;
	private String period;
	private String sumRange;
	private String sumOrg;
	private String sumWay;
	/**
	 * targetFlag, negative, privateFlag, status and delFlag are Strings rather than booleans, so
	 * any text, including null, is accepted.
	 */
	private String targetFlag;
	private String negative;
	private String kpiAttribute;
	/**
	 * kpiAttributeSeq is held as text. Any ordering on it as a String is lexical, which puts "10"
	 * before "9".
	 */
	private String kpiAttributeSeq;
	private String privateFlag;
	private String orgNo;
	/**
	 * editTime is a Timestamp but createTime is a String, so the two cannot be compared directly
	 * and createTime keeps whatever text format the caller supplies.
	 */
	private Timestamp editTime;
	/**
	 * editor and operator are separate fields, and setting one leaves the other as it was.
	 */
	private String editor;
	private String operator;
	/**
	 * createTime is not set by any code here. It stays null until a caller sets it.
	 */
	private String createTime;
	private String status;
	private String delFlag;
	private String exchType;//币种汇总类型
	private String isByPostdate;//是否按入账日期
	private String periodCalcType;//频率计算类型
	private String inputRole; //考核录入角色
	/**
	 * The main KPI code and name are set independently, and no check ties the name to the code.
	 */
	private String mainKpiCode;//主指标代码
	private String mainKpiName;//主指标名称
	
	
	public String getSysID() {
		return sysID;
	}
	public void setSysID(String sysID) {
		this.sysID = sysID;
	}
	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	public BigDecimal getKpiID() {
		return kpiID;
	}
	public void setKpiID(BigDecimal kpiID) {
		this.kpiID = kpiID;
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
	public BigDecimal getKpiCategoryID() {
		return kpiCategoryID;
	}
	public void setKpiCategoryID(BigDecimal kpiCategoryID) {
		this.kpiCategoryID = kpiCategoryID;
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
	public int getKpiLevel() {
		return kpiLevel;
	}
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

	/**
	 * status and delFlag are separate Strings, so a record can carry any combination of the two.
	 */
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

	/**
	 * The accessors for the fields commented at their declarations are plain get and set pairs
	 * with no defaulting.
	 */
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
	/**
	 * The sumWay accessors sit apart from the other summary fields but store and return the value
	 * the same way.
	 */
	public String getSumWay() {
		return sumWay;
	}
	public void setSumWay(String sumWay) {
		this.sumWay = sumWay;
	}
	@Override
	public Element toXmlList() throws BimisException {
		// The whole object is handed to XmlUtil, and failures come back as BimisException.
		return XmlUtil.toXmlList (this);
	}
	
	@Override
	public Element toXml() throws BimisException {
		// Returns exactly what toXmlList produces.
		return toXmlList();
	}
	/**
	 * editTime is returned as the stored Timestamp without copying, so changing the returned
	 * object changes this record.
	 */
	public Timestamp getEditTime() {
		return editTime;
	}
	public void setEditTime(Timestamp editTime) {
		this.editTime = editTime;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getEditor() {
		return editor;
	}
	public void setEditor(String editor) {
		this.editor = editor;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
}
