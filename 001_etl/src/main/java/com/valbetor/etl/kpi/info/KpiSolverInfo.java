package com.valbetor.etl.kpi.info;

import java.util.Date;

/**
 * clone() makes a shallow copy, so the copy shares the same dt Date object with the original while
 * the other fields are immutable Strings or an int.
 */
public class KpiSolverInfo implements Cloneable{
	/**
	 * 日期
	 */
	private Date dt;
	/**
	 * 辖地编号
	 */
	private String areaNo;
	/**
	 * 类型
	 */
	private String paType;
	/**
	 * 0:客户层 代表指标值
	 * 1:输入层 代表指标推算结果值
	 */
	private String flag;
	/**
	 * 数据源
	 */ 
	private String dataTable;
	/**
	 * 执行的脚本
	 */
	private String execScript;
	/**
	 * 执行的信息
	 */
	private String execInfo;
	
	/**
	 * 指标代码
	 */
	private String kpiCode;
	/**
	 * 级别
	 */
	private int kpiLevel;
	/**
	 * 指标属性
	 */
	private String kpiType;
	/**
	 * 汇总方法
	 */
	private String sumWay;
	/**
	 * 数据来源
	 */
	private String dataSrc;
	/**
	 * 数据范围
	 */
	private String sumRange;
	/**
	 *时期
	 */
	private String period;
	/**
	 * 汇率处理代码
	 */
	private String exchType;
	/**
	 * 数咱记录类型
	 */
	private String currencyColumn;
	/**
	 * 计算类型
	 */
	private String periodCalcTYpe;
	/**
	 * 负向
	 */
	private String negative;
	/**
	 * 逻辑关系表达式
	 */
	private String ruleResolve;
	
	/**
	 * 指标属性
	 */
	private String kpiAttribute;
	/**
	 * 规则条件表达式
	 */
	private String ruleCondition;
	/**
	 * 规则类型
	 */
	private String ruleType;
	/**
	 * 调用存储过程名称
	 */
	private String procName;
	
