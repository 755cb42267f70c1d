package com.valbetor.etl.kpicalc.bean;

import com.valbetor.etl.common.util.DatetimeUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 指标数据视图对象
 * 
 */
public class KpiDataVo {
	/**
	 * 数据日期
	 */
	private Date dataDate;
	/**
	 * 机构号
	 */
	private String orgNo;
	/**
	 * 理财经理号
	 */
	private String managerNo;
	/**
	 * 指标代码
	 */
	private String kpiCode;
	/**
	 * 地区代码
	 */
	private String areaNo;
	/**
	 * 汇率代码
	 */
	private String exchType;
	/**
	 * 虚拟指标标志
	 */
	private String virtualFlag;
	/**
	 * MBO指标值
	 */
	private BigDecimal mboValue;
	/**
	 * 人民币指标值
	 */
	private BigDecimal kpiValue;
	/**
	 * 美元指标值
	 */
	private BigDecimal kpiValueUS;
	/**
	 * 数据日期
	 * 
	 * @return the dataDate
	 */
	public Date getDataDate() {
		return dataDate;
	}
	/**
	 * 数据日期
	 * 
	 * @param dataDate
	 *            the dataDate to set
	 */
	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
	}
	/**
	 * 机构号
	 * 
	 * @return the orgNo
	 */
	public String getOrgNo() {
		return orgNo;
	}
	/**
	 * 机构号
	 * 
	 * @param orgNo
	 *            the orgNo to set
	 */
	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}
	/**
	 * 理财经理号
	 * 
	 * @return the managerNo
	 */
	public String getManagerNo() {
		return managerNo;
	}
	/**
	 * 理财经理号
	 * 
	 * @param managerNo
	 *            the managerNo to set
	 */
	public void setManagerNo(String managerNo) {
		this.managerNo = managerNo;
	}
	/**
	 * 指标代码
	 * 
	 * @return the kpiCode
	 */
	public String getKpiCode() {
		return kpiCode;
	}
	/**
	 * 指标代码
	 * 
	 * @param kpiCode
	 *            the kpiCode to set
	 */
	public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}
	/**
	 * 地区代码
	 * 
	 * @return the areaNo
	 */
	public String getAreaNo() {
		return areaNo;
	}
	/**
	 * 地区代码
	 * 
	 * @param areaNo
	 *            the areaNo to set
	 */
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}
	/**
	 * @return the exchType
	 */
	public String getExchType() {
		return exchType;
	}
	/**
	 * @param exchType
	 *            the exchType to set
	 */
	public void setExchType(String exchType) {
		this.exchType = exchType;
	}
	/**
	 * 虚拟指标标志
	 * 
	 * @return the virtualFlag
	 */
	public String getVirtualFlag() {
		return virtualFlag;
	}
	/**
	 * 虚拟指标标志
	 * 
	 * @param virtualFlag
	 *            the virtualFlag to set
	 */
	public void setVirtualFlag(String virtualFlag) {
		this.virtualFlag = virtualFlag;
	}
	/**
	 * MBO指标值
	 * 
	 * @return the mboValue
	 */
	public BigDecimal getMboValue() {
		return mboValue;
	}
	/**
	 * MBO指标值
	 * 
	 * @param mboValue
	 *            the mboValue to set
	 */
	public void setMboValue(BigDecimal mboValue) {
		this.mboValue = mboValue;
	}
	/**
	 * 人民币指标值
	 * 
	 * @return the kpiValue
	 */
	public BigDecimal getKpiValue() {
		return kpiValue;
	}
	/**
	 * 人民币指标值
	 * 
	 * @param kpiValue
	 *            the kpiValue to set
	 */
	public void setKpiValue(BigDecimal kpiValue) {
		this.kpiValue = kpiValue;
	}
	/**
	 * 美元指标值
	 * 
	 * @return the kpiValueUS
	 */
	public BigDecimal getKpiValueUS() {
		return kpiValueUS;
	}
	/**
	 * 美元指标值
	 * 
	 * @param kpiValueUS
	 *            the kpiValueUS to set
	 */
	public void setKpiValueUS(BigDecimal kpiValueUS) {
		this.kpiValueUS = kpiValueUS;
	}
	
	/**
	 * Builds a one-line log form of the record; fields that are null print as "null", except the
	 * date and manager number, which are left out entirely.
	 */
	@Override
	public String toString(){
		// The initial capacity of 64 is only a sizing hint; the builder grows past it as needed.
		StringBuilder kpiDataStr = new StringBuilder(64);
		if (dataDate != null) {
			kpiDataStr.append("日期：")
					.append(DatetimeUtils.convertDateToStr(dataDate, "yyyy-MM-dd"));
		}
		kpiDataStr.append(",指标:").append(kpiCode);
		kpiDataStr.append(",机构对象:").append(orgNo);
		if (managerNo != null) {
			kpiDataStr.append(",行员对象：").append(managerNo);
		}
		kpiDataStr.append(",指标值：");
		// A null value is appended as the text "null"; a non-null one goes through doubleValue, so
		// large or very precise amounts may print rounded or in exponent form.
		if (kpiValue == null) {
			kpiDataStr.append(kpiValue);
		} else {
			// For example, a value of 0.1 prints as 0.1, while 12345678901234567890.5 prints in
			// exponent form and loses its low digits.
			kpiDataStr.append(kpiValue.doubleValue());
		}
		return kpiDataStr.toString();
	}
}
