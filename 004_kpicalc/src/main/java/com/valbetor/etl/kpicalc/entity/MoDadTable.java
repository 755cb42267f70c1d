/*
 * Carries a set of String properties for one record, each stored in a private field and exposed
 * only through a matching getter and setter pair. No constructor is declared, so the implicit
 * no-argument one leaves every property null until a setter runs, which suits code that creates
 * the bean first and fills it property by property. The class does no parsing, trimming or
 * validation: whatever string a setter receives, including null or empty, is what the getter later
 * returns. Instances are mutable and unsynchronized, so one shared across threads needs outside
 * coordination.
 */
package com.valbetor.etl.kpicalc.entity;

public class MoDadTable {
	

	/**
	 * No field has an initializer, so each stays null until its setter is called and every getter
	 * can return null.
	 */
	private String metadataTable;
    private String tableName;
    private String tableType;
    private String acctType;
    private String acctLevel;
    private String partitionFlag;
    private String mainColumn;
    private String subColumn;
    private String partitionInit;
    private String areaFlag;
    private String tableTbs;
    private String idxTbs;
    private String status;
    private String shortname;
    /**
     * The property is spelled dataBase, so its accessors are getDataBase and setDataBase, and any
     * mapping by property name must use that spelling.
     */
    private String dataBase;
    /**
     * mainPartiType and subPartiType are independent fields; setting one never changes the other
     * or partitionFlag.
     */
    private String mainPartiType;
    private String subPartiType;
	public String getMetadataTable() {
		return metadataTable;
	}
	public void setMetadataTable(String metadataTable) {
		this.metadataTable = metadataTable;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getTableType() {
		return tableType;
	}
	public void setTableType(String tableType) {
		this.tableType = tableType;
	}
	public String getAcctType() {
		return acctType;
	}
	public void setAcctType(String acctType) {
		this.acctType = acctType;
	}
	public String getAcctLevel() {
		return acctLevel;
	}
	public void setAcctLevel(String acctLevel) {
		this.acctLevel = acctLevel;
	}
	public String getPartitionFlag() {
		return partitionFlag;
	}
	public void setPartitionFlag(String partitionFlag) {
		this.partitionFlag = partitionFlag;
	}
	public String getMainColumn() {
		return mainColumn;
	}
	public void setMainColumn(String mainColumn) {
		this.mainColumn = mainColumn;
	}
	public String getSubColumn() {
		return subColumn;
	}
	public void setSubColumn(String subColumn) {
		this.subColumn = subColumn;
	}
	public String getPartitionInit() {
		return partitionInit;
	}
	public void setPartitionInit(String partitionInit) {
		this.partitionInit = partitionInit;
	}
	public String getAreaFlag() {
		return areaFlag;
	}
	public void setAreaFlag(String areaFlag) {
		this.areaFlag = areaFlag;
	}
	public String getTableTbs() {
		return tableTbs;
	}
	public void setTableTbs(String tableTbs) {
		this.tableTbs = tableTbs;
	}
	public String getIdxTbs() {
		return idxTbs;
	}
	public void setIdxTbs(String idxTbs) {
		this.idxTbs = idxTbs;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getShortname() {
		return shortname;
	}
	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
	public String getDataBase() {
		return dataBase;
	}
	public void setDataBase(String dataBase) {
		this.dataBase = dataBase;
	}
	public String getMainPartiType() {
		return mainPartiType;
	}
	public void setMainPartiType(String mainPartiType) {
		this.mainPartiType = mainPartiType;
	}
	public String getSubPartiType() {
		return subPartiType;
	}
	public void setSubPartiType(String subPartiType) {
		this.subPartiType = subPartiType;
	}

    
    
    
}
