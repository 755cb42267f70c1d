/*
 * Holds one KPI rule record: sysID and taskID, KPI and rule ids as BigDecimal, an enable and
 * disenable date pair, rule type, view and resolve texts, three condition texts, a remark, a
 * currency column and a sort number. Beyond accessors, its only behavior is XML output, where
 * toXml delegates to toXmlList, which hands the object to XmlUtil.
 */
package com.valbetor.etl.entity.kpi;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.jdom.Element;

public class MoKpiBase implements XmlAble {

	private String sysID;
	private String taskID;
	/**
	 * The ids are BigDecimal, so compare them with compareTo. equals treats 1 and 1.0 as different
	 * values.
	 */
	private BigDecimal kpiID;
	private BigDecimal ruleID;
	/**
	 * The dates are stored and returned as the same object without copying, and a null date is
	 * kept as null.
	 */
	private Date enableDate;
	private Date disenableDate;
	private String ruleType;
	private String ruleView;
	private String ruleResolve;
	/**
	 * The three condition fields are held separately. Nothing here derives one from another, so
	 * each must be set on its own.
	 */
	private String ruleConditionView;
	private String ruleCondition;
	private String ruleConditionU;
	private String remark;
	private String currencyColumn;
	/**
	 * ruleSortNo is an int, so a record that never had it set reads 0.
	 */
	private int ruleSortNo;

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

	public String getRuleConditionU() {
		return ruleConditionU;
	}

	public void setRuleConditionU(String ruleConditionU) {
		this.ruleConditionU = ruleConditionU;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRuleSortNo() {
		return ruleSortNo;
	}

	public void setRuleSortNo(int ruleSortNo) {
		this.ruleSortNo = ruleSortNo;
	}

	@Override
	public Element toXmlList() throws BimisException {
		// This is the same XmlUtil conversion used by the script record. Failures come back as
		// BimisException.
		return XmlUtil.toXmlList (this);
	}
	
	@Override
	public Element toXml() throws BimisException {
		// Returns exactly what toXmlList builds.
		return toXmlList();
	}

	/**
	 * The disenableDate and currencyColumn accessors sit after the XML methods but are ordinary
	 * bean properties like the rest.
	 */
	public Date getDisenableDate() {
		return disenableDate;
	}

	public void setDisenableDate(Date disenableDate) {
		this.disenableDate = disenableDate;
	}

	public String getCurrencyColumn() {
		return currencyColumn;
	}

	public void setCurrencyColumn(String currencyColumn) {
		this.currencyColumn = currencyColumn;
	}
	
}
