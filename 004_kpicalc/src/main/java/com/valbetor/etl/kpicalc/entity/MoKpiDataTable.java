/*
 * Holds a record made entirely of String properties, each stored as given and returned unchanged
 * through its getter and setter. The dataTable fields come in All, Add and Rec groups, each with
 * an F and an S variant, and the three real fields are separate slots beside them. No method links
 * one field to another, so nothing here chooses between the variants or fills the real fields;
 * code using this bean must set each one itself.
 */
package com.valbetor.etl.kpicalc.entity;

public class MoKpiDataTable {

	private String dataSrc;
	private String srcName;
	private String moType;
	private String dataTableAllF;
	private String dataTableAllS;
	private String dataTableAddF;
	private String dataTableAddS;
	
	private String dataTableRecF;
	private String dataTableRecS;
	
	/**
	 * The key fields hold plain strings that are never checked for content, so a null or empty key
	 * reaches callers unchanged.
	 */
	private String dateKey;
	private String orgPaKey;
	private String orgBizKey;
	private String userKey;
	private String areaNoKey;
	/**
	 * useFlag is stored as a string, and no set of allowed values is enforced here.
	 */
	private String useFlag;
	private String remark;
	
	/**
	 * realDataTable, realRuleResolve and realRuleCondition start null and are not derived from the
	 * dataTable fields or from any rule text, so reading them before something sets them yields
	 * null.
	 */
	private String realDataTable;
	private String realRuleResolve;
	private String realRuleCondition;

	public String getDataSrc() {
		return dataSrc;
	}
	public void setDataSrc(String dataSrc) {
		this.dataSrc = dataSrc;
	}
	public String getSrcName() {
		return srcName;
	}
	public void setSrcName(String srcName) {
		this.srcName = srcName;
	}
	public String getMoType() {
		return moType;
	}
	public void setMoType(String moType) {
		this.moType = moType;
	}
	public String getDataTableAllF() {
		return dataTableAllF;
	}
	public void setDataTableAllF(String dataTableAllF) {
		this.dataTableAllF = dataTableAllF;
	}
	public String getDataTableAllS() {
		return dataTableAllS;
	}
	public void setDataTableAllS(String dataTableAllS) {
		this.dataTableAllS = dataTableAllS;
	}
	public String getDataTableAddF() {
		return dataTableAddF;
	}
	public void setDataTableAddF(String dataTableAddF) {
		this.dataTableAddF = dataTableAddF;
	}
	public String getDataTableAddS() {
		return dataTableAddS;
	}
	public void setDataTableAddS(String dataTableAddS) {
		this.dataTableAddS = dataTableAddS;
	}
	public String getDataTableRecF() {
		return dataTableRecF;
	}
	public void setDataTableRecF(String dataTableRecF) {
		this.dataTableRecF = dataTableRecF;
	}
	public String getDataTableRecS() {
		return dataTableRecS;
	}
	public void setDataTableRecS(String dataTableRecS) {
		this.dataTableRecS = dataTableRecS;
	}
	public String getDateKey() {
		return dateKey;
	}
	public void setDateKey(String dateKey) {
		this.dateKey = dateKey;
	}
	
	public String getOrgPaKey() {
		return orgPaKey;
	}
	public void setOrgPaKey(String orgPaKey) {
		this.orgPaKey = orgPaKey;
	}
	public String getOrgBizKey() {
		return orgBizKey;
	}
	public void setOrgBizKey(String orgBizKey) {
		this.orgBizKey = orgBizKey;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public String getAreaNoKey() {
		return areaNoKey;
	}
	public void setAreaNoKey(String areaNoKey) {
		this.areaNoKey = areaNoKey;
	}
	public String getUseFlag() {
		return useFlag;
	}
	public void setUseFlag(String useFlag) {
		this.useFlag = useFlag;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRealDataTable() {
		return realDataTable;
	}
	public void setRealDataTable(String realDataTable) {
		this.realDataTable = realDataTable;
	}
	public String getRealRuleResolve() {
		return realRuleResolve;
	}
	public void setRealRuleResolve(String realRuleResolve) {
		this.realRuleResolve = realRuleResolve;
	}
	public String getRealRuleCondition() {
		return realRuleCondition;
	}
	public void setRealRuleCondition(String realRuleCondition) {
		this.realRuleCondition = realRuleCondition;
	}
	
}
