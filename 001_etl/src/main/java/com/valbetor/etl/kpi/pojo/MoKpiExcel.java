/*
 * Holds one KPI reference used during spreadsheet conversion: code, name, sum item, expand item,
 * sum way, attribute and type. Three constructors fill different subsets of these, leaving the
 * rest null until set; none of them sets kpiType. clone gives a field-by-field copy, and since
 * every field is a String, the copy can be changed through its setters without affecting the
 * original.
 */
package com.valbetor.etl.kpi.pojo;

public class MoKpiExcel implements Cloneable{
	
	// 引用指标代码
	private String kpiCode;
	//业务名称
	private String kpiName;

	/** sumItem默认属性 **/
	private String sumItem;
	private String expandItem;
	
	/** 统计方式 **/
	private String sumWay;
	
	/** 指标类型**/
	private String kpiAttr;
	
	/**
	 * No constructor sets this field, so it stays null until setKpiType is called.
	 */
	private String kpiType;

	public MoKpiExcel(String sumItem, String expandItem, String sumWay) {
		this.sumItem = sumItem;
		this.expandItem = expandItem;
		this.sumWay = sumWay;
	}
	
	/**
	 * Leaves sumWay, kpiCode, kpiName and kpiAttr null.
	 */
	public MoKpiExcel(String sumItem, String expandItem) {
		this.sumItem = sumItem;
		this.expandItem = expandItem;
	}

	public MoKpiExcel(String kpiCode, String kpiName, String sumItem, String expandItem, String sumWay, String kpiAttr) {
		super();
		this.kpiCode = kpiCode;
		this.kpiName = kpiName;
		this.sumItem = sumItem;
		this.expandItem = expandItem;
		this.sumWay = sumWay;
		this.kpiAttr = kpiAttr;
	}

	public String getSumItem() {
		return sumItem;
	}

	public void setSumItem(String sumItem) {
		this.sumItem = sumItem;
	}

	public String getExpandItem() {
		return expandItem;
	}

	public void setExpandItem(String expandItem) {
		this.expandItem = expandItem;
	}

	public String getSumWay() {
		return sumWay;
	}

	public void setSumWay(String sumWay) {
		this.sumWay = sumWay;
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

	public String getKpiAttr() {
		return kpiAttr;
	}

	public void setKpiAttr(String kpiAttr) {
		this.kpiAttr = kpiAttr;
	}
	
	/**
	 * Uses Object.clone for a shallow copy; because the class implements Cloneable the catch is
	 * not reached in practice, but if it were, the method would print the trace and return null.
	 */
	@Override
	public MoKpiExcel clone() {
		MoKpiExcel o = null;  
		try {  
			o = (MoKpiExcel) super.clone();  
        } catch (CloneNotSupportedException e) {  
            e.printStackTrace();  
        }  
		return o;  
    } 

}
