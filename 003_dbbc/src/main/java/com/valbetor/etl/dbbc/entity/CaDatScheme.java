/*
 * Holds one clean-or-backup scheme as plain string fields, each with a getter and setter and no
 * logic or checks. Dates, flags and codes are all kept as text exactly as set, and every field is
 * null until its setter runs. DealOracle reads the condition expression from it when it builds
 * DELETE filters and incremental backup WHERE clauses.
 */
package com.valbetor.etl.dbbc.entity;

public class CaDatScheme {
	/** 策略代码 **/
	private String schemeCode;
	/** 策略名称 **/
	private String schemeName;
	/** 策略类型 **/
	private String schemeType;
	/** 策略方式 **/
	private String schemeStrategy;
	/** 执行频率 **/
	private String execFrequency;
	/** 执行方式 **/
	private String execStrategy;
	/** 条件表达式 **/
	private String execCondition;
	/** 备份路径 **/
	private String backupPath;
	/** 定制程序 **/
	private String customProgram;
	/** 应用系统 **/
	private String includeSchema;
	/** 开始日期 **/
	private String beginDate;
	/** 截至日期 **/
	private String endDate;
	/** 先进行备份 **/
	private String backupFirst;
	/** 被引用策略 **/
	private String schemeRef;
	public String getSchemeCode() {
		return schemeCode;
	}
	public void setSchemeCode(String schemeCode) {
		this.schemeCode = schemeCode;
	}
	public String getSchemeName() {
		return schemeName;
	}
	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}
	public String getSchemeType() {
		return schemeType;
	}
	public void setSchemeType(String schemeType) {
		this.schemeType = schemeType;
	}
	public String getSchemeStrategy() {
		return schemeStrategy;
	}
	public void setSchemeStrategy(String schemeStrategy) {
		this.schemeStrategy = schemeStrategy;
	}
	public String getExecFrequency() {
		return execFrequency;
	}
	public void setExecFrequency(String execFrequency) {
		this.execFrequency = execFrequency;
	}
	public String getExecStrategy() {
		return execStrategy;
	}
	public void setExecStrategy(String execStrategy) {
		this.execStrategy = execStrategy;
	}
	/**
	 * The text may hold date placeholders; DealOracle runs it through DateParamConverter before
	 * appending it after WHERE, and in clearCondition a null or empty value means every row is
	 * deleted.
	 */
	public String getExecCondition() {
		return execCondition;
	}
	public void setExecCondition(String execCondition) {
		this.execCondition = execCondition;
	}
	public String getBackupPath() {
		return backupPath;
	}
	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}
	public String getCustomProgram() {
		return customProgram;
	}
	public void setCustomProgram(String customProgram) {
		this.customProgram = customProgram;
	}
	public String getIncludeSchema() {
		return includeSchema;
	}
	public void setIncludeSchema(String includeSchema) {
		this.includeSchema = includeSchema;
	}
	/**
	 * beginDate and endDate stay raw strings; nothing here parses them or checks their order.
	 */
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getBackupFirst() {
		return backupFirst;
	}
	public void setBackupFirst(String backupFirst) {
		this.backupFirst = backupFirst;
	}
	public String getSchemeRef() {
		return schemeRef;
	}
	public void setSchemeRef(String schemeRef) {
		this.schemeRef = schemeRef;
	}



	
}
