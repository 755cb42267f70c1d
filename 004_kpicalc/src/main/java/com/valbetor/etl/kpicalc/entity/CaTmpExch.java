package com.valbetor.etl.kpicalc.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 汇率信息
 * 
 */
public class CaTmpExch {

	/** 日期 **/
	private Date dataDate;

	/** 地区号 **/
	private String areaNo;

	/** 币种 **/
	private String currency;

	/** 人民币汇率 个人安盈通价格 **/
	private BigDecimal safeRateCny;

	/** 人民币汇率 现钞买入价 **/
	private BigDecimal cashBRateCny;

	/** 人民币汇率 现钞卖出价 **/
	private BigDecimal cashSRateCny;

	/** 人民币汇率 远期售汇 **/
	private BigDecimal exchBRateCny;

	/** 人民币汇率 远期结汇 **/
	private BigDecimal exchSRateCny;

	/** 人民币汇率 中间价 **/
	private BigDecimal midRateCny;

	/**
	 * 人民币汇率 中间价单价
	 */
	private BigDecimal midRateCnyUnit;
	
	/** 人民币汇率 风险客户价格 **/
	private BigDecimal customRateCny;
	
	/**
	 * 人民币风险客户汇率单价
	 */
	private BigDecimal customRateCnyUnit;

	/** 美元汇率 个人安盈通价格 **/
	private BigDecimal safeRateUsd;

	/** 美元汇率 现钞买入价 **/
	private BigDecimal cashBRateUsd;

	/** 美元汇率 现钞卖出价 **/
	private BigDecimal cashSRateUsd;

	/** 美元汇率 远期售汇 **/
	private BigDecimal exchBRateUsd;

	/** 美元汇率 远期结汇 **/
	private BigDecimal exchSRateUsd;

	/** 美元汇率 中间价 **/
	private BigDecimal midRateUsd;

	/**
	 * 美元汇率 中间价单价
	 */
	private BigDecimal midRateUsdUnit;
	
	/** 美元汇率 风险客户价格 **/
	private BigDecimal customRateUsd;
	
	/**
	 * 美元汇率 风险客户价格 单价
	 */
	private BigDecimal customRateUsdUnit;

	/** 数据日期 **/
	public Date getDataDate() {
		// One row is keyed by date, area and currency, and holds both CNY and USD rates.
		return dataDate;
	}

	/** 数据日期 **/
	public void setDataDate(Date dataDate) {
		this.dataDate = dataDate;
	}

	/** 地区号 **/
	public String getAreaNo() {
		return areaNo;
	}

	/** 地区号 **/
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	/** 币种 **/
	public String getCurrency() {
		return currency;
	}

	/** 币种 **/
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/** 人民币汇率 个人安盈通价格 **/
	public BigDecimal getSafeRateCny() {
		return safeRateCny;
	}

	/** 人民币汇率 个人安盈通价格 **/
	public void setSafeRateCny(BigDecimal safeRateCny) {
		this.safeRateCny = safeRateCny;
	}

	/** 人民币汇率 现钞买入价 **/
	public BigDecimal getCashBRateCny() {
		return cashBRateCny;
	}

	/** 人民币汇率 现钞买入价 **/
	public void setCashBRateCny(BigDecimal cashBRateCny) {
		this.cashBRateCny = cashBRateCny;
	}

	/** 人民币汇率 现钞卖出价 **/
	public BigDecimal getCashSRateCny() {
		return cashSRateCny;
	}

	/** 人民币汇率 现钞卖出价 **/
	public void setCashSRateCny(BigDecimal cashSRateCny) {
		this.cashSRateCny = cashSRateCny;
	}

	/** 人民币汇率 远期售汇 **/
	public BigDecimal getExchBRateCny() {
		return exchBRateCny;
	}

	/** 人民币汇率 远期售汇 **/
	public void setExchBRateCny(BigDecimal exchBRateCny) {
		this.exchBRateCny = exchBRateCny;
	}

	/** 人民币汇率 远期结汇 **/
	public BigDecimal getExchSRateCny() {
		return exchSRateCny;
	}

	/** 人民币汇率 远期结汇 **/
	public void setExchSRateCny(BigDecimal exchSRateCny) {
		this.exchSRateCny = exchSRateCny;
	}

	/** 人民币汇率 中间价 **/
	public BigDecimal getMidRateCny() {
		return midRateCny;
	}

