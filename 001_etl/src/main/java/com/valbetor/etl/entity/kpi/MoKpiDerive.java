/*
 * Holds one derived-KPI rule record: sysID and taskID, KPI, rule and rule-detail ids as
 * BigDecimal, an enable and disenable date pair, rule type, view and resolve texts, a remark, a
 * procedure name and two condition texts. The only behavior beyond accessors is XML output, with
 * toXml delegating to toXmlList and XmlUtil.
 */
package com.valbetor.etl.entity.kpi;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.jdom.Element;

public class MoKpiDerive implements XmlAble {

	private String sysID;
	private String taskID;
	/**
	 * The ids are BigDecimal, so use compareTo to test equality, because equals treats 2 and 2.00
	 * as different.
	 */
	private BigDecimal kpiID;
	private BigDecimal ruleID;
	private Date enableDate;
	private Date disenableDate;
	private String ruleType;
	private String ruleView;
	private String ruleResolve;
	/**
	 * Every field in this class is an object type, so any field left unset reads as null,
	 * including this third id.
	 */
	private BigDecimal ruleDetailID;
	private String remark;
	/**
	 * procName is plain text, and nothing here checks that it names anything.
	 */
	private String procName;
	private String ruleConditionView;
	/**
	 * ruleCondition and ruleConditionView are independent. Setting one does not fill the other.
	 */
	private String ruleCondition;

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

	public BigDecimal getRuleID() {
		return ruleID;
	}

	public void setRuleID(BigDecimal ruleID) {
		this.ruleID = ruleID;
	}

	public Date getEnableDate() {
		return enableDate;
	}

	public void setEnableDate(Date enableDate) {
		this.enableDate = enableDate;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public String getRuleView() {
		return ruleView;
	}

	public void setRuleView(String ruleView) {
		this.ruleView = ruleView;
	}

	public String getRuleResolve() {
		return ruleResolve;
	}

	public void setRuleResolve(String ruleResolve) {
		this.ruleResolve = ruleResolve;
	}

	public BigDecimal getRuleDetailID() {
		return ruleDetailID;
	}

	public void setRuleDetailID(BigDecimal ruleDetailID) {
		this.ruleDetailID = ruleDetailID;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getProcName() {
		return procName;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}

	public String getRuleConditionView() {
		return ruleConditionView;
	}

	public void setRuleConditionView(String ruleConditionView) {
		this.ruleConditionView = ruleConditionView;
	}

	public String getRuleCondition() {
		return ruleCondition;
	}

	public void setRuleCondition(String ruleCondition) {
		this.ruleCondition = ruleCondition;
	}

	@Override
	public Element toXmlList() throws BimisException {
		// The whole object goes to XmlUtil, and any failure surfaces as BimisException.
		return XmlUtil.toXmlList (this);
	}
	
	@Override
	public Element toXml() throws BimisException {
		// Identical to toXmlList, so the two never differ.
		return toXmlList();
	}

	/**
	 * The disenableDate accessors follow the XML methods but behave like the other accessors,
	 * storing and returning the same Date object.
	 */
	public Date getDisenableDate() {
		return disenableDate;
	}

	public void setDisenableDate(Date disenableDate) {
		this.disenableDate = disenableDate;
	}
	
	
}