	/**
	 * 应用类型
	 */
	private String applyType;
	
	
	/**
	 * @return the kpiCode
	 */
	public String getKpiCode() {
		return kpiCode;
	}
	/**
	 * @param kpiCode the kpiCode to set
	 */
	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}
	/**
	 * @return the kpiLevel
	 */
	public int getKpiLevel() {
		// kpiLevel is a primitive int, so an unset level reads as 0, never null.
		return kpiLevel;
	}
	/**
	 * @param kpiLevel the kpiLevel to set
	 */
	public void setKpiLevel(int kpiLevel) {
		this.kpiLevel = kpiLevel;
	}
	/**
	 * @return the kpiType
	 */
	public String getKpiType() {
		return kpiType;
	}
	/**
	 * @param kpiType the kpiType to set
	 */
	public void setKpiType(String kpiType) {
		this.kpiType = kpiType;
	}
	/**
	 * @return the sumWay
	 */
	public String getSumWay() {
		return sumWay;
	}
	/**
	 * @param sumWay the sumWay to set
	 */
	public void setSumWay(String sumWay) {
		this.sumWay = sumWay;
	}
	/**
	 * @return the dataSrc
	 */
	public String getDataSrc() {
		return dataSrc;
	}
	/**
	 * @param dataSrc the dataSrc to set
	 */
	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}
	/**
	 * @return the sumRange
	 */
	public String getSumRange() {
		return sumRange;
	}
	/**
	 * @param sumRange the sumRange to set
	 */
	public void setSumRange(String sumRange) {
		this.sumRange = sumRange;
	}
	/**
	 * @return the period
	 */
	public String getPeriod() {
		return period;
	}
	/**
	 * @param period the period to set
	 */
	public void setPeriod(String period) {
		this.period = period;
	}
	/**
	 * @return the exchType
	 */
	public String getExchType() {
		return exchType;
	}
	/**
	 * @param exchType the exchType to set
	 */
	public void setExchType(String exchType) {
		this.exchType = exchType;
	}
	/**
	 * @return the currencyColumn
	 */
	public String getCurrencyColumn() {
		return currencyColumn;
	}
	/**
	 * @param currencyColumn the currencyColumn to set
	 */
	public void setCurrencyColumn(String currencyColumn) {
		this.currencyColumn = currencyColumn;
	}
	/**
	 * @return the periodCalcTYpe
	 */
	public String getPeriodCalcTYpe() {
		return periodCalcTYpe;
	}
	/**
	 * @param periodCalcTYpe the periodCalcTYpe to set
	 */
	public void setPeriodCalcTYpe(String periodCalcTYpe) {
		this.periodCalcTYpe = periodCalcTYpe;
	}
	/**
	 * @return the negative
	 */
	public String getNegative() {
		return negative;
	}
	/**
	 * @param negative the negative to set
	 */
	public void setNegative(String negative) {
		this.negative = negative;
	}
	/**
	 * @return the ruleResolve
	 */
	public String getRuleResolve() {
		return ruleResolve;
	}
	/**
	 * @param ruleResolve the ruleResolve to set
	 */
	public void setRuleResolve(String ruleResolve) {
		this.ruleResolve = ruleResolve;
	}
	public String getKpiAttribute() {
		return kpiAttribute;
	}
	public void setKpiAttribute(String kpiAttribute) {
		this.kpiAttribute = kpiAttribute;
	}
	public String getRuleCondition() {
		return ruleCondition;
	}
	public void setRuleCondition(String ruleCondition) {
		this.ruleCondition = ruleCondition;
	}
	public String getRuleType() {
		return ruleType;
	}
	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
	public String getProcName() {
		return procName;
	}
	public void setProcName(String procName) {
		this.procName = procName;
	}
	public String getApplyType() {
		return applyType;
	}
	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}
	/**
	 * @return the dt
	 */
	public Date getDt() {
		// dt is returned without a copy, and a clone shares this same Date instance with the
		// original.
		return dt;
	}
	/**
	 * @param dt the dt to set
	 */
	public void setDt(Date dt) {
		this.dt = dt;
	}
	/**
	 * @return the areaNo
	 */
	public String getAreaNo() {
		return areaNo;
	}
	/**
	 * @param areaNo the areaNo to set
	 */
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}
	/**
	 * @return the paType
	 */
	public String getPaType() {
		return paType;
	}
	/**
	 * @param paType the paType to set
	 */
	public void setPaType(String paType) {
		this.paType = paType;
	}
	/**
	 * @return the flag
	 */
	public String getFlag() {
		return flag;
	}
	/**
	 * @param flag the flag to set
	 */
	public void setFlag(String flag) {
		// Per the field comment, "0" marks the customer layer, holding KPI values, and "1" marks
		// the input layer, holding derived results; this setter does not check the value.
		this.flag = flag;
	}
	/**
	 * @return the dataTable
	 */
	public String getDataTable() {
		return dataTable;
	}
	/**
	 * @param dataTable the dataTable to set
	 */
	public void setDataTable(String dataTable) {
		this.dataTable = dataTable;
	}
	/**
	 * @return the execScript
	 */
	public String getExecScript() {
		return execScript;
	}
	/**
	 * @param execScript the execScript to set
	 */
	public void setExecScript(String execScript) {
		this.execScript = execScript;
	}
	/**
	 * @return the execInfo
	 */
	public String getExecInfo() {
		return execInfo;
	}
	/**
	 * @param execInfo the execInfo to set
	 */
	public void setExecInfo(String execInfo) {
		this.execInfo = execInfo;
	}

	/***
	 * 复制对象
	 */
	@Override
	public Object clone() {
		   // The copy is produced by Object.clone(), so all fields are copied shallowly.
		   Object o = null;
	        try {
	            o = (KpiSolverInfo)super.clone();
	        } catch(CloneNotSupportedException e) {
	            // CloneNotSupportedException cannot be thrown here because the class implements
	            // Cloneable; if it ever were, the trace would be printed and null returned.
	            e.printStackTrace();
	        }
	        return o;
	}
}