	/** 人民币汇率 中间价 **/
	public void setMidRateCny(BigDecimal midRateCny) {
		this.midRateCny = midRateCny;
	}

	/** 人民币汇率 风险客户价格 **/
	public BigDecimal getCustomRateCny() {
		return customRateCny;
	}

	/** 人民币汇率 风险客户价格 **/
	public void setCustomRateCny(BigDecimal customRateCny) {
		this.customRateCny = customRateCny;
	}

	/** 美元汇率 个人安盈通价格 **/
	public BigDecimal getSafeRateUsd() {
		return safeRateUsd;
	}

	/** 美元汇率 个人安盈通价格 **/
	public void setSafeRateUsd(BigDecimal safeRateUsd) {
		this.safeRateUsd = safeRateUsd;
	}

	/** 美元汇率 现钞买入价 **/
	public BigDecimal getCashBRateUsd() {
		return cashBRateUsd;
	}

	/** 美元汇率 现钞买入价 **/
	public void setCashBRateUsd(BigDecimal cashBRateUsd) {
		this.cashBRateUsd = cashBRateUsd;
	}

	/** 美元汇率 现钞卖出价 **/
	public BigDecimal getCashSRateUsd() {
		return cashSRateUsd;
	}

	/** 美元汇率 现钞卖出价 **/
	public void setCashSRateUsd(BigDecimal cashSRateUsd) {
		this.cashSRateUsd = cashSRateUsd;
	}

	/** 美元汇率 远期售汇 **/
	public BigDecimal getExchBRateUsd() {
		return exchBRateUsd;
	}

	/** 美元汇率 远期售汇 **/
	public void setExchBRateUsd(BigDecimal exchBRateUsd) {
		this.exchBRateUsd = exchBRateUsd;
	}

	/** 美元汇率 远期结汇 **/
	public BigDecimal getExchSRateUsd() {
		return exchSRateUsd;
	}

	/** 美元汇率 远期结汇 **/
	public void setExchSRateUsd(BigDecimal exchSRateUsd) {
		this.exchSRateUsd = exchSRateUsd;
	}

	/** 美元汇率 中间价 **/
	public BigDecimal getMidRateUsd() {
		return midRateUsd;
	}

	/** 美元汇率 中间价 **/
	public void setMidRateUsd(BigDecimal midRateUsd) {
		this.midRateUsd = midRateUsd;
	}

	/** 美元汇率 风险客户价格 **/
	public BigDecimal getCustomRateUsd() {
		return customRateUsd;
	}

	/** 美元汇率 风险客户价格 **/
	public void setCustomRateUsd(BigDecimal customRateUsd) {
		this.customRateUsd = customRateUsd;
	}
	
	/**
	 * 人民币汇率 中间价单价
	 */
	public BigDecimal getMidRateCnyUnit() {
		// The Unit fields are stored separately from the matching rates; this class does not
		// convert between them.
		return midRateCnyUnit;
	}

	/**
	 * 人民币汇率 中间价单价
	 */
	public void setMidRateCnyUnit(BigDecimal midRateCnyUnit) {
		this.midRateCnyUnit = midRateCnyUnit;
	}
	
	
	/**
	 * 人民币汇率 风险客户价格 单价
	 */
	public BigDecimal getCustomRateCnyUnit() {
		return customRateCnyUnit;
	}

	/**
	 * 人民币汇率 风险客户价格 单价
	 */
	public void setCustomRateCnyUnit(BigDecimal customRateCnyUnit) {
		this.customRateCnyUnit = customRateCnyUnit;
	}
	
	/**
	 * 美元汇率 中间价单价
	 */
	public BigDecimal getMidRateUsdUnit() {
		return midRateUsdUnit;
	}

	/**
	 * 美元汇率 中间价单价
	 */
	public void setMidRateUsdUnit(BigDecimal midRateUsdUnit) {
		this.midRateUsdUnit = midRateUsdUnit;
	}
	
	/**
	 * 美元汇率 风险客户价格 单价
	 */
	public BigDecimal getCustomRateUsdUnit() {
		return customRateUsdUnit;
	}
	
	/**
	 * 美元汇率 风险客户价格 单价
	 */
	public void setCustomRateUsdUnit(BigDecimal customRateUsdUnit) {
		this.customRateUsdUnit = customRateUsdUnit;
	}
}
